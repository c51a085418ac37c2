package com.samsung.android.sdk;

// Stand-in for the Samsung SDK's SsdkUnsupportedException: the device doesn't support the SDK.
public class SsdkUnsupportedException extends Exception {
}
