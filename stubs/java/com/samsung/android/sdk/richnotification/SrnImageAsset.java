package com.samsung.android.sdk.richnotification;

// Stand-in for the Samsung rich notification SDK's SrnImageAsset: a named image for the watch.

import android.content.Context;
import android.graphics.Bitmap;

public class SrnImageAsset {
    private final String id;
    private final Bitmap bitmap;

    public SrnImageAsset(Context context, String id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }
}
