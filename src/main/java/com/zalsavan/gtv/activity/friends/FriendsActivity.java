/*
 * Hosts the friends tabs in a ViewPager with a tab indicator: the add tab, the followers tab and
 * the following tab, or only the add tab when social features are off. Each resume rechecks the
 * tab count and starts a FollowersLoadTask if none is running; the static accessors give other
 * classes the two profile lists, the load flag and the task field. A fantasy-sync broadcast
 * receiver and the Facebook association hooks feed back into tab selection and the pager adapter.
 * doCreate must run first, since it creates the pager, adapter and indicator the other methods
 * use.
 */
package com.zalsavan.gtv.activity.friends;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.AbstractSettings;
import com.zalsavan.gtv.settings.SettingsActivity;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import unnamed.ExpertProfile;
import unnamed.FantasySyncReceiver;
import unnamed.FbAssociateFailedRunnable;
import unnamed.FbAssociatedRunnable;
import unnamed.FollowersLoadTask;
import unnamed.FriendsPageChangeListener;
import unnamed.FriendsPagerAdapter;
import unnamed.ViewIds;
import unnamed.ImageCache;
import unnamed.LayoutResources;

/**
 * the activity with the friends tabs
 * 
 *
 */
public class FriendsActivity extends AbstractSettings {

	private ViewPager viewPager;
	private FriendsPagerAdapter pagerAdapter;
	/**
	 * 3, one per FRAGS constant, when social is enabled; otherwise 1.
	 */
	private int tabCount;
	/**
	 * Assigned only in doCreate; setInitialTab moves the pager but leaves this value unchanged.
	 */
	private int currentTab;
	private FollowersLoadTask followersLoadTask;
	private TabPageIndicator tabIndicator;
	private final List<ExpertProfile> pendingFriends = Collections.synchronizedList(new ArrayList<ExpertProfile>());
	private final List<ExpertProfile> friends = Collections.synchronizedList(new ArrayList<ExpertProfile>());
	private final Handler handler = new Handler();
	private final ImageCache imageCache = new ImageCache(handler);
	private BroadcastReceiver fantasyReceiver;
	/**
	 * Written through setLoaded and read through getResponseReceived.
	 */
	private boolean loaded = false;
	/**
	 * Makes the "sender" extra jump to the followers tab on the first resume only, not on every
	 * later one.
	 */
	private boolean senderHandled = false;

	/**
	 * getFollowedList returns pendingFriends and getFollowingList returns friends; both lists are
	 * synchronized wrappers.
	 */
	public static List<ExpertProfile> getFollowedList(FriendsActivity activity) {
		return activity.pendingFriends;
	}

	public static List<ExpertProfile> getFollowingList(FriendsActivity activity) {
		return activity.friends;
	}

	public static int getInitialTab(FriendsActivity activity) {
		return activity.currentTab;
	}

	public static void setInitialTab(FriendsActivity activity, int index) {
		activity.selectTab(index);
	}

	public static int getTabCount(FriendsActivity activity) {
		return activity.getTabCount();
	}

	public static boolean getResponseReceived(FriendsActivity activity) {
		return activity.loaded;
	}

	public static boolean setLoaded(FriendsActivity activity, boolean loaded) {
		activity.loaded = loaded;
		return loaded;
	}

	public static FollowersLoadTask setFollowersTask(FriendsActivity activity, FollowersLoadTask task) {
		activity.followersLoadTask = task;
		return task;
	}

	public static void onAssociateFailed(FriendsActivity activity) {
		activity.restoreFantasyTab();
	}

	/**
	 * constructor
	 */
	public FriendsActivity() {
		super("Friends");
	}
	
	@Override
	protected String getSettingsTitle() {
		return "#008";
	}

	@Override
	public Class<? extends AbstractActivity> getParentActivityClass() {
		return SettingsActivity.class;
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(LayoutResources.left_tabbed_right);
		viewPager = (ViewPager) findViewById(ViewIds.pager);
		pagerAdapter = new FriendsPagerAdapter(this, getSupportFragmentManager());
		if (getApp().isSocialEnabled()) {
			tabCount = FRAGS.values().length;
		} else {
			tabCount = 1;
		}
		viewPager.setAdapter(pagerAdapter);
		// With at most three tabs, a limit of 3 keeps every tab's fragment alive while the user
		// swipes.
		viewPager.setOffscreenPageLimit(3);
		
		tabIndicator = (TabPageIndicator) findViewById(ViewIds.indicator);
		// currentTab is still its default 0 here; the requested tab is applied a few lines below
		// through selectTab.
		tabIndicator.setViewPager(viewPager, currentTab);
		FriendsPageChangeListener listener = new FriendsPageChangeListener(this);
		tabIndicator.setOnPageChangeListener(listener);
		currentTab = getRequestedTabIndex(savedInstanceState);
		getLogger().info("incoming tab: "+ currentTab);
		selectTab(currentTab);
		registerFantasyReceiver();
	}
	
	@Override
	public void onDestroy() {
		// Caught so that super.onDestroy still runs if shutdown or unregistering fails.
		try {
			imageCache.shutdown();
			if (fantasyReceiver != null) {
				this.unregisterReceiver(fantasyReceiver);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// Rechecked on each resume, so a change in the social setting shows up when the user
			// returns.
			updateTabCount();
			if (getIntent() != null && getIntent().hasExtra("sender")
					&& !senderHandled) {
				selectTab(FRAGS.FOLLOWERS.getIndex());
				senderHandled = true;
			}
			doRefresh();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
	
	private void updateTabCount() {
		int oldCount = tabCount;
		if (getApp().isSocialEnabled()) {
			tabCount = FRAGS.values().length;
		} else {
			tabCount = 1;
		}
		// The pager and indicator are notified only on a change, for example from 1 to 3 after
		// social is enabled.
		if (oldCount != tabCount) {
			pagerAdapter.notifyDataSetChanged();
			tabIndicator.notifyDataSetChanged();
		}
	}

	/**
	 * refresh the activity (not the page)
	 */
	@Override
	public void doRefresh() {
		if (isVisibleOnScreen()) {
			try {
				// One load at a time: while followersLoadTask is set, refreshes are dropped until
				// setFollowersTask clears it.
				if (followersLoadTask != null) {
					getLogger().info("already refreshing; ignoring");
				} else {
					followersLoadTask = new FollowersLoadTask(this, null);
					followersLoadTask.execute();
				}
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page currently shown is saved under "tabindex".
		outState.putInt("tabindex", viewPager.getCurrentItem());
	}
	
	private int getTabCount() {
		return tabCount;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The refresh item appears on every tab except the add tab, and the return value tells the
		// framework whether to show the menu.
		boolean notAdd = getSupportActionBar().getSelectedNavigationIndex() != FRAGS.ADD.getIndex();
		if (notAdd) {
			if (menu == null || menu.findItem(ViewIds.refresh_option) == null) {
				inflateRefreshMenu(menu);
			}
		} else {
			if (menu != null && menu.findItem(ViewIds.refresh_option) != null) {
				menu.removeItem(ViewIds.refresh_option);
			}
		}
		return notAdd;
	}

	public void selectAddTab() {
		try {
			selectTab(FRAGS.ADD.getIndex());
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}
	
	public void refreshFragments() {
		pagerAdapter.refreshFragments();
	}

	public ImageCache getImageCache() {
		return imageCache;
	}

	@Override
	public void onEnterHook() {
		// Success and failure of the Facebook association are each handled by a runnable posted to
		// the UI thread.
		runOnUiThread(new FbAssociatedRunnable(this));
	}
	
	@Override
	public void onExitHook() {
		runOnUiThread(new FbAssociateFailedRunnable(this));
	}

	private void restoreFantasyTab() {
		// Puts the stored fantasy value back and marks the state as restored; called through
		// onAssociateFailed.
		getApp().restoreFantasyValue( getApp().getFantasyState().getStoredValue() );
		getApp().getFantasyState().setRestored(true);
	}

	public void openAddFbFriends() {
		startActivity(new Intent(getActivityContext(), AddFbFriendsActivity.class));
	}

	public void openSearchFriends() {
		startActivity(new Intent(getActivityContext(), SearchFriendsActivity.class));
	}

	public void openExperts() {
		startActivity(new Intent(getActivityContext(), ExpertsActivity.class));
	}

	/**
	 * falls back to the app's saved friends tab, then to the add tab
	 */
	@Override
	protected int getRequestedTabIndex(Bundle icicle) {
		// With no request the base returns -1, so the app's saved tab is tried; if that is also
		// negative, the add tab at index 0 is used. A base value below -1 skips the saved tab and
		// goes straight to the add tab.
		int req = super.getRequestedTabIndex(icicle);
		if (req == -1) {
			req = getApp().getSavedFriendsTab();
		}
		if (req < 0) {
			req = FRAGS.ADD.getIndex();
		}
		return req;
	}

	private void selectTab(int index) {
		try {
			// Failures are logged, so an index the pager rejects does not stop the caller.
			viewPager.setCurrentItem(index);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * set up broadcast receiver that will cause a activity refresh on
	 * fantasy data sync
	 */
	protected void registerFantasyReceiver() {
		try {
			// The null check keeps this to one registration; only senders holding the permission
			// can deliver, and the null scheduler runs onReceive on the main thread.
			if (fantasyReceiver == null) {
				getLogger().info("registering fantasy listener");
				final IntentFilter fantasyFilter = new IntentFilter("fantasy_sync");
				fantasyReceiver = new FantasySyncReceiver(this);
				final String perm = "com.zalsavan.permission.local.broadcast";
				this.registerReceiver(fantasyReceiver, fantasyFilter, perm, null);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
	
	public void onFantasySync(int result) {
		getLogger().info("got fantasy sync broadcast, result: "+ result);
		// Only result 0 updates the tabs; with social off the pager first returns to tab 0, the
		// only tab left, and then the adapter is notified.
		if (result == 0) {
			if (!getApp().isSocialEnabled()) {
				selectTab(0);
			}
			notifyTabsChanged();
		}
	}
	
	private void notifyTabsChanged() {
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * the friends tab types, with their tracking paths
	 *
	 */
	public enum FRAGS {

		/**
		 * Each index is the tab's pager position, and each track string is the page path for that
		 * tab.
		 */
		ADD(0, "/friends/social"), 
		FOLLOWERS(1, "/friends/followers"),
		INCOMING(2, "/friends/following");

		private final int index;
		private final String track;
		
		private FRAGS(int index, String track) {
			this.index = index;
			this.track = track;
		}
		
		public int getIndex() {
			return index;
		}
		
		public static FRAGS fromIndex(int index) {
			for (FRAGS t : values()) {
				if (t.index == index) {
					return t;
				}
			}
			// Unlike the selection enum's fromType, an unknown index returns null, so callers must
			// check the result.
			return null;
		}
		
		public String getTrack() {
			return track;
		}
	}
}
