package com.samsung.android.sdk.richnotification;

// Stand-in for the Samsung rich notification SDK's Srn (the SDK's entry point).

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Srn {
    public void initialize(Context context) throws SsdkUnsupportedException {
    }
}
