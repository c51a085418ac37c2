/*
 * A ListView whose drawing survives an IndexOutOfBoundsException: the error is logged as a warning
 * and the rest of that draw pass is skipped. The three constructors mirror ListView's, for
 * creation in code and XML inflation.
 */
package com.zalsavan.gtv.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.LoggingBase;

public class ProtectedListView extends ListView {

    public ProtectedListView(Context context) {
        super(context);
    }

    public ProtectedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProtectedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException ex) {
            LoggingBase.getStaticLogger(ProtectedListView.class).warning("ignoring exception, assumed samsung list bug: "+ex);
        } 
    }
}
