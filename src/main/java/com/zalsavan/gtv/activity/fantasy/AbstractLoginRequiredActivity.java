/*
 * Base for activities that need a signed-in user: after the normal create steps it closes itself,
 * and logs why, when the app reports no login.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.os.Bundle;

import com.zalsavan.gtv.activity.AbstractActivity;

public abstract class AbstractLoginRequiredActivity extends AbstractActivity {
	
	protected AbstractLoginRequiredActivity(final String title) {
		super(title);
	}

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		if (!this.getApp().isLoggedIn()) {
			getLogger().info("quiting because login required");
			this.finish();
		}
	}
}
