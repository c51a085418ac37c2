/*
 * Edits an existing TV provider location or creates a new one, chosen by the "location" intent
 * extra, where -1 means new. The screen hosts a TVProviderFragment under the tag "tv" and reuses
 * it if the fragment manager already holds one. ProviderView calls are forwarded to a
 * ProviderPresenter built on this activity and the fragment. A receiver for "set_zip" broadcasts
 * lives from doCreate to onDestroy. The first resume starts LocationZipTask, and several callbacks
 * close the screen through finish, which first runs the fragment's onFinish.
 */
package com.zalsavan.gtv.settings.loc;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ScrollView;

import com.zalsavan.gtv.activity.AbstractSettings;

import java.util.logging.Level;

import unnamed.LayoutResources;
import unnamed.ProviderPresenter;
import unnamed.ProviderView;
import unnamed.LocationZipTask;
import unnamed.ViewIds;
import unnamed.TvSubscription;
import unnamed.ZipSetReceiver;

public class SettingsEditLocationActivity extends AbstractSettings implements ProviderView {

	private TVProviderFragment providerFragment;
	/**
	 * The initial 0 is always overwritten in doCreate by the extra, or by -1 if the extra is
	 * absent.
	 */
	private Integer locationIndex = 0;
	/**
	 * Ensures LocationZipTask runs only on the first resume of this instance.
	 */
	private boolean firstResume = true;
	private ScrollView scrollView;
	private ZipSetReceiver zipReceiver;
	private ProviderPresenter presenter;
	/**
	 * Ensures the zip field is given focus only once on TV devices, so later resumes keep the
	 * user's focus.
	 */
	private boolean focusRequested8;

	public SettingsEditLocationActivity() {
		super("Set TV Provider");
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(LayoutResources.settings_edit_location);
		locationIndex = getIntent().getIntExtra("location", -1);
		FragmentManager fm = getSupportFragmentManager();
		// After recreation the manager may already hold the tagged fragment; reusing it avoids
		// adding a duplicate.
		providerFragment = (TVProviderFragment) fm.findFragmentByTag("tv");
		scrollView = (ScrollView) findViewById(ViewIds.scroller);
		FragmentTransaction transaction = fm.beginTransaction();
		
		if (providerFragment == null) {
			providerFragment = new TVProviderFragment();
			Bundle bundle = new Bundle();
			// Only a newly built fragment gets the index as an argument; a reused one keeps its
			// own arguments.
			bundle.putInt("location", locationIndex);
			providerFragment.setArguments(bundle);
		}
		
		if (providerFragment.isAdded()) {
			transaction.show(providerFragment);
		} else {
			// Adding under the "tv" tag is what lets the lookup above find this fragment next
			// time.
			transaction.add(ViewIds.tv_provider_fragment, providerFragment, "tv");
		}
		
		transaction.commit();
		presenter = new ProviderPresenter(this, providerFragment);
		
		// -1 marks a new location
		if (-1 == locationIndex) {
			setTitle("New TV Info");
		} else {
			setTitle("TV Info");
		}
		
		zipReceiver = new ZipSetReceiver(this);
		IntentFilter filter = new IntentFilter("set_zip");
		registerReceiver(zipReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		try {
			if (firstResume) {
				firstResume = false;
				new LocationZipTask(this, providerFragment).execute();
			}
	
			// Hides the need-Wi-Fi message once a connection is back.
			if (providerFragment.getNeedWifiMessage().isShown() &&
					isNetworkConnected()) {
				providerFragment.showNeedWifiMessage(false);
			}
			
			getApp().trackPage("/prefs/locations/edit");
			
			if (getApp().isTvDevice() && !focusRequested8) {
				providerFragment.getZipEditText().requestFocus();
				focusRequested8 = true;
			}
			
			doRefresh();
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

	@Override
	public void doRefresh() {
		providerFragment.doRefresh(false);
	}

	@Override
	public boolean canSelectLocation(TvSubscription region) {
		return presenter.canSelectLocation(region);
	}

	@Override
	public void onDestroy() {
		try {
			if (zipReceiver != null) {
				// zipReceiver is set only when doCreate got that far; it is not nulled afterwards.
				unregisterReceiver(zipReceiver);
			}
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
		
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// doCreate reads the index from the intent, not from this saved bundle.
		outState.putInt("location", locationIndex);
	}

	@Override
	public void onContentReady() {
		providerFragment.validateZip(this);
	}

	@Override
	public void onZipSearch() {
		presenter.onZipSearch();
	}

	@Override
	public void sendSmsVia(String country) {
		presenter.sendSmsVia(country);
	}

	@Override
	public void rebindService() {
		presenter.rebindService();
	}

	@Override
	public void isServiceRequested() {
		// This callback, waitForService and isToastCooldownOver all simply close the screen
		// through the overridden finish.
		finish();
	}

	@Override
	public void waitForService() {
		finish();
	}

	@Override
	public boolean supportsNotifications() {
		return false;
	}

	@Override
	public void isToastCooldownOver() {
		finish();
	}

	public static String tagWithPrefix(String prefix) {
		// Example: "abc" becomes "Xa4abc".
		return "Xa4" + prefix;
	}

	@Override
	protected String getSettingsTitle() {
		return "#017";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.getLogger().info("orientation: " + newConfig);
	}

	@Override
	public void finish() {
		// Lets the fragment wind down first; its failure is only logged so the screen still
		// closes.
		try {
			providerFragment.onFinish();
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
		}
		
		super.finish();
	}

	public static TVProviderFragment getProviderFragment(SettingsEditLocationActivity view) {
		return view.providerFragment;
	}

	@Override
	public ScrollView getReferralMessage() {
		return scrollView;
	}

}
