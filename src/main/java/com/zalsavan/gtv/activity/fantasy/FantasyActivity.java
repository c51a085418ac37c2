/*
 * Shows the fantasy home screen: users with league access see a tabbed pager of competitions, and
 * everyone else sees an intro web page with Get Started and Learn More buttons. doCreate wires up
 * the layouts, both web views and the pager. onResume, doRefresh and onContentReady all lead into
 * refreshContent, which picks the visible layout, loads the intro page once until setPageLoaded
 * resets the flag, copies sorted teams from the service into the pager's list and asks the app to
 * refresh fantasy teams. setTab records a failed load so that later automatic refreshes stop
 * requesting teams again, and the static accessors let helper classes reach private state.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.fragments.GameListFragment;
import com.zalsavan.gtv.activity.sports.AbstractTabActivity;
import com.zalsavan.gtv.data.FantasySite;
import com.zalsavan.gtv.settings.WebViewFragment;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;

import unnamed.BaseTabFragment;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.ViewIdResources;
import unnamed.StringResources;
import unnamed.FantasyRefreshClickListener;
import unnamed.LearnMoreClickListener;
import unnamed.FantasyWebViewClient;
import unnamed.FantasyPageChangeListener;
import unnamed.FantasyCompPagerAdapter;
import unnamed.FantasyTeam;

public class FantasyActivity extends AbstractTabActivity {

	private FantasyCompPagerAdapter pagerAdapter;
	private ViewPager viewPager;
	private TabPageIndicator titleIndicator;
	private RelativeLayout teamsLayout;
	private RelativeLayout introLayout;
	private Button getStartedButton;
	private WebView introWebView;
	/**
	 * Set by setTab when index 0 is passed; once true, refreshContent stops right after loading
	 * the intro page.
	 */
	private boolean serverUnavailable = false;
	/**
	 * Set on the first setTab call; after that only user refreshes ask the app to refresh fantasy
	 * teams, so the refreshContent call inside setTab cannot start another request.
	 */
	private boolean errorHandled = false;
	/**
	 * Written only through setLoading; while true, a non-user refresh does not load the intro
	 * page.
	 */
	private boolean introLoading;
	/**
	 * True once the intro URL has been loaded; only setPageLoaded can set it back to false, and
	 * while it is true refreshContent returns early for users without league access.
	 */
	private boolean introRequested;
	/**
	 * Handed to the pager adapter at creation and then cleared and refilled in place by
	 * refreshContent, with the adapter and indicator notified after each refill.
	 */
	private final List<FantasyTeam> competitionList = new ArrayList<FantasyTeam>();

	public static FantasyCompPagerAdapter getPagerAdapter(FantasyActivity activity) {
		return activity.pagerAdapter;
	}

	public static ViewPager getViewPager(FantasyActivity activity) {
		return activity.viewPager;
	}

	/**
	 * Stores the value in introRequested and returns it unchanged.
	 */
	public static boolean setPageLoaded(FantasyActivity activity, boolean loaded) {
		activity.introRequested = loaded;
		return loaded;
	}

	public static boolean setLoading(FantasyActivity activity, boolean loading) {
		activity.introLoading = loading;
		return loading;
	}

	public FantasyActivity() {
		super("Fantasy");
	}

	@Override
	public void doCreate(final Bundle savedInstance) {
		setContentView(LayoutResources.fantasy_activity);

		this.introLayout = (RelativeLayout) findViewById(ViewIds.fant_intro);
		this.teamsLayout = (RelativeLayout) findViewById(ViewIds.fantasy_teams_layout);

		final boolean hasLeagueAccess = hasLeagueAccess();

		// Exactly one of the intro and teams layouts is visible; refreshContent makes this choice
		// again on every pass.
		this.introLayout.setVisibility(hasLeagueAccess ? View.GONE : View.VISIBLE);
		this.teamsLayout.setVisibility(hasLeagueAccess ? View.VISIBLE : View.GONE);

		this.getStartedButton = (Button) findViewById(ViewIds.get_started);
		this.getStartedButton.setOnClickListener(new FantasyRefreshClickListener(this));
		
		final Button learnMoreButton = (Button) findViewById(ViewIds.learn_more);
		learnMoreButton.setOnClickListener(new LearnMoreClickListener(this));

		this.introWebView = (WebView) findViewById(ViewIds.fantasy_intro_webview);
		this.introWebView.setWebViewClient(new FantasyWebViewClient(this, this));
		// A fully transparent background lets the layout behind show through the intro page.
		this.introWebView.setBackgroundColor(0x00000000);
		// The value returned by clearWebFormData sets the database option of both web views, and
		// when it is false it also forces LOAD_NO_CACHE on them.
		final boolean useCache = clearWebFormData();
		this.introWebView.getSettings().setDatabaseEnabled(useCache);
		if (!useCache) {
			this.introWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		final WebView advert = (WebView) findViewById(ViewIds.advert);
		// On TV the advert web view is hidden and never loaded.
		if (getApp().isTv()) {
			advert.setVisibility(View.GONE);
		} else {
			advert.setWebViewClient(new ZalsavanWebViewClient(this));
			advert.getSettings().setDatabaseEnabled(useCache);
			if (!useCache) {
				advert.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
			// The URL is webUrl followed by app/2.3/fantasy/help/import/ and then whatever
			// buildQueryParams returns for that partial URL.
			final StringBuilder url = new StringBuilder(ServerChoice.webUrl);
			url.append("app/").append("2.3/")
					.append("fantasy/help/import/");
			url.append(buildQueryParams(url.toString()));
			getLogger().info("loading advert url: " + url);
			advert.loadUrl(url.toString());
		}

		this.viewPager = (ViewPager) findViewById(ViewIds.pager);
		this.pagerAdapter = new FantasyCompPagerAdapter(this, getSupportFragmentManager(),
				this.competitionList);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.titleIndicator = (TabPageIndicator) findViewById(ViewIds.indicator);
		// Starts on page 0; refreshContent applies the saved tab later, once teams arrive.
		this.titleIndicator.setViewPager(this.viewPager, 0);
		final FantasyPageChangeListener pageChangeListener = new FantasyPageChangeListener(this);
		// The listener goes on the indicator rather than the pager, because the indicator installs
		// itself as the pager's page-change listener and forwards page changes to it.
		this.titleIndicator.setOnPageChangeListener(pageChangeListener);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getSupportMenuInflater().inflate(ViewIdResources.add_fantasy, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final boolean done;

		if (ViewIds.add_fant_option == item.getItemId()) {
			launchFantasyCompetitions();
			done = true;
		} else {
			done = super.onOptionsItemSelected(item);
		}

		return done;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-user refresh: the intro page is not loaded while a load is under way, and teams
		// are fetched again only if setTab has not yet been called.
		refreshContent(false);

		getApp().trackPageView("/fantasy");
	}

	@Override
	public void doRefresh() {
		refreshContent(true);
	}

	/**
	 * Records whether the Get Started button actually gained focus on TV, so focus is asked for
	 * again on later intro loads until it takes.
	 */
	boolean focusRequested = false;

	public void refreshContent(final boolean userRefresh) {
		try {
			if (isVisibleOnScreen()) {
				refreshSidebar();

				final boolean hasLeagueAccess = hasLeagueAccess();
				// isShown still reflects the previous pass's choice, so the menu is rebuilt and
				// the title changed only when access actually changes.
				final boolean hadLeagueAccess = this.teamsLayout.isShown();
				this.introLayout.setVisibility(hasLeagueAccess ? View.GONE : View.VISIBLE);
				this.teamsLayout.setVisibility(hasLeagueAccess ? View.VISIBLE : View.GONE);
				if (hasLeagueAccess != hadLeagueAccess) {
					invalidateOptionsMenu();
					updateTitle(hasLeagueAccess);
				}

				updateFragmentFocus();

				if (!hasLeagueAccess) {
					// The intro loads at most once per requested flag; a user refresh may start it
					// while a load is under way, but it cannot repeat a request that was already
					// made.
					if (!this.introRequested && (!this.introLoading || userRefresh)) {
						final StringBuilder url = new StringBuilder(ServerChoice.webUrl)
								.append("app/").append("2.3/")
								.append("fantasy/help/intro/");
						url.append(buildQueryParams(url.toString()));
						getLogger().info("loading: " + url);
						this.introRequested = true;
						this.introWebView.loadUrl(url.toString());
						if (!this.focusRequested && getApp().isTv()) {
							this.getStartedButton.requestFocus();
							this.focusRequested = this.getStartedButton.hasFocus();
						}
					} else {
						// Returning here skips both the team copy and the refreshFantasyTeams
						// request for users without access once the intro has been requested.
						return;
					}
					// When the server was marked unavailable, the intro load is the last step.
					if (this.serverUnavailable) {
						return;
					}
				}
				final IService service = getService();
				if (service != null) {
					final TreeSet<FantasyTeam> sortedList = service.getTeamsSorted();
					final int previousSize = this.competitionList.size();
					this.competitionList.clear();
					this.competitionList.addAll(sortedList);
					this.pagerAdapter.notifyDataSetChanged();
					this.titleIndicator.notifyDataSetChanged();
					// The saved tab is restored only when the list first goes from empty to
					// filled; for example, saved index 2 with three teams selects tab 2, while
					// with two teams the pager stays on tab 0.
					if (0 == previousSize && this.competitionList.size() > 0) {
						final int pendingCompetition = getApp().getFantasyTabIndex();
						if (pendingCompetition < this.competitionList.size()) {
							this.titleIndicator.setCurrentItem(pendingCompetition);
						}
					}
				}
				this.pagerAdapter.refreshCurrentPage();
				// Shows progress and asks for fresh teams only for logged-in users, and only on a
				// user refresh or before any setTab call.
				if (getApp().isLoggedIn() && (userRefresh || !this.errorHandled)) {
					updateProgress(true);
					getApp().refreshFantasyTeams();
				}
			}
		} catch (final Throwable e) {
			// Any failure is logged here, so lifecycle callers never see it.
			getLogger().log(Level.SEVERE, "cannot handle: ", e);
		}
	}

	private void updateFragmentFocus() {

		// swap the sidebar when it no longer fits the login and fantasy state

		final BaseTabFragment sidebar = getRightSidebar();
		if (sidebar != null) {
			if (sidebar instanceof WebViewFragment) {
				// A web-view sidebar is replaced once the user is logged in and has fantasy teams.
				if (getApp().isLoggedIn() && getApp().hasFantasyTeams()) {
					updateSidebar();
				}
			} else if (sidebar instanceof GameListFragment) {
				// A game-list sidebar is replaced once the user is logged out or has no fantasy
				// teams.
				if (!getApp().isLoggedIn() || !getApp().hasFantasyTeams()) {
					updateSidebar();
				}
			}
		}
	}

	private void updateTitle(final boolean hasLeagueAccess) {
		if (hasLeagueAccess) {
			setTitle("Fantasy Teams");
		} else {
			setTitle("Fantasy");
		}
	}

	@Override
	public void onContentReady() {
		getLogger().info("refreshing after onService");
		doRefresh();
	}

	@Override
	public void setTab(int index) {
		try {
			updateProgress(false);

			// Marking the error first makes the refreshContent call below skip a new
			// refreshFantasyTeams request.
			this.errorHandled = true;
			// Index 0 marks the server unavailable without a message, and -404 also shows no
			// message; any other index shows the retry message, but only while the screen is
			// visible.
			if (0 == index) {
				this.serverUnavailable = true;
			} else if (-404 != index) {
				if (isVisibleOnScreen()) {
					showMessageWithResId("Cannot Contact Server",
							StringResources.pls_try_refresh_later);
				}
			}
			refreshContent(false);
		} catch (final Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}

	@Override
	public BaseTabFragment createSidebarFragment() {
		final BaseTabFragment rtsl;
		// The choice depends only on hasFantasyTeams: with teams the sidebar is a game list, and
		// without them it is the FAQ page.
		if (getApp().hasFantasyTeams()) {
			rtsl = new GameListFragment(true);
		} else {
			rtsl = new WebViewFragment(buildFaqUrl("#022"));
		}
		return rtsl;
	}

	@Override
	public BaseTabFragment getSidebar() {
		// The sidebar is the pager fragment for the page currently shown.
		final Integer current = this.viewPager.getCurrentItem();
		return this.pagerAdapter.getFragment(current);
	}

	private boolean hasLeagueAccess() {
		boolean result = getApp().isLoggedIn() && getApp().hasFantasyTeams();

		// otherwise any connected site, or one waiting on reconnect, counts
		if (!result) {
			final IService service = getService();
			if (service != null) {
				final Iterator<FantasyTeam> list = service.getTeamsSorted().iterator();
				// Both loops stop at the first site that is connected or disconnected;
				// competitions whose site set is null are skipped.
				while (!result && list.hasNext()) {
					final FantasyTeam comp = list.next();
					final TreeSet<FantasySite> sites = service.getSitesSorted(comp.getId());
					if (sites != null) {
						final Iterator<FantasySite> sitesIter = sites.iterator();
						while (!result && sitesIter.hasNext()) {
							final FantasySite site = sitesIter.next();
							if (site.isConnected() || site.isDisconnected()) {
								result = true;
							}
						}
					}
				}
			}
		}

		return result;
	}
}
