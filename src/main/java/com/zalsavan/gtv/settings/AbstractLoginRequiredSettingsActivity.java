package com.zalsavan.gtv.settings;

import android.os.Bundle;

import com.zalsavan.gtv.activity.AbstractSettings;

/**
 * Settings twin of activity.fantasy.AbstractLoginRequiredActivity: the screen closes at once when
 * nobody is signed in.
 */
public abstract class AbstractLoginRequiredSettingsActivity extends AbstractSettings {

	protected AbstractLoginRequiredSettingsActivity(final String title) {
		super(title);
	}

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		// super.onCreate has already run, so the screen is set up before it finishes.
		if (!this.getApp().isLoggedIn()) {
			getLogger().info("quiting because login required");
			this.finish();
		}
	}
}
