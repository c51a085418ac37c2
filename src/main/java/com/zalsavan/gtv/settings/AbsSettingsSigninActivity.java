package com.zalsavan.gtv.settings;

import com.zalsavan.gtv.activity.AbstractSettings;

/**
 * Base of the account screens that sign in, register or link an account.
 */
public abstract class AbsSettingsSigninActivity extends AbstractSettings {

    protected AbsSettingsSigninActivity(final String title) {
        super(title);
    }
}
