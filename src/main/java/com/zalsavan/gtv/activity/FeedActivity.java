package com.zalsavan.gtv.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.viewpagerindicator.TabPageIndicator;

import java.util.logging.Level;

import unnamed.BaseTabFragment;
import unnamed.FeedNewItemsRunnable;
import unnamed.FeedPageChangeListener;
import unnamed.FeedPagerAdapter;
import unnamed.FeedRefreshRunnable;
import unnamed.LayoutResources;
import unnamed.ViewIds;

/**
 * The activity with the feed tabs, one FeedFragment web page per tab.
 */
public class FeedActivity extends AbstractActivity {

	private ViewPager viewPager;
	private FeedPagerAdapter pagerAdapter;
	private TabPageIndicator tabIndicator;
	/**
	 * The tab asked for at creation; FeedPagerAdapter selects it once its fragment exists.
	 */
	private int tabIndex;

	public static FeedPagerAdapter getPagerAdapter(FeedActivity activity) {
		return activity.pagerAdapter;
	}

	public static int getTabIndex(FeedActivity activity) {
		return activity.tabIndex;
	}

	public static void selectTab(FeedActivity activity, int index) {
		activity.selectTab(index);
	}

	public static void refreshTab(FeedActivity activity, String index, int newItemsCount) {
		activity.refreshTab(index, newItemsCount);
	}

	public FeedActivity() {
		super("Feed");
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(LayoutResources.feed_activity);
		viewPager = (ViewPager) findViewById(ViewIds.pager);
		pagerAdapter = new FeedPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// -1 means no tab was requested, so the feed tab is shown.
		tabIndex = getRequestedTabIndex(savedInstanceState);
		if (tabIndex < 0) {
			tabIndex = FRAGS.FEED.getIndex();
		}
		tabIndicator = (TabPageIndicator) findViewById(ViewIds.indicator);
		tabIndicator.setViewPager(viewPager, tabIndex);
		tabIndicator.setOnPageChangeListener(new FeedPageChangeListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the page actually shown in the pager.
		outState.putInt("tabindex", viewPager.getCurrentItem());
	}

	@Override
	public void onContentReady() {
		// The current fragment may not exist yet, so the refresh is retried 25 ms later.
		if (getCurrentFragment() == null) {
			getLogger().info("onService sets refresh timer");
			getHandler().postDelayed(new FeedRefreshRunnable(this), 25L);
		} else {
			getLogger().info("refreshing from onService");
			doRefresh();
		}
	}

	/**
	 * Refreshes the page shown and the sidebar, only while on screen.
	 */
	@Override
	public void doRefresh() {
		try {
			if (!isVisibleOnScreen()) {
				getLogger().info("skipping refresh: inactive");
			} else {
				BaseTabFragment fragment = getCurrentFragment();
				if (fragment != null) {
					fragment.doRefresh(false);
				}
				refreshSidebar();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * The feed page reports its new-items count through the web view client, with the feed id
	 * that is the tab's index.
	 */
	@Override
	public void onStringsReady(String feedId, String key, String value) {
		if ("newItemsCount".equals(key)) {
			runOnUiThread(new FeedNewItemsRunnable(this, value, feedId));
		}
	}

	/**
	 * Null until the pager has made the fragment at the current position.
	 */
	public BaseTabFragment getCurrentFragment() {
		return pagerAdapter.getFragment(viewPager.getCurrentItem());
	}

	private void selectTab(int index) {
		try {
			// ViewPager clamps an out-of-range index to its page count.
			viewPager.setCurrentItem(index);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Redraws the tab titles after a feed reported its new-items count.
	 */
	private void refreshTab(String index, int newItemsCount) {
		getLogger().info("refreshing tab " + index + " with new items: " + newItemsCount);
		tabIndicator.notifyDataSetChanged();
	}

	/**
	 * the feed tab types, with their tracking paths and the server's feed type
	 */
	public enum FRAGS {

		/**
		 * selectTab uses these indices as pager positions.
		 */
		FEED(0, "/feed", "my"),
		HIGHLIGHTS(1, "/feed/highlights", "highlights");

		private final int index;
		private final String track;
		private final String typeParam;

		private FRAGS(int index, String track, String typeParam) {
			this.index = index;
			this.track = track;
			this.typeParam = typeParam;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * An unknown index gives null, so callers must check the result.
		 */
		public static FRAGS fromIndex(int index) {
			for (FRAGS t : values()) {
				if (t.index == index) {
					return t;
				}
			}
			return null;
		}

		public String getTrack() {
			return track;
		}

		public String getTypeParam() {
			return typeParam;
		}
	}
}
