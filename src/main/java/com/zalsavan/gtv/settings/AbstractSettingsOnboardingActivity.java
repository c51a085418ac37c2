package com.zalsavan.gtv.settings;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractSettings;

import unnamed.OpenOnboardingClickListener;
import unnamed.ViewIds;

/**
 * Settings screens that the onboarding pages also open, with the "ONBOARDING" extra set. While
 * onboarding, the screen shows its own header instead of the action bar, and its next button goes
 * on to the last onboarding page.
 */
public abstract class AbstractSettingsOnboardingActivity extends AbstractSettings {

    protected AbstractSettingsOnboardingActivity(final String title) {
        super(title);
    }

    /**
     * True when started with the "ONBOARDING" extra, unless the screen turns onboarding off.
     */
    protected boolean isOnboarding() {
        return !isOnboardingDisabled() && getIntent() != null
                && getIntent().getBooleanExtra("ONBOARDING", false);
    }

    protected boolean isOnboardingDisabled() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (!isOnboarding()) {
            return;
        }
        // Hidden after every layout change, as the no-action-bar screens do.
        if (getSherlock() != null && getSherlock().getActionBar() != null) {
            getSherlock().getActionBar().hide();
        }
        // A subclass may set its own listener on the button after this.
        View next = findViewById(ViewIds.next_container);
        if (next != null) {
            next.setVisibility(View.VISIBLE);
            next.setOnClickListener(new OpenOnboardingClickListener(this));
        }
    }
}
