/*
 * Extends the platform Switch, so needs API 14, unlike the backport.
 */
package org.jraf.android.backport.switchwidget;

// Stand-in for org.jraf's android-switch-backport Switch: the platform Switch serves.

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
