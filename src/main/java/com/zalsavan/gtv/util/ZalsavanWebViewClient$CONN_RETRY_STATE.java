package com.zalsavan.gtv.util;

/**
 * Constant order fixes ordinal(): DO_NOTHING is 0, RETRY 1, ERROR 2.
 */
public enum ZalsavanWebViewClient$CONN_RETRY_STATE {
     DO_NOTHING, RETRY, ERROR;

    private  ZalsavanWebViewClient$CONN_RETRY_STATE() {
    }

}
