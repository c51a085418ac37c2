/*
 * Base for screens with no title or action bar. It asks for a window without a title before the
 * parent's creation runs, and hides any action bar once content is set. Its overrides turn off the
 * default layout, notifications and refresh, and leave the action-bar setup, refresh and
 * history-redirect hooks empty for subclasses to replace.
 */
package com.zalsavan.gtv.activity.nobar;

import android.os.Bundle;
import android.view.Window;

import com.zalsavan.gtv.activity.AbstractActivity;

public abstract class AbstractNoActionBarActivity extends AbstractActivity{

	protected AbstractNoActionBarActivity() {
		super("");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
	}

	@Override
	public boolean usesDefaultLayout() {
		return false;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		if (getSherlock() != null && getSherlock().getActionBar() != null) { 
			getSherlock().getActionBar().hide();
		}
	}

	@Override
	public void setupActionBar() {
	}

	@Override
	public void doRefresh() {
	}


	@Override
	public boolean supportsNotifications() {
		return false;
	}

	@Override
	public void redirectIfHistoryLaunch() {
		
	}

	@Override
	public boolean isRefreshEnabled() {
		return false;
	}
}
