package com.appsflyer;

// Stand-in for the AppsFlyer SDK's AttributionIDNotReady: no attribution data is stored yet.
public class AttributionIDNotReady extends Exception {
}
