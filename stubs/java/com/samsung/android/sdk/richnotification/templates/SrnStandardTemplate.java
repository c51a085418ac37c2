package com.samsung.android.sdk.richnotification.templates;

// Stand-in for the Samsung rich notification SDK's SrnStandardTemplate: holds what the app sets.

import com.samsung.android.sdk.richnotification.SrnImageAsset;

public class SrnStandardTemplate {
    private SrnImageAsset backgroundImage;
    private String subHeader;
    private String body;

    public void setBackgroundImage(SrnImageAsset backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setSubHeader(String subHeader) {
        this.subHeader = subHeader;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
