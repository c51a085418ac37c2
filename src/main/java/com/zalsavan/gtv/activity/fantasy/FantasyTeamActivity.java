/*
 * Shows one fantasy team in a three-tab ViewPager (league, player, smack), with a game-list
 * fragment as the sidebar. doCreate resolves the team id from the field, the "team_id" intent
 * extra, saved state and then the app's current fantasy team, and it finishes if all of these
 * yield -1. doRefresh sets the title from the service and refreshes the current page. It also
 * starts a FantasyTeamLoadTask when none is held and the refreshing flag is clear; both are
 * changed from outside through the static setters. A "fantasy_sync" receiver is registered once in
 * doCreate and unregistered in onDestroy. onNewIntent can switch the team or tab, and D-pad
 * left/right pages the pager while a WebView has focus.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fragments.GameListFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.logging.Level;

import unnamed.BaseTabFragment;
import unnamed.FantasyTeam;
import unnamed.FantasyTeamLoadTask;
import unnamed.FantasyTeamPageChangeListener;
import unnamed.FantasyTeamPagerAdapter;
import unnamed.FantasyTeamRef;
import unnamed.FantasyTeamRefreshTask;
import unnamed.FantasyTeamSyncReceiver;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.ViewIdResources;
import unnamed.ServiceListener;

public class FantasyTeamActivity extends AbstractLoginRequiredActivity  implements ServiceListener {

    /**
     * The number of constants (3) bounds valid tab indexes in resolveTab, and tabIndex holds each
     * tab's pager position.
     */
    public enum FANT_TABS {
        LEAGUE_TAB(0),
        PLAYER_TAB(1),
        SMACK_TAB(2);

        int tabIndex;

        FANT_TABS(int tabIndex) {
            this.tabIndex = tabIndex;
        }
    }

    /**
     * This stays null until registerSyncReceiver runs, and onDestroy unregisters the receiver only
     * when it was set.
     */
    private   FantasyTeamSyncReceiver syncReceiver;
    private   FantasyTeamLoadTask     refreshTask;
    private   ViewPager               pager;
    private   FantasyTeamPagerAdapter pagerAdapter;
    /**
     * Here -1 means no team has been resolved.
     */
    private   int                     teamId      = -1;
    private   int                     competitionId      = -1;
    /**
     * This flag is read by doRefresh and only written through setRefreshing; while it is true, no
     * new load task is started.
     */
    private   boolean                 refreshing;

    @Override
    public BaseTabFragment createSidebarFragment() {
        return createGameListFragment();
    }

    public FantasyTeamActivity() {
        super("Fantasy Team");
    }

    @Override
    public void doCreate(final Bundle savedInstanceState) {
        setContentView(LayoutResources.left_tabbed_right);
        // The fallback order is the current field, then the intent, then saved state, then the
        // app-wide current team.
        if (teamId == -1) {
            // check if we are passed a particular team id.
            teamId = getIntent().getIntExtra("team_id", -1);
        }
        if (teamId == -1) {
            // if not, check if this is a recreated instance and figure out the team for this activity from there
            if (savedInstanceState != null) {
                teamId = savedInstanceState.getInt("team_id", -1);
            }
            if (teamId == -1)
                teamId = getApp().getCurrentFantasyTeamId();
        }
        if (teamId == -1) {
            // no where to go .. just exit
            getLogger().info("no TEAM_ID for fantasy team page. bailing.");
            finish();
        } else {
            // set up the view pager and tab pager indicator
            getApp().setCurrentFantasyTeamId(teamId);
            pager = (ViewPager) findViewById(ViewIds.pager);
            pagerAdapter = new FantasyTeamPagerAdapter(this, getSupportFragmentManager());
            pager.setAdapter(pagerAdapter);
            // With three tabs, a limit of 2 keeps both non-visible pages alive next to the current
            // one.
            pager.setOffscreenPageLimit(2);
            // The tab starts at the base class's index from saved state, unless the intent carries
            // "tabindex", and resolveTab clamps the result.
            final int index = getRequestedTabIndex(savedInstanceState);
            final TabPageIndicator tabIndicator = (TabPageIndicator) findViewById(ViewIds.indicator);
            tabIndicator.setViewPager(pager, index);
            tabIndicator.setOnPageChangeListener(new FantasyTeamPageChangeListener(this));
            // make sure our receivers are registered
            registerSyncReceiver();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        try {
            // Everything is inside the try because pager is null when doCreate bailed out, and the
            // failure is then only logged.
            super.onSaveInstanceState(outState);
            outState.putInt("team_id", teamId);
            outState.putInt("tabindex", pager.getCurrentItem());
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            getLogger().info("restoring...");
            super.onRestoreInstanceState(savedInstanceState);
            // Bundle.getInt returns 0 when "team_id" is absent, so this can overwrite the id
            // resolved in doCreate with 0.
            restoreTeamId(savedInstanceState);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }

    }

    private void restoreTeamId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            try {
                teamId = savedInstanceState.getInt("team_id");
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "problem: ", t);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (syncReceiver != null) {
                unregisterReceiver(syncReceiver);
            }
            // The talk fragment's feed-count polling is stopped so that it does not outlive the
            // activity.
            if (pagerAdapter != null && FantasyTeamPagerAdapter.getTalkFragment(pagerAdapter) != null)
                FantasyTeamPagerAdapter.getTalkFragment(pagerAdapter).stopFeedCountPolling();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        // super.onDestroy runs after the cleanup, even when the cleanup threw.
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent i) {
        try {
            final int newTeamId = i.getIntExtra("team_id", -1);
            // switch to the newly requested team
            if (newTeamId != -1 && newTeamId != teamId) {
                teamId = newTeamId;
                pagerAdapter.clearRefreshFlags();
            }
            // change location if asked for
            final int currentTab = pager.getCurrentItem();
            // The intent's "tabindex" wins; without it resolveTab returns the current tab. For
            // example, with current tab 2 and "tabindex" 0 the pager moves to page 0. With no
            // extra the tabs match, so the code calls doRefresh instead.
            final int requestedTab = resolveTab(currentTab, i);
            if (currentTab != requestedTab) {
                pager.setCurrentItem(requestedTab);
            }
            // refresh from data which may have arrived while we were gone
            else {
                doRefresh();
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onContentReady() {
        final IService svc = getService();
        if (svc != null) {
            // A pager page may not exist yet right after creation, so FantasyTeamRefreshTask is
            // posted to run 25 ms later instead of refreshing now.
            if (pagerAdapter.getCurrentFragment() == null) {
                // no fragment yet, so refresh after a short delay
                getLogger().info("onService sets refresh timer");
                getHandler().postDelayed(new FantasyTeamRefreshTask(this), 25L);
            } else {
                getLogger().info("refreshing from onService");
                doRefresh();
            }

            final FantasyTeamRef ref = svc.getGameEntry(teamId);
            // A missing entry for this team asks the app for a fantasy sync.
            if (ref == null) {
                getApp().requestFantasySync();
            }
            // For an eliminated team the league tab is shown.
            if (ref != null && ref.isEliminated()) {
                pager.setCurrentItem(FantasyTeamActivity.FANT_TABS.LEAGUE_TAB.tabIndex);
            }
        }
    }

    @Override
    public void doRefresh() {
        try {
            final IService svc = getService();
            if (!isVisibleOnScreen()) {
                getLogger().info("skipping refresh: inactive");
            } else if (svc == null) {
                getLogger().info("skipping refresh: no service");
            } else {
                final StringBuilder titStr = new StringBuilder();
                final FantasyTeamRef team = svc.getGameEntry(teamId);
                if (team != null) {
                    String teamTitle = team.getName();
                    // An empty team name shows as "(unnamed)", and a competition title is added
                    // after " - ", for example "Sharks - " followed by that title.
                    titStr.append((teamTitle.length() == 0) ? "(unnamed)" : teamTitle);
                    // competitionId is only set here, so the invite menu option passes -1 until a
                    // refresh has found the team.
                    competitionId = team.getCompetitionId();
                    final FantasyTeam comp = svc.getTeamStats(competitionId);
                    if (comp != null) {
                        titStr.append(" - ").append(comp.getTitle());
                    }
                    setTitle(titStr.toString());
                }
                pagerAdapter.refreshCurrentPage();
                // Both guards must pass: no task is held, and the refreshing flag is clear.
                if (refreshTask == null) {
                    if (!refreshing) {
                        refreshTask = new FantasyTeamLoadTask(this);
                        refreshTask.execute();
                    }
                } else {
                    getLogger().info("skipping update because ongoing");
                }
                refreshSidebar();
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getLogger().info("refreshing from resume");
        doRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            final MenuInflater menuInflater = getSupportMenuInflater();
            menuInflater.inflate(ViewIdResources.invite_rivals, menu);
            menuInflater.inflate(ViewIdResources.bell, menu);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean retval = true;
        // The "teamId" and "compId" extras are the keys that FantasyInviteActivity reads.
        if (item.getItemId() == ViewIds.invite_rivals_option) {
            final Intent intent = new Intent(FantasyTeamActivity.this, FantasyInviteActivity.class);
            intent.putExtra("teamId",teamId);
            intent.putExtra("compId",competitionId);
            startActivity(intent);
        } else {
            // For the bell option, when the service and team entry exist the team detail opens and
            // true is returned. Otherwise the code logs a warning and falls through to the
            // superclass handler.
            if (item.getItemId() == ViewIds.bell_option) {
                final IService svc = getService();
                if (svc != null) {
                    final FantasyTeamRef team = svc.getGameEntry(teamId);
                    if (team != null) {
                        launchFantasyTeamDetail(teamId, team.getName());
                        return retval;
                    }
                    getLogger().warning(new StringBuilder().append("no team in bell option for mTeamId: ").append(teamId).toString());
                } else {
                    getLogger().warning("no service in bell option");
                }
            }
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }


    @Override
    protected int getRequestedTabIndex(Bundle savedInstanceState) {
        return resolveTab(super.getRequestedTabIndex(savedInstanceState), getIntent());
    }

    public static FantasyTeamPagerAdapter getPagerAdapter(final FantasyTeamActivity activity) {
        return activity.pagerAdapter;
    }

    /**
     * Assigns the task and returns it; passing null lets doRefresh start a new load.
     */
    public static FantasyTeamLoadTask setRefreshTask(final FantasyTeamActivity activity, final FantasyTeamLoadTask refreshTask) {
        return activity.refreshTask = refreshTask;
    }

    public static boolean setRefreshing(final FantasyTeamActivity activity, final boolean refreshing) {
        return activity.refreshing = refreshing;
    }

    public static int getTeamId(final FantasyTeamActivity activity) {
        return activity.teamId;
    }

    public static ViewPager getPager(final FantasyTeamActivity activity) {
        return activity.pager;
    }

    public static boolean isRefreshing(final FantasyTeamActivity activity) {
        return activity.refreshing;
    }

    /**
     * returns the tab index from the "tabindex" int extra of the intent
     * if present, otherwise the requested tab index.
     */
    private int resolveTab(final int requestedIndex, final Intent intent) {
        // Examples: a "tabindex" of 5 is out of range and becomes 1 (PLAYER_TAB); a requested
        // index of -1 with no extra also becomes 1.
        int tabIndex = requestedIndex;
        if (intent != null && intent.hasExtra("tabindex")) {
            tabIndex = intent.getIntExtra("tabindex", 1);
        }
        // make sure that tab index is valid
        if (tabIndex < 0 || tabIndex >= FantasyTeamActivity.FANT_TABS.values().length) {
            tabIndex = 1;
        }
        return tabIndex;
    }

    /**
     * registers the fantasy sync receiver, only once
     */
    private void registerSyncReceiver() {
        try {
            // The null check makes registration happen only once per instance, even if this is
            // called again.
            if (syncReceiver == null) {
                getLogger().info("registering fantasy listener");
                final IntentFilter intf = new IntentFilter("fantasy_sync");
                syncReceiver = new FantasyTeamSyncReceiver(this, null);
                // Passing a broadcast permission means that only senders holding
                // "com.zalsavan.permission.local.broadcast" are delivered. The null scheduler runs
                // onReceive on the main thread.
                registerReceiver(syncReceiver, intf, "com.zalsavan.permission.local.broadcast", null);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public Class<? extends AbstractActivity> getParentActivityClass() {
        return FantasyActivity.class;
    }

    /**
     * These are the only keys intercepted while a WebView has focus.
     */
    private static final int[] pagingKeys = new int[]{KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT};

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean retval = false;
        final View cf = getCurrentFocus();
        // When no view or a non-WebView has focus, events go through normal dispatch.
        if (cf == null || !(cf instanceof WebView)) {
            retval = super.dispatchKeyEvent(event);
        } else {
            final int keyCode = event.getKeyCode();
            int pageAssignment;
            for (final int i : pagingKeys) {
                if (keyCode == i) {
                    // Only ACTION_UP moves the pager, so one press turns one page. Both the down
                    // and the up events are consumed, so the WebView never receives left or right.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        try {
                            pageAssignment = pager.getCurrentItem();
                            // The right bound is the pager's current child-view count, not the
                            // adapter's. Example: on page 0 a right press moves to page 1, and on
                            // page 0 a left press does nothing.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && pageAssignment < pager.getChildCount() - 1) {
                                pageAssignment = pageAssignment + 1;
                            }
                            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && pageAssignment > 0) {
                                pageAssignment = pageAssignment - 1;
                            }
                            if (pager.getCurrentItem() != pageAssignment) {
                                pager.setCurrentItem(pageAssignment);
                            }
                        } catch (Throwable t) {
                            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
                        }
                    }
                    return true;
                }
            }
            retval = super.dispatchKeyEvent(event);
        }
        return retval;
    }

    protected GameListFragment createGameListFragment() {
        // The sidebar fragment returned by createSidebarFragment is created here.
        return new GameListFragment(true);
    }
}
