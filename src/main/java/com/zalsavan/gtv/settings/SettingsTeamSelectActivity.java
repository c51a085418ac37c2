/*
 * Lists one league and its teams so the user can toggle each row as a favorite; a league with
 * groups gets an "All" row followed by one row per group. The league id comes from the intent or
 * from saved state. doCreate binds the list to a TeamSelectAdapter over displayItems and seeds its
 * pinned, muted and enabled id sets from the app's favorite leagues, league groups and teams.
 * onContentReady refreshes at once when push is enabled and otherwise starts ServiceCheckTask.
 * Clicks reach toggleItem through onItemClick, which adds or removes a favorite, reconciles
 * overlapping league and group favorites, reloads the adapter's id sets and syncs preferences.
 * Static accessors expose the private fields and refreshRows to other classes.
 */
package com.zalsavan.gtv.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.AlertSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.StringResources;
import unnamed.League;
import unnamed.LeagueListing;
import unnamed.AlertPreference;
import unnamed.Franchise;
import unnamed.AlertPreferences;
import unnamed.CloseClickListener;
import unnamed.TeamSelectClickListener;
import unnamed.TeamSelectAdapter;
import unnamed.TeamListLoadTask;
import unnamed.SourceHolder;
import unnamed.ServiceCheckTask;

/**
 * Responsible for providing the UI list of teams to add as favorites and dispatching any add/remove on click
 */

public class SettingsTeamSelectActivity extends AbstractSettingsOnboardingActivity {

    /**
     * Ordered like listview
     */
    private final List<SourceHolder> displayItems = new ArrayList<SourceHolder>();

    /**
     * This class never adds to the list. getTeams hands out the live list, and refreshRows
     * iterates over a copy of it.
     */
    private final List<Franchise> teams = new ArrayList<Franchise>();

    /**
     * League index passed to getTeamByIndex and getAlertsFor; -1 means none was supplied.
     */
    private int leagueId;

    private ListView leagueList;
    private TeamSelectAdapter leagueAdapter;
    /**
     * Becomes true once the list actually holds focus, so refreshRows keeps requesting focus until
     * one request succeeds.
     */
    private boolean focusRequested7;
    private ProgressBar teamProgress;


    // ---------------------------------------------------------------------------
    // Implementation

    public SettingsTeamSelectActivity() {
        super("Add Teams");
    }


    @Override
    public void setContentView(int layoutResId) {
        // Outside onboarding, the layout is used unchanged. During onboarding a Next button with a
        // close listener is added, and on large landscape screens the list is centred at half the
        // display width (for example, 960 px on a 1920 px wide display).
        super.setContentView(layoutResId);

        if (!isOnboarding()) {
            return;
        }

        TextView nextButton = (TextView) findViewById(ViewIds.next_container);
        nextButton.setText("next");
        nextButton.setOnClickListener(new CloseClickListener(this));

        if (getApp().isLargeScreen() && isLandscape()) {
            LinearLayout.LayoutParams leagueParams = (LinearLayout.LayoutParams) findViewById(ViewIds.league_list).getLayoutParams();
            leagueParams.gravity = Gravity.CENTER_HORIZONTAL;
            leagueParams.width = getActivityContext().getResources().getDisplayMetrics().widthPixels / 2;
        }
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.settings_teamlist_layout);

        // Same fallback as in the detail screen: first the intent extra, then the saved bundle,
        // otherwise finish before any views are bound.
        leagueId = getIntent().getIntExtra("league", -1);

        if (leagueId == -1) {
            // attempt to parse from bundle
            if (savedInstanceState != null) {
                leagueId = savedInstanceState.getInt("league", -1);
            }

            if (leagueId == -1) {
                getLogger().warning("no id for league. bailing back to team league selection settings!");
                finish();
                return;
            }
        }

        leagueList = (ListView) findViewById(ViewIds.league_list);

        // The footer is added before setAdapter, which older Android ListView releases require for
        // footers to appear.
        addFooter(leagueList);
        leagueList.setItemsCanFocus(true);
        leagueAdapter = new TeamSelectAdapter(this, this, displayItems);
        // Pinned ids are favorite leagues, muted ids are favorite league groups, and enabled ids
        // are favorite teams. toggleItem tests these sets to choose between adding and removing,
        // and reloads them from the app after each change.
        leagueAdapter.setPinnedIds(getApp().getFavoriteLeagueIds());
        leagueAdapter.setMutedIds(getApp().getFavoriteLeagueGroupIds());
        leagueAdapter.setEnabledIds(getApp().getFavoriteTeamIds());
        leagueList.setAdapter(leagueAdapter);

        teamProgress = (ProgressBar) findViewById(ViewIds.team_progress);

        // Stored in the field declared further down and handed out through getItemClickListener.
        itemClickListener = new TeamSelectClickListener(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        getApp().trackPageView("/prefs/pick_sports_teams");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("league", leagueId);
    }

    @Override
    public void onContentReady() {

        IService service = getService();
        if (service == null) {
            return;
        }

        // With push enabled the rows are built immediately; otherwise ServiceCheckTask is started
        // with this activity.
        if (service.isPushEnabled()) {
            doRefresh();
            return;
        }

        new ServiceCheckTask(this).execute();
    }


    @Override
    public void doRefresh() {

        try {
            if (getService() == null) {
                return;
            }

            // Rows are drawn from whatever teams are already known, and then TeamListLoadTask is
            // started. An error shows a message only while the screen is visible.
            refreshRows();
            new TeamListLoadTask(this, null).execute();

        } catch (Throwable error) {
            getLogger().log(Level.SEVERE, "cannot handle: ", error);
            if (isVisibleOnScreen()) {
                showMessageRes(StringResources.unable_to_update, StringResources.pls_try_again_later);
            }
        }
    }

    /**
     * Synchronized on the activity, so two callers cannot interleave rebuilding displayItems. An
     * unknown league returns and leaves the rows unchanged.
     */
    private synchronized void refreshRows() {

        try {

            IService api = getService();
            if (api == null) {
                return;
            }

            League top = api.getTeamByIndex(leagueId);
            if (top == null) {
                return;
            }

            if (isOnboarding()) {
                TextView header = (TextView) findViewById(ViewIds.onboarding_header);
                header.setText(top.getShortName());
                header.setVisibility(View.VISIBLE);
            } else {
                setTitle(top.getShortName());
            }

            List<SourceHolder> newItems = new ArrayList<SourceHolder>();
            SourceHolder holder = new SourceHolder(top);
            holder.setLabel("Add to My Sports");

            // with league groups, the first row is an entry for all of them
            List<LeagueListing> conferences = api.getAlertsFor(leagueId);
            if (conferences.size() > 0) {
                League topClone = new League(top);
                if (top.isNcaa()) {
                    topClone.setName(getString(StringResources.all_major_conferences));
                } else {
                    topClone.setName("All " + top.getShortName());
                }

                holder = new SourceHolder(topClone);
                newItems.add(holder);
                holder.setLabel("Add to My Sports");
                for (LeagueListing next : conferences) {
                    newItems.add(new SourceHolder(next));
                }
            } else {
                newItems.add(holder);
            }

            // holder always refers to whichever league row was actually added, so the subtitle
            // lands on the first row.
            holder.setSubtitle("Learn about any exciting " + top.getSport().getTitle().toLowerCase());

            String sportString = top.getSport().getTeamsLabel();

            // iterate over a copy of the team list
            List<Franchise> teams = new ArrayList<Franchise>(this.teams);

            // show teams...
            int itemCount = 0;
            for (Franchise item : teams) {
                SourceHolder teamItem = new SourceHolder(item);
                // Only the first team row carries the section label, for example "Add to My "
                // followed by the sport's teams label.
                if (itemCount == 0) {
                    teamItem.setLabel("Add to My " + sportString);
                }

                itemCount++;
                newItems.add(teamItem);
            }

            // update items
            displayItems.clear();
            displayItems.addAll(newItems);
            leagueAdapter.notifyDataSetChanged();

            // Fast scroll turns on only above 80 rows, for example at 81. The always-visible
            // setting needs API 11 or higher.
            boolean shouldShowFastScroll = displayItems.size() > 80;
            leagueList.setFastScrollEnabled(shouldShowFastScroll);

            if (Build.VERSION.SDK_INT >= 11) {
                leagueList.setFastScrollAlwaysVisible(shouldShowFastScroll);
            }

            if (!focusRequested7 && leagueList.getChildCount() > 0) {
                leagueList.requestFocus();
                focusRequested7 = leagueList.hasFocus();
            }
        } catch (Throwable error) {
            getLogger().log(Level.SEVERE, "problem: ", error);
        }
    }

    public static ProgressBar getTeamProgress(SettingsTeamSelectActivity activity) {
        return activity.teamProgress;
    }

    /**
     * Index is a position in displayItems; an out-of-range index is logged and ignored. Row kinds
     * are tested in a fixed order: league, then league group, then team.
     */
    private void toggleItem(int index) {

        try {

            IService api = getService();
            if (api == null) {
                return;
            }

            if (index < 0 || index >= displayItems.size()) {
                getLogger().severe("league pos " + index + " doesn't exist; skipping click");
                return;
            }

            SourceHolder row = displayItems.get(index);
            final boolean wasEnabled = getApp().areNotificationsEnabled();

            // do we need to remove or add?
            boolean isUnFavorite = false;
            if (row.hasPrimary()) {
                isUnFavorite = leagueAdapter.getPinnedIds().contains(row.getDisplayId());
            } else if (row.hasSecondary()) {
                isUnFavorite = leagueAdapter.getMutedIds().contains(row.getDisplayId());
            } else if (row.hasTertiary()) {
                isUnFavorite = leagueAdapter.getEnabledIds().contains((row.getDisplayId()));
            }

            if (isUnFavorite) {
                if (row.hasPrimary()) {
                    getApp().removeFavoriteLeague(row.primaryRef.getId());
                    getApp().trackEvent("sports", "delete_league", String.valueOf(row.primaryRef.getId()), 0);

                } else if (row.hasSecondary()) {
                    getApp().removeFavoriteLeagueGroup(row.secondaryRef.getIndex());
                    getApp().trackEvent("sports", "delete_league_group", String.valueOf(row.secondaryRef.getIndex()), 0);

                } else if (row.hasTertiary()) {
                    getApp().removeFavoriteTeam(row.tertiaryRef.getId());
                    getApp().trackEvent("teams", "delete", String.valueOf(row.tertiaryRef.getId()), 0);
                }
            } else {
                if (row.hasPrimary()) {
                    // league add...
                    AlertSettings leagueMeta = api.getAlertSettings(row.primaryRef.getId());
                    AlertPreference newPref = AlertPreference.fromSettings(row.primaryRef.getId(), leagueMeta);
                    getApp().addFavoriteLeague(newPref);

                    // the whole league replaces any favorite league groups
                    List<LeagueListing> leagueGroups = api.getAlertsFor(row.primaryRef.getId());
                    // Only favorite league groups of this league are removed.
                    if (leagueGroups.size() > 0) {
                        for (LeagueListing leagueGroup : leagueGroups) {
                            if (getApp().getFavoriteLeagueGroupIds().contains(leagueGroup.getIndex())) {
                                getApp().removeFavoriteLeagueGroup(leagueGroup.getIndex());
                            }
                        }
                    }

                    getApp().trackEvent("sports", "add_league", String.valueOf(row.primaryRef.getId()), 0);

                } else if (row.hasSecondary()) {
                    // league group add...
                    AlertSettings groupMeta = api.getAlertSettings(row.secondaryRef.getIndex());
                    AlertPreference newGroupPref = AlertPreference.fromSettings(row.secondaryRef.getIndex(), groupMeta);
                    getApp().addFavoriteLeagueGroup(newGroupPref);

                    getApp().trackEvent("sports", "add_league_group", String.valueOf(row.secondaryRef.getIndex()), 0);

                    // a league group replaces the whole league as a favorite
                    League smsLeagueId = getSmsLinkText();
                    if (smsLeagueId != null) {
                        if (leagueAdapter.getPinnedIds().contains(smsLeagueId.getId())) {
                            getApp().removeFavoriteLeague(smsLeagueId.getId());
                        }
                    }

                } else if (row.hasTertiary()) {

                    // team item...
                    if (getApp().getFavoriteTeamIds().size() >= 100) {
                        showMessage("Too many favorite teams",
                                "Please favorite a sport instead of all the teams; cannot exceed maximum team favorites: 100");
                        return;
                    }

                    AlertSettings leagueMeta = api.getAlertSettings(row.tertiaryRef.getLeagueId());
                    // Default team preferences are built from the team's league settings, and the
                    // team is added to the service before those preferences are saved.
                    AlertPreferences newTeamPref = AlertPreferences.fromSettings2(row.tertiaryRef.getId(), leagueMeta);

                    api.addFavorite(row.tertiaryRef);

                    getApp().saveTeamAlertPreferences(newTeamPref);

                    getApp().trackEvent("teams", "add", String.valueOf(row.tertiaryRef.getId()), 0);

                    // the team's league is not a favorite
                    if (!leagueAdapter.getPinnedIds().contains(row.tertiaryRef.getLeagueId())) {
                        syncAlerts(row.tertiaryRef, getService(), getApp());
                    }
                }
            }

            // Reloads the id sets from the app so the next click sees the new state. The final
            // sync and onNotificationPrefChanged then compare against the flag captured before the
            // change.
            leagueAdapter.setPinnedIds(getApp().getFavoriteLeagueIds());
            leagueAdapter.setMutedIds(getApp().getFavoriteLeagueGroupIds());
            leagueAdapter.setEnabledIds(getApp().getFavoriteTeamIds());
            leagueAdapter.notifyDataSetChanged();

            getApp().syncPreferences();
            onNotificationPrefChanged(wasEnabled);

        } catch (Throwable error) {
            getLogger().log(Level.SEVERE, "Cannot handle team click: ", error);
        }
    }

    /**
     * Returns the first row's league only when that row is a league with at least one group. It
     * returns null for an empty list, a first row that is not a league, a missing service, or a
     * league without groups.
     */
    private League getSmsLinkText() {

        if (displayItems.size() == 0) {
            return null;
        }

        SourceHolder firstItem = displayItems.get(0);
        if (firstItem.primaryRef != null) {
            IService service = getService();
            if (service == null) {
                return null;
            }

            List<LeagueListing> groups = service.getAlertsFor(firstItem.primaryRef.getId());
            if (groups.size() > 0) {
                return firstItem.primaryRef;
            }
        }

        return null;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the refresh item is added to the menu.
        inflateRefreshMenu(menu);
        return true;
    }

    public static ListView getLeagueList(SettingsTeamSelectActivity activity) {
        return activity.leagueList;
    }

    /**
     * Routes a click at a displayItems position to the private toggleItem.
     */
    public static void onItemClick(SettingsTeamSelectActivity activity, int index) {
        activity.toggleItem(index);
    }

    private View.OnClickListener itemClickListener;

    public static View.OnClickListener getItemClickListener(SettingsTeamSelectActivity activity) {
        return activity.itemClickListener;
    }

    public static int getLeagueId(SettingsTeamSelectActivity activity) {
        return activity.leagueId;
    }

    /**
     * Returns the live team list as a raw List, so callers can fill it before calling
     * refreshRowsFor.
     */
    public static List getTeams(SettingsTeamSelectActivity activity) {
        return activity.teams;
    }

    /**
     * Runs the synchronized row rebuild from outside the class.
     */
    public static void refreshRowsFor(SettingsTeamSelectActivity activity) {
        activity.refreshRows();
    }

    @Override
    public boolean supportsNotifications() {
        return false;
    }

    @Override
    protected String getSettingsTitle() {
        return "#006";
    }

}
