/*
 * Onboarding page that lists leagues, with the leagues of favorite teams first and then
 * recommended leagues taken from the social prefs JSON passed by the teams page. Once content is
 * ready, a favorite teams load task is started and the recommended leagues are parsed;
 * refreshLeagues then rebuilds the shared list, and it runs again on every doRefresh. Tapping a
 * row toggles that league as a favorite and saves its alert preferences. The static accessors
 * expose the private sets, list and adapter to the listener classes.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.AlertSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CrashHandler;
import unnamed.Franchise;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.LeagueListAdapter;
import unnamed.League;
import unnamed.AlertPreference;
import unnamed.OnboardPage7ClickListener;
import unnamed.OnboardPage7ItemClickListener;
import unnamed.FavoriteTeamsLoadTask;
import unnamed.TeamListHelper;

public class OnboardPage7LeaguesActivity extends AbstractOnboard {

    /**
     * A TreeSet, so ordering and duplicate checks use League's own comparison; it persists across
     * refreshes.
     */
    private final Set<League> recommendedLeagues = new TreeSet<League>();
    /**
     * Rebuilt from the favorite teams' leagues on each refresh.
     */
    private final Set<League> selectedLeagues = new TreeSet<League>();
    /**
     * Backs the adapter and is refilled in place: selected leagues first, then recommended ones
     * not already selected.
     */
    private final List<League> leagues = new ArrayList<League>();
    private ListView leagueList;
    private LeagueListAdapter adapter;

    public static void goToPage8(OnboardPage7LeaguesActivity activity) {
        activity.startPage8Activity();
    }

    public static void toggleLeague(OnboardPage7LeaguesActivity activity, int position) {
        activity.onLeagueClicked(position);
    }

    public static List<League> getLeagues(OnboardPage7LeaguesActivity activity) {
        return activity.leagues;
    }

    public static Set<League> getSelectedLeagues(OnboardPage7LeaguesActivity activity) {
        return activity.selectedLeagues;
    }

    public static Set<League> getRecommendedLeagues(OnboardPage7LeaguesActivity activity) {
        return activity.recommendedLeagues;
    }

    public static ListView getLeagueList(OnboardPage7LeaguesActivity activity) {
        return activity.leagueList;
    }

    public static LeagueListAdapter getAdapter(OnboardPage7LeaguesActivity activity) {
        return activity.adapter;
    }


    @Override
    public void doCreate(Bundle savedInstanceState) {
        try {

            setContentView(LayoutResources.onboard_page_7);

        } catch (Throwable t) {
            if (CrashHandler.isOutOfMemory(t)) {
                handleOutOfMemory(t);
            } else {
                showMessage("Problem Showing Splash Screen", "Please quit all apps and try again later.");
                getLogger().log(Level.SEVERE,"problem displaying splash screen; caught and warned: ", t);
            }
            return;
        }

        View nextContainer = findViewById( ViewIds.next_container);
        nextContainer.setVisibility(View.VISIBLE);
        nextContainer.setOnClickListener( new OnboardPage7ClickListener( this));

        leagueList = (ListView)findViewById(ViewIds.team_list);
        adapter = new LeagueListAdapter(this, this, leagues);
        leagueList.setAdapter(adapter);
        leagueList.setOnItemClickListener(new OnboardPage7ItemClickListener(this));
    }

    @Override
    public void doRefresh() {
        super.doRefresh();
        refreshLeagues();
    }

    private void startPage8Activity() {
        try {
            Intent intent = new Intent(getActivityContext(), OnboardPage8Activity.class);
            startActivity(intent);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t );
        }
    }

    /**
     * Reads {"recommended_prefs":{"leagues":[{"id":...},...]}} from the intent extra. JSON null
     * entries are skipped, and a league is kept only with a positive id and a non-empty name,
     * after which its alert preferences are saved. The list is refreshed even when the extra is
     * missing. A parse error is logged, and leagues added before the error stay in the set.
     */
    private void loadRecommendedLeagues(IService service) {
        if (service != null) {
            try {
                String socialPrefsJson = getIntent().getStringExtra("SOCIAL_PREFS_JSON");

                if( socialPrefsJson != null ) {
                    JSONObject jo = new JSONObject(socialPrefsJson);
                    JSONArray leagues = jo.getJSONObject("recommended_prefs").getJSONArray("leagues");
                    for (int i = 0; i < leagues.length(); i++) {
                        // With org.json, a JSON null entry is JSONObject.NULL, whose equals(null)
                        // is true, so such entries are skipped.
                        if (!leagues.get(i).equals(null)) {
                            JSONObject teamItem = leagues.getJSONObject(i);
                            int id = teamItem.getInt("id");

                            League league = service.getTeamByIndex(id);

                            if( league != null ) {
                                if (league.getId() > 0 && league.getName().length() != 0 && league.getId() > 0) {
                                    recommendedLeagues.add(league);
                                    applyLeagueSettings(service, league);
                                } else {
                                    getLogger().severe("cannot get required team info: " + league.getJson().toString());
                                }
                            }
                        }
                    }
                }
                refreshLeagues();

            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "problem: ", t );
            }
        }
    }

    /**
     * Derives the league's alert preferences from the service's settings for that league id and
     * saves them in the app; nothing happens without a service.
     */
    private void applyLeagueSettings(IService service, League league) {
        if (service != null) {
            AlertSettings leagueSettings = service.getAlertSettings(league.getId());

            AlertPreference preferences = AlertPreference.fromSettings(league.getId(), leagueSettings);

            getApp().saveLeagueAlerts(preferences);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            adapter.setSelectedIds(getApp().getFavoriteLeagueIds());
            adapter.notifyDataSetChanged();
        } catch (Throwable t) {
            getLogger().log( Level.SEVERE, "cannot handle: ", t );
        }
    }

    @Override
    public void onContentReady() {
        try {

            if (isDestroyed()) {
                unbindZalsavanService();
                return;
            }

            // The load task is started before the recommended leagues are read, and refreshLeagues
            // runs right after in the same call.
            new FavoriteTeamsLoadTask(this).execute();
            loadRecommendedLeagues(getService());

        }catch (Throwable t) {
            getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }

    /**
     * Unlike the teams page, removing a favorite does not need the service, but adding one does;
     * with no service, a tap only returns.
     */
    private void onLeagueClicked(int position){
        try {
            League leagueClicked = leagues.get(position);

            if (leagueClicked != null) {
                if (getApp().getFavoriteLeagueIds().contains(leagueClicked.getId())) {
                    getApp().removeFavoriteLeague(leagueClicked.getId());

                    adapter.getSelectedIds().remove(leagueClicked.getId());
                } else {
                    IService service = getService();
                    if( service == null ) {
                        return;
                    }

                    applyLeagueSettings(service, leagueClicked);

                    // When the league has any games, every followed id is unfollowed.
                    int size = service.getGamesMap(leagueClicked.getId()).size();
                    if (size > 0) {
                        for (Integer id : getApp().getFollowedIds()) {
                            getApp().unfollow(id.intValue());
                        }
                    }

                    adapter.getSelectedIds().add(leagueClicked.getId());
                }
                adapter.notifyDataSetChanged();
                getApp().savePreferences();
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t );
        }
    }

    /**
     * For each favorite team id, the team's league is located in the service's favorite teams
     * list, added to the chosen leagues, and has its alert settings saved. For example, selected
     * {L1} and recommended {L1,L2} give the list [L1,L2], and L1 appears only once. Without a
     * service, nothing changes.
     */
    private void refreshLeagues() {
        IService service = getService();
        if( service != null ) {
            List<League> teamsList = service.getFavoriteTeamsList();
            TreeSet<Integer> favs = getApp().getFavoriteTeamIds();

            List<League> chosenLeagues = new ArrayList<League>();

            for( Integer teamId : favs ) {
                Franchise team = service.getFavoriteEntry(teamId);
                if( team != null ) {
                    League league = team.findLeague(teamsList);
                    chosenLeagues.add(league);

                    // findLeague's result is added and passed on without a null check.
                    applyLeagueSettings(service, league);
                }
            }

            adapter.setSelectedIds( getApp().getFavoriteLeagueIds());

            selectedLeagues.clear();
            selectedLeagues.addAll(chosenLeagues);

            //  Force sorting, chosen ones up top, the rest below.
            TreeSet<League> selectedSorted = new TreeSet<League>(selectedLeagues);
            TreeSet<League> recommendedSorted = new TreeSet<League>(recommendedLeagues);
            recommendedSorted.removeAll(selectedSorted);

            leagues.clear();
            leagues.addAll(selectedSorted);
            leagues.addAll(recommendedSorted);

            adapter.notifyDataSetChanged();

            if( getApp().isTvMode() ) {
                TeamListHelper.updateListLayout(this, leagueList);
            }
        }
    }

}
