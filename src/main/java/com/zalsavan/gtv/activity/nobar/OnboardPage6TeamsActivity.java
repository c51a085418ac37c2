/*
 * Onboarding page that lists teams for the user to favorite. doCreate builds the list adapter over
 * the shared teams list and registers a local broadcast receiver. onContentReady, which returns
 * early once the page is destroyed, starts an account sync and, when the intent carries a social
 * id, a team load task. Results come back through onChannelSelected, which may store and
 * auto-favorite fetched teams. It then marks the page loaded and calls showTeams, which merges
 * social and fetched teams into the list or leaves for sport selection when none exist. The static
 * accessors let the listener and task classes read and set this page's private state.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractSettings;
import com.zalsavan.gtv.data.AlertSettings;
import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import unnamed.AccountSyncTask;
import unnamed.AlertPreferences;
import unnamed.LeagueSelection;
import unnamed.Franchise;
import unnamed.GpsReplyReceiver;
import unnamed.ViewIds;
import unnamed.ItemCallback;
import unnamed.LayoutResources;
import unnamed.OnboardPage6ClickListener;
import unnamed.OnboardPage6ItemClickListener;
import unnamed.ServiceCheckTask;
import unnamed.StringResources;
import unnamed.TeamListAdapter;
import unnamed.TeamListHelper;
import unnamed.TeamLoadTask;
import unnamed.CrashHandler;

public class OnboardPage6TeamsActivity extends AbstractOnboard implements ItemCallback {

    /**
     * Backs the adapter; it is refilled in place by replaceTeams, so the adapter keeps the same
     * list object.
     */
    private final List<Franchise> teams = new ArrayList<Franchise>();
    private TeamListAdapter adapter;

    private BroadcastReceiver receiver4;

    /**
     * Reset to false when a load starts and set true in onChannelSelected; showTeams and the
     * empty-message check act only once it is true.
     */
    private volatile boolean loaded;
    private ListView teamList;

    /**
     * Stays false until the list has actually taken focus, so the focus request is retried on
     * later calls.
     */
    private boolean focusRequested4;

    private Set<Franchise> fetchedTeams;
    private Set<Franchise> socialTeams;

    private String socialPrefsJson;

    private boolean wirelessDisabled;

    /**
     * True when the intent has no social id. It gates showTeams and the empty message, and decides
     * whether the social prefs JSON goes to the leagues page.
     */
    private volatile boolean noSocialId;

    public static String setSocialPrefsJson(OnboardPage6TeamsActivity activity, String json) {
        activity.socialPrefsJson = json;
        return json;
    }

    public static Set<Franchise> setSocialTeams(OnboardPage6TeamsActivity activity, Set<Franchise> socialTeams) {
        activity.socialTeams = socialTeams;
        return socialTeams;
    }

    public static void goToLeagues(OnboardPage6TeamsActivity activity) {
        activity.startLeaguesActivity();
    }

    public static void toggleTeam(OnboardPage6TeamsActivity activity, int position) {
        activity.onTeamClicked(position);
    }

    public static boolean setNoSocialId(OnboardPage6TeamsActivity activity, boolean noSocialId) {
        activity.noSocialId = noSocialId;
        return noSocialId;
    }

    public static void reloadTeams(OnboardPage6TeamsActivity activity) {
        activity.loadTeams();
    }

    public static List<Franchise> getTeams(OnboardPage6TeamsActivity activity) {
        return activity.teams;
    }

    public static Set<Franchise> getSocialTeams(OnboardPage6TeamsActivity activity) {
        return activity.socialTeams;
    }

    public static ListView getTeamList(OnboardPage6TeamsActivity activity) {
        return activity.teamList;
    }

    public static TeamListAdapter getAdapter(OnboardPage6TeamsActivity activity) {
        return activity.adapter;
    }


    @Override
    public void doCreate(Bundle savedInstanceState) {
        try {

            setContentView(LayoutResources.onboard_page_6);

        } catch (Throwable t) {
            if (CrashHandler.isOutOfMemory(t)) {
                handleOutOfMemory(t);
            } else {
                showMessage("Problem Showing Splash Screen", "Please quit all apps and try again later.");
                getLogger().log(Level.SEVERE,"problem displaying splash screen; caught and warned: ", t);
            }
            return;
        }

        View nextContainer = findViewById(ViewIds.next_container);
        nextContainer.setVisibility(View.VISIBLE);
        nextContainer.setOnClickListener(new OnboardPage6ClickListener(this));

        teamList = (ListView)findViewById(ViewIds.team_list);
        adapter = new TeamListAdapter(this, this, teams);
        teamList.setAdapter(adapter);
        teamList.setItemsCanFocus(false);
        teamList.setOnItemClickListener(new OnboardPage6ItemClickListener(this));

        // Registering with a permission means only senders holding that permission can reach the
        // receiver.
        IntentFilter intentFilter = new IntentFilter("single_loc_local");
        receiver4 = new GpsReplyReceiver( this );
        registerReceiver(receiver4, intentFilter, "com.zalsavan.permission.local.broadcast", null);
    }

    /**
     * Always starts the account sync, and starts the team load only when a social id is present.
     */
    private void loadTeams() {
        loaded = false;

        final AccountSyncTask task = new AccountSyncTask(null, this);
        task.execute();

        final String socialId = getIntent().getStringExtra("SOCIAL_ID");
        if (socialId != null) {
            noSocialId = false;
            new TeamLoadTask(socialId, this).execute();
        } else {
            noSocialId = true;
        }
    }

    /**
     * Social teams come first, then fetched teams not already among them. For social {A,B} and
     * fetched {B,C}, the result is [A,B,C]. The removal is done on the fetchedTeams set itself, so
     * afterward it holds only {C}. Either set may be null and is then skipped; with both null, the
     * list is empty.
     */
    private List<Franchise> mergeTeams() {
        List<Franchise> champions = new ArrayList<Franchise>();

        Set<Franchise> socialTeamsLocal = socialTeams;
        if (socialTeamsLocal != null) {
            champions.addAll(socialTeamsLocal);
        }

        Set<Franchise> fetchedTeamsLocal = fetchedTeams;
        if (fetchedTeamsLocal != null) {
            if (socialTeamsLocal != null) {
                fetchedTeamsLocal.removeAll(socialTeamsLocal);
            }
            champions.addAll(fetchedTeams);
        }

        return champions;
    }


    /**
     * Clear and add are done under the same lock as showTeams, so the list is never seen
     * half-replaced by that method.
     */
    private synchronized void replaceTeams(Collection<Franchise> newTeams ) {
        teams.clear();
        teams.addAll(newTeams);
    }


    private void startLeaguesActivity() {
        try {
            Intent intent = new Intent(getActivityContext(), OnboardPage7LeaguesActivity.class);
            // The social prefs JSON is passed on only without a social id; the leagues page reads
            // it to build its recommended leagues.
            if (noSocialId) {
                intent.putExtra("SOCIAL_PREFS_JSON", socialPrefsJson);
            }
            startActivity(intent);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t );
        }
    }

    @Override
    public  void onResume() {
        super.onResume();
        try {
            // Resyncs checkmarks with favorites that may have changed on other pages. If the
            // layout failed, the adapter is null, and the resulting exception is only logged.
            adapter.setSelectedIds(getApp().getFavoriteTeamIds());
            adapter.notifyDataSetChanged();
        }catch (Throwable t) {
            getLogger().log( Level.SEVERE, "cannot handle: ", t );
        }
    }

    @Override
    public void onDestroy() {

        try {
            // The receiver is null when doCreate returned early on a layout failure, so there is
            // nothing to unregister.
            if( receiver4 != null ) {
                unregisterReceiver(receiver4);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: " , t);
        }

        super.onDestroy();
    }

    @Override
    public void onContentReady() {
        try {
            if( isDestroyed() ) {
                unbindZalsavanService();
                return;
            }

            IService service = getService();
            // A service check task is started only when push is not enabled.
            if( !service.isPushEnabled() ) {
                new ServiceCheckTask(this).execute();
            }
            loadTeams();

        } catch( Throwable t ) {
            getLogger().log( Level.SEVERE, "problem: " , t );
        }
    }

    @Override
    public void onChannelSelected(LeagueSelection channel) {
        // Fetched teams are stored and favorited only when the count is zero. A count of -666
        // instead sets wirelessDisabled, which switches the empty message to the enable-wireless
        // text.
        if( channel.count == 0 ) {
            //  Save these, if any
            fetchedTeams = channel.items;

            //  Automatically remember these as favorites.
            IService service = getService();
            if( service != null && channel.items != null ) {
                for( Franchise team : channel.items ) {
                    // Each team's alert preferences are built from its league's alert settings
                    // before the team is added as a favorite.
                    AlertSettings settings = service.getAlertSettings(team.getLeagueId());
                    AlertPreferences preferences = AlertPreferences.fromSettings2(team.getId(), settings);
                    getApp().saveTeamAlerts(preferences);
                    service.addFavorite(team);
                }
            }
        }
        // loaded must be set before showTeams, which does nothing until it is true.
        adapter.setSelectedIds(getApp().getFavoriteTeamIds());
        wirelessDisabled = (channel.count == -666);
        loaded = true;
        showTeams(channel);
    }

    @Override
    public void onPositionChanged(Integer currentPositionIndex) {
        // The argument is not used. The empty message shows only when there is no social id,
        // loading has finished and no teams are listed.
        TextView none = (TextView) findViewById(ViewIds.none_found);

        if (noSocialId && loaded && teams.size() == 0) {
            none.setVisibility(View.VISIBLE);
            if (wirelessDisabled) {
                none.setText(getString(StringResources.enable_wireless_loc));
            } else {
                none.setText(getString(StringResources.no_local_teams));
            }
        } else {
            none.setVisibility(View.GONE);
            if( !focusRequested4 && teamList.getChildCount() > 0 ) {
                teamList.requestFocus();
                focusRequested4 = teamList.hasFocus();
            }
        }
    }

    /**
     * Toggles the favorite state of the tapped row. Removing updates both the app favorites and
     * the adapter selection. Adding needs the service; when it is null, the tap does nothing, and
     * notify and save are skipped. A team whose league is not already a favorite also gets its
     * alerts synced.
     */
    private void onTeamClicked(int position) {
        try {
            Franchise teamClicked = teams.get(position);
            if (teamClicked != null) {
                if (getApp().getFavoriteTeamIds().contains(teamClicked.getId())) {
                    getApp().removeFavoriteTeam(teamClicked.getId());
                    adapter.getSelectedIds().remove(teamClicked.getId());
                } else {
                    IService service = getService();
                    if (service == null) {
                        return;
                    }

                    AlertSettings settings = service.getAlertSettings(teamClicked.getLeagueId());
                    AlertPreferences preferences = AlertPreferences.fromSettings2(teamClicked.getId(), settings);
                    getApp().saveTeamAlerts(preferences);
                    service.addFavorite(teamClicked);
                    adapter.getSelectedIds().add(teamClicked.getId());
                    if (!getApp().getFavoriteLeagueIds().contains(teamClicked.getLeagueId())) {
                        AbstractSettings.syncAlerts(teamClicked, getService(), getApp());
                    }
                }
                adapter.notifyDataSetChanged();
                getApp().savePreferences();
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t );
        }
    }

    /**
     * With no merged teams at all, the page hands off to sport selection and finishes. Otherwise
     * the list is replaced and the empty or focus state is refreshed before the adapter is
     * notified.
     */
    public synchronized void showTeams(LeagueSelection channel) {
        if (noSocialId && loaded) {
            List<Franchise> champions = mergeTeams();
            if (champions.size() == 0) {
                startSettingsSportsSelect();
                finish();
            } else {
                replaceTeams(champions);

                onPositionChanged(channel.count);

                adapter.notifyDataSetChanged();

                if (getApp().isTvMode()) {
                    TeamListHelper.updateListLayout(this, teamList);
                }
            }
        }
    }

    private void startSettingsSportsSelect() {
        final Intent intent = new Intent(this, SettingsSportsSelectActivity.class);
        // The ONBOARDING flag tells the sports select screen it is opened from within onboarding.
        intent.putExtra("ONBOARDING", true);
        startActivity(intent);
    }
}
