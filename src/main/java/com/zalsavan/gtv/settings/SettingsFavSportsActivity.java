/*
 * Lists the user's favorites in one ListView. Favorite leagues and league groups come first,
 * sorted together under a "My Sports" header, followed by favorite teams, sorted separately under
 * a "My Teams" header. rebuildList reads everything from the service, builds a new list, swaps it
 * into the shared items list and notifies the adapter. doRefresh runs the rebuild on resume and
 * when content is ready, and skips it while there is no service. Static helpers let outside
 * listener classes reach the views and listeners and call private actions such as opening an
 * item's detail screen or the removal confirmations.
 */
package com.zalsavan.gtv.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import unnamed.AlertPreference;
import unnamed.AlertPreferences;
import unnamed.FavSportsAdapter;
import unnamed.FavSportsClickListener;
import unnamed.FavSportsItem;
import unnamed.FavSportsKeyListener;
import unnamed.FavSportsLongClickListener;
import unnamed.FavSportsRefreshListener;
import unnamed.Franchise;
import unnamed.League;
import unnamed.LeagueListing;
import unnamed.LayoutResources;
import unnamed.FavoriteTeamsLoadTask;
import unnamed.StringResources;
import unnamed.ViewIdResources;
import unnamed.ViewIds;

public class SettingsFavSportsActivity extends AbstractSettings {

  /**
   * Set only once the list has actually taken focus, so later rebuilds stop requesting it.
   */
  private boolean focusRequested5;
  private TextView noSportsText;
  private ListView favSportsList;
  /**
   * getItems hands out this same instance, and rebuildList replaces its contents in place instead
   * of assigning a new list, so that reference stays current.
   */
  private final List<FavSportsItem> items = new ArrayList<FavSportsItem>();
  private FavSportsAdapter adapter;
  /**
   * These hold click, long-click and key listener instances built in doCreate. They are not
   * attached to any view here and are exposed only through the static getters.
   */
  private FavSportsClickListener sportsAdapter;
  private FavSportsLongClickListener teamsAdapter;
  private FavSportsKeyListener playersAdapter;

  public static List<FavSportsItem> getItems(SettingsFavSportsActivity activity) {
    return activity.items;
  }

  public static FavSportsAdapter getAdapter(SettingsFavSportsActivity activity) {
    return activity.adapter;
  }

  public static ListView getListView(SettingsFavSportsActivity activity) {
    return activity.favSportsList;
  }

  public static FavSportsClickListener getSportsAdapter(SettingsFavSportsActivity activity) {
    return activity.sportsAdapter;
  }

  public static FavSportsLongClickListener getTeamsAdapter(SettingsFavSportsActivity activity) {
    return activity.teamsAdapter;
  }

  public static FavSportsKeyListener getPlayersAdapter(SettingsFavSportsActivity activity) {
    return activity.playersAdapter;
  }

  public static void openItemDetail(SettingsFavSportsActivity activity, int pos) {
    activity.startDetailScreen(pos);
  }

  public static void addFavorites(SettingsFavSportsActivity activity) {
    activity.launchSportsSelect();
  }

  public static void bindItemListener(SettingsFavSportsActivity activity, int teamId, AdapterView.OnItemClickListener listener) {
    activity.confirmRemoveFavorite(teamId, listener);
  }

  public static void bindSportItem(SettingsFavSportsActivity activity, int id, boolean isLeagueGroup, String name, AdapterView.OnItemClickListener listener) {
    activity.confirmRemoveFavoriteNamed(id, isLeagueGroup, name, listener);
  }

  /**
   * Routes to the same named removal confirmation, with the same arguments, as bindSportItem.
   */
  public static void bindTeamItem(SettingsFavSportsActivity activity, int id, boolean isLeagueGroup, String name, AdapterView.OnItemClickListener listener) {
    activity.confirmRemoveFavoriteNamed(id, isLeagueGroup, name, listener);
  }

  public SettingsFavSportsActivity() {
    super("My Favorites");
  }

  @Override
  public void doCreate(Bundle savedInstanceState) {
    setContentView(LayoutResources.settings_fav_sports_layout);
    noSportsText = (TextView) findViewById(ViewIds.no_sports_text);

    favSportsList = (ListView) findViewById(ViewIds.fav_sports_list);
    // Lets focusable views inside the rows receive focus instead of only the whole row.
    favSportsList.setItemsCanFocus(true);

    addFooter(favSportsList);
    adapter = new FavSportsAdapter(this, this);
    favSportsList.setAdapter(adapter);

    Button addFavButton = (Button) findViewById(ViewIds.add_fav);
    addFavButton.setOnClickListener(new FavSportsRefreshListener(this));
    expandWidthByDevice(addFavButton);

    sportsAdapter = new FavSportsClickListener(this, null);
    teamsAdapter = new FavSportsLongClickListener(this, null);
    playersAdapter = new FavSportsKeyListener(this, null);

    // The hint appears only when the launching intent carries the "showPleaseSetFavorites" extra;
    // the extra's value is never read.
    if (getIntent() != null && getIntent().hasExtra("showPleaseSetFavorites")) {
      showFavoritesHint();
    }

  }

  @Override
  public void onContentReady() {
    // Rebuilds from whatever the service holds now, then starts the background team load.
    doRefresh();
    new FavoriteTeamsLoadTask(this).execute();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(ViewIdResources.add_fav, menu);
    return (true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    // Only the add-favorite option is handled here; every other item goes to the superclass.
    if (ViewIds.add_fav_option == item.getItemId()) {
      launchSportsSelect();
      result = true;
    } else {
      result = super.onOptionsItemSelected(item);
    }
    return result;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebuilds on every return to the screen, so changes made on other screens show up.
    doRefresh();
    getApp().trackPage("/prefs/my_sports_teams");
  }

  @Override
  public void doRefresh() {
    // Any throwable is logged and not rethrown, so a failed rebuild leaves the previously shown
    // list in place.
    try {
      if (getService() != null) {
        rebuildList();
      }

    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "cannot handle: ", e);
    }
  }

  /**
   * Synchronized on the activity, so two rebuilds cannot interleave their clear and addAll on the
   * shared list. All work happens on a local list first, so the shared one changes only at the
   * end.
   */
  private synchronized void rebuildList() {

    try {
      boolean showPlayers = false;
      boolean first = true;
      IService service = getService();
      if (service == null) {
        return;
      }

      Set<Integer> favoriteSports = getApp().getFavoriteLeagueIds();
      List<League> sports = new ArrayList<League>();
      // Ids that the service cannot resolve to a league are silently skipped.
      for (int sportId : favoriteSports) {
        League sport = service.getTeamByIndex(sportId);
        if (sport != null) {
          sports.add(sport);
        }
      }

      ArrayList<FavSportsItem> items = new ArrayList<FavSportsItem>();
      for (League sport : sports) {
        AlertPreference sportsettings = getApp().getLeagueAlertSettings(sport.getId());
        // A missing alert preference counts as excitement off.
        boolean excitement = sportsettings != null ? sportsettings.getExcitementEnabled() : false;

        FavSportsItem item = new FavSportsItem(this, null, excitement, sport);

        // EXCEPTIONS TO THE RULE!

        if (sport.isNcaa()) {
          // NCAA leagues and the league whose short name is "ATP" get a fixed subtitle in place of
          // the item's own.
          item.subtitle = getString(StringResources.all_major_conferences);
        }

        if ("ATP".equals(sport.getShortName())) {
          item.subtitle = "All ATP";
        }

        items.add(item);
      }

      Set<Integer> favoriteLeagues = getApp().getFavoriteLeagueGroupIds();
      List<LeagueListing> leagues = new ArrayList<LeagueListing>();
      // League groups are resolved the same way, and unknown ids are dropped.
      for (Integer leagueId : favoriteLeagues) {
        LeagueListing league = service.getLeagueGroup(leagueId.intValue());

        if (league != null) {
          leagues.add(league);
        }
      }

      for (LeagueListing league : leagues) {

        AlertPreference pref = getApp().getLeagueGroupAlertSettings(league.getIndex());
        boolean excitement = pref != null ? pref.getExcitementEnabled() : false;
        items.add(new FavSportsItem(this, null, excitement, league));
      }

      // pick consistent sort order for these
      Collections.sort(items);

      // label the title of the first
      if (items.size() > 0) {
        // After sorting, only the first item carries the separator, so the "My Sports" header
        // appears once at the top.
        items.get(0).separator = "My Sports";
      }

      // TEAMS ---
      Map<Integer, Franchise> teams = service.getFavoriteEntries();
      List<Franchise> actualTeams = new ArrayList<Franchise>();
      // The loop walks the map's keys but fetches each team again through getFavoriteEntry. A team
      // that comes back null, or whose league cannot be found, is not shown.
      Set<Integer> teamIds = teams.keySet();
      for (Integer teamId : teamIds) {
        Franchise team = service.getFavoriteEntry(teamId);
        if (team == null) {
          continue;
        }

        League _sport = service.getTeamByIndex(team.getLeagueId());
        if (_sport == null) {
          getLogger().warning("cannot find league for team: " + team.getName());
          continue;
        }

        // A single team in a sport with players is enough to extend the header to "My Teams and
        // Players".
        if (_sport.getSport().hasPlayers()) {
          showPlayers = true;
        }
        actualTeams.add(team);

      }

      // Teams are sorted on their own and appended after the sorted sports, so teams always follow
      // sports in the list.
      Collections.sort(actualTeams);

      for (Franchise team : actualTeams) {
        AlertPreferences pref = getApp().getTeamAlertSettings(team.getId());
        // Teams with no alert preferences are left out of the list entirely.
        if (pref == null) {
          continue;
        }

        String title = null;
        // The header goes on the first team actually added. For example, if the first sorted team
        // has no preferences, the second team gets the title.
        if (first) {
          first = false;
          title = "My Teams";

          if (showPlayers) {
            title += " and Players";
          }
        }

        // For teams, the toggle reflects whether any alert is on, not the excitement flag used for
        // sports.
        boolean alertOn = pref.hasAnyAlert();
        FavSportsItem item = new FavSportsItem(this, title, alertOn, team);
        items.add(item);

      }

      // When the list is empty, the list view is made INVISIBLE, so it keeps its layout space, and
      // the empty-state text is shown.
      if (items.size() == 0) {
        noSportsText.setVisibility(TextView.VISIBLE);
        favSportsList.setVisibility(View.INVISIBLE);
      } else {
        noSportsText.setVisibility(TextView.GONE);
        favSportsList.setVisibility(View.VISIBLE);
      }

      // single adapter
      this.items.clear();
      this.items.addAll(items);
      adapter.notifyDataSetChanged();

      // getChildCount counts rows already laid out, so focus is requested only once rows exist.
      // Because the flag comes from hasFocus, a request that fails is tried again on a later
      // rebuild.
      if (!focusRequested5 && favSportsList.getChildCount() > 0) {
        favSportsList.requestFocus();
        focusRequested5 = favSportsList.hasFocus();
        getLogger().info("requested focus, hasFocused: " + focusRequested5);
      }

    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "problem: ", e);
    }
  }

  private void startDetailScreen(int pos) {

    try {

      IService service = getService();
      if (service == null) {
        return;
      }

      // pos indexes the shared items list; an out-of-range position throws and is caught below.
      FavSportsItem item = items.get(pos);
      if (item == null) {
        return;
      }

      Intent i = null;
      // Items flagged isSport are looked up as league groups, and items flagged isLeague as
      // leagues. Both open the league detail screen, with is_league_group set from isSport and
      // sortOrder passed as the id.
      if (item.isSport) {
        LeagueListing league = service.getLeagueGroup(item.sortOrder);
        String fullName = league.getSortKey();
        i = new Intent(getActivityContext(), SettingsLeagueDetailActivity.class);
        i.putExtra("is_league_group", item.isSport);
        i.putExtra("league_id", item.sortOrder);
        i.putExtra("full_name", fullName);
      } else if (item.isLeague) {
        League league = service.getTeamByIndex(item.sortOrder);
        String fullName = league.getName();
        i = new Intent(getActivityContext(), SettingsLeagueDetailActivity.class);

        i.putExtra("is_league_group", item.isSport);
        i.putExtra("league_id", item.sortOrder);
        i.putExtra("full_name", fullName);
      } else if (item.isTeam) {
        i = new Intent(getActivityContext(), SettingsTeamDetailActivity.class);
        i.putExtra("team_id", item.sortOrder);
      } else {
        getLogger().severe("cannot determine item type");
      }
      // When no type flag matches, nothing is started.
      if (i != null) {
        startActivity(i);
      }
    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }

  @Override
  protected String getSettingsTitle() {
    return "#006";
  }

}
