/*
 * Builds and shows the profile screen's list of setting rows and sends each row click to the
 * matching screen or dialog; each row is a SettingItem whose title and subtitle come from app,
 * service and server state. doCreate reads the favorite team ids and wires the ListView to a
 * SettingsListAdapter. onResume then calls doRefresh, which recomputes the sports and location
 * summaries and calls rebuildList to refill settingItems and notify the adapter. The public static
 * methods give outside classes access to the private list, click handler and summary fields.
 * dispatchKeyEvent keeps keyHeld current so the About row can open a server picker instead of the
 * about screen.
 */
package com.zalsavan.gtv.settings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.sports.AbstractTabActivity;
import com.zalsavan.gtv.data.Locations;
import com.zalsavan.gtv.settings.loc.SettingsEditLocationActivity;
import com.zalsavan.gtv.settings.loc.SettingsLocationsActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import unnamed.BaseTabFragment;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.FantasyTeamRef;
import unnamed.FantasyStatus;
import unnamed.League;
import unnamed.LeagueListing;
import unnamed.TvSubscription;
import unnamed.Franchise;
import unnamed.SettingsRefreshTask;
import unnamed.ServerChoiceClickListener;
import unnamed.SettingItemClickListener;
import unnamed.ListFocusChangeListener;
import unnamed.SettingItem;
import unnamed.SettingsListAdapter;
import unnamed.SettingViewHolder;
import unnamed.ServerUpdateTask;
import unnamed.FavoriteTeamsLoadTask;

public class SettingsActivity
  extends AbstractTabActivity
{
  // Set while one of the special keys is held; choosing "About" then opens the server picker.
  private boolean keyHeld;
  /**
   * Favorite team ids seen at the last doCreate or doRefresh; doRefresh compares the app's current
   * ids with this set to decide whether buildSportsSummary may start a ServerUpdateTask.
   */
  private TreeSet<Integer> selectedIds;
  private SettingsListAdapter settingsAdapter;
  /**
   * Rows behind settingsAdapter, in display order; rebuildList clears and refills this one list,
   * and getSettingItems hands out the list itself.
   */
  private final List<SettingItem> settingItems = new ArrayList();
  /**
   * Latest buildLocationSummary result, or whatever setLocationSummary stored.
   */
  private String locationSummary;
  /**
   * Set from buildSportsSummary or setSportsSummary; getSportsSubtitle appends it after the league
   * and alert names when there is room.
   */
  private String sportsSummary;
  
  public static List<SettingItem> getSettingItems(SettingsActivity activity)
  {
    return activity.settingItems;
  }
  
  public static void onSettingClicked(SettingsActivity activity, View v)
  {
    activity.handleSettingClick(v);
  }
  
  public static void refreshSettings(SettingsActivity activity)
  {
    activity.rebuildList();
  }
  
  /**
   * Computes the summary without storing it; a caller that wants it kept passes the result to
   * setSportsSummary.
   */
  public static String getSportsSummary(SettingsActivity activity, boolean pushTeams)
  {
    return activity.buildSportsSummary(pushTeams);
  }
  
  /**
   * Returns its argument, so a caller can store and use the value in one expression.
   */
  public static String setSportsSummary(SettingsActivity activity, String summary)
  {
    activity.sportsSummary = summary;
    return summary;
  }
  
  public static String getLocationSummary(SettingsActivity activity, boolean pushGames)
  {
    return activity.buildLocationSummary(pushGames);
  }
  
  public static String setLocationSummary(SettingsActivity activity, String summary)
  {
    activity.locationSummary = summary;
    return summary;
  }
  
  public SettingsActivity()
  {
    super("Profile");
  }
  
  /**
   * The order of the adds is the on-screen row order. Both this method and buildSportsSummary are
   * synchronized on the activity, so the two never run at once. settingsAdapter is created only in
   * setupList, so calling this before doCreate throws a NullPointerException.
   */
  private synchronized void rebuildList()
  {
    this.settingItems.clear();
    this.settingItems.add(new SettingItem(SettingsActivity.SETTING_TYPE.SETTING_ACCOUNT, getAccountTitle(), getAccountSubtitle(), DrawableIds.profile_account));
    this.settingItems.add(new SettingItem(SettingsActivity.SETTING_TYPE.SETTING_SPORTS, getSportsTitle(), getSportsSubtitle(), DrawableIds.profile_favorites));
    this.settingItems.add(new SettingItem(SettingsActivity.SETTING_TYPE.SETTING_FRIENDS, getFriendsTitle(), "", DrawableIds.profile_friends));
    // The alerts row is left out only on TV-mode devices that do not support alerts.
    if ((!getApp().isTvMode()) || (getApp().supportsAlerts())) {
      this.settingItems.add(new SettingItem(SettingsActivity.SETTING_TYPE.SETTING_ALERTS, getAlertsTitle(), "", DrawableIds.profile_alerts));
    }
    this.settingItems.add(new SettingItem(SettingsActivity.SETTING_TYPE.SETTING_LOCATIONS, getLocationsTitle(), getLocationSubtitle(), DrawableIds.profile_tv));
    this.settingItems.add(new SettingItem(SettingsActivity.SETTING_TYPE.SETTING_DISPLAY_SCORES, "Scores and Teasers", "", DrawableIds.profile_score));
    this.settingItems.add(new SettingItem(SettingsActivity.SETTING_TYPE.SETTING_FEEDBACK, "Feedback", "", DrawableIds.profile_feedback));
    this.settingItems.add(new SettingItem(SettingsActivity.SETTING_TYPE.SETTING_ABOUT, "About", getAboutSubtitle(), DrawableIds.profile_about));
    this.settingsAdapter.notifyDataSetChanged();
  }
  
  private String getAccountSubtitle()
  {
    String result;
    if (getApp().isLoggedIn()) {
      result = getApp().getAccountName();
    } else {
      result = "This is optional, but lets you do more cool stuff";
    }
    return result;
  }
  
  private String getAccountTitle()
  {
    String result;
    if (getApp().isLoggedIn()) {
      result = "Account Info";
    } else {
      result = "Register or Sign in";
    }
    return result;
  }
  
  private String getAlertsTitle()
  {
    return "Customize Your Alerts";
  }
  
  private String getFriendsTitle()
  {
    return "Find Friends";
  }
  
  private String getSportsTitle()
  {
    if (getApp().hasFavorites()) {
      return "Favorite Sports & Teams";
    }
    return "Pick Favorite Sports & Teams";
  }
  
  private String getAboutSubtitle()
  {
    String result;
    // For any server other than production, the subtitle shows the enum name without its
    // "SERVER_TYPE_" prefix; for example, a constant named SERVER_TYPE_STAGE would give " (server
    // -> STAGE)".
    if (ServerChoice.currentServer != ServerChoice.SERVER_TYPE_PROD) {
      result = " (server -> " + ServerChoice.currentServer.name().substring("SERVER_TYPE_".length()) + ")";
    } else {
      result = "";
    }
    return result;
  }
  
  /**
   * Turns the favorite team ids into a sorted, comma-separated list of short names, cut off with
   * "..." once it passes getSummaryMaxLength. An id with no service entry may start a server
   * update. With no service the result is empty and no task starts.
   */
  private synchronized String buildSportsSummary(boolean pushTeams)
  {
    boolean pushedTeams = false;
    
    IService svc = getService();
    String result;
    if (svc == null)
    {
      result = "";
    }
    else
    {
      StringBuilder classNames = new StringBuilder();
      Set<String> seenNames = new TreeSet();
      
      List<League> leagues = svc.getFavoriteTeamsList();
      
      // Iterates a fresh copy of the ids in ascending order, so changes to the selectedIds set
      // during the loop do not disturb it.
      Set<Integer> teams = new TreeSet(this.selectedIds);
      for (Integer teamId : teams)
      {
        Franchise entry = svc.getFavoriteEntry(teamId);
        if (entry == null)
        {
          // An id with no Franchise entry starts a ServerUpdateTask only while the service is
          // syncing and pushTeams is true. pushedTeams limits this to one task per call, however
          // many ids are missing.
          if ((svc.isSyncing()) && (!pushedTeams) && (pushTeams))
          {
            new ServerUpdateTask(this, null).execute();
            pushedTeams = true;
          }
        }
        else
        {
          League league = entry.findLeague(leagues);
          // Only a team whose league is found among the favorite leagues and has a display order
          // adds a name. The TreeSet sorts the names and drops duplicates, so two teams with the
          // same short name show once.
          if ((league != null) && (league.hasDisplayOrder()))
          {
            String classname = entry.getDisplayShortName(svc);
            seenNames.add(classname);
          }
        }
      }
      for (String seenName : seenNames)
      {
        classNames.append(seenName);
        classNames.append(", ");
        // Once the text passes the limit, the just-added ", " is replaced by "...  " and the loop
        // stops; the trim below then removes the two spaces. For example, "A, B, " over the limit
        // becomes "A, B...  " and finally "A, B...".
        if (classNames.length() > getSummaryMaxLength())
        {
          classNames.setLength(classNames.length() - 2);
          classNames.append("...  ");
          break;
        }
      }
      // Removes the trailing ", " left by the loop, or the two spaces after "..."; an empty
      // builder stays empty.
      if (classNames.length() > 0) {
        classNames.setLength(classNames.length() - 2);
      }
      result = classNames.toString();
    }
    return result;
  }
  
  /**
   * Joins, in the order of the app's fantasy statuses, the names of the game entries found for
   * each status's flags, separated by ", ". A status with no entry is skipped. If any was skipped
   * and pushGames is true, refreshFantasyTeams is called once after the loop. Names are neither
   * deduplicated nor limited in length here.
   */
  private String buildLocationSummary(boolean pushGames)
  {
    String result;
    
    IService svc = getService();
    if (svc == null)
    {
      result = "";
    }
    else
    {
      StringBuilder teamNames = new StringBuilder();
      
      boolean noListings = false;
      List<FantasyStatus> favs = getApp().getFantasyStatuses();
      for (FantasyStatus raw : favs)
      {
        FantasyTeamRef entry = svc.getGameEntry(raw.getFlags());
        if (entry != null)
        {
          teamNames.append(entry.getName());
          teamNames.append(", ");
        }
        else
        {
          noListings = true;
        }
      }
      if (teamNames.length() > 0) {
        teamNames.setLength(teamNames.length() - 2);
      }
      if ((noListings) && (pushGames)) {
        getApp().refreshFantasyTeams();
      }
      result = teamNames.toString();
    }
    return result;
  }
  
  /**
   * Sports-row subtitle: a sorted set of the non-empty league short names from getAllTeams plus
   * alert names, where an alert falls back to its sort key when it has no display name;
   * sportsSummary is appended when there is room. Any Throwable is logged and gives "".
   */
  private String getSportsSubtitle()
  {
    String allNames = "";
    try
    {
      IService svc = getService();
      if (svc != null) {
        List<League> teams = svc.getAllTeams();
        List<LeagueListing> alerts = svc.getAlerts();
        
        StringBuilder classNames = new StringBuilder();
        TreeSet<String> seenNames = new TreeSet();
        if (!teams.isEmpty()) {
          for (League team : teams)
          {
            String classname = team.getShortName();
            if ((classname != null) && (classname.length() != 0)) {
              seenNames.add(classname);
            }
          }
        }
        if (!alerts.isEmpty()) {
          for (LeagueListing alert : alerts)
          {
            String classname = alert.getDisplayName();
            if ((classname == null) || (classname.length() == 0)) {
              classname = alert.getSortKey();
            }
            if ((classname != null) && (classname.length() != 0)) {
              seenNames.add(classname);
            }
          }
        }
        for (String seenName : seenNames)
        {
          classNames.append(seenName);
          classNames.append(", ");
          // Unlike buildSportsSummary, stopping here adds no "..." and keeps the trailing ", ".
          if (classNames.length() > getSummaryMaxLength()) {
            break;
          }
        }
        // The trailing ", " stays only when a non-empty summary will follow, where it serves as
        // the separator. For example, names "NBA, NFL, " under the limit with summary "Lakers"
        // give "NBA, NFL, Lakers"; with an empty or null summary, or over the limit, they give
        // "NBA, NFL".
        boolean withSummary = (classNames.length() < getSummaryMaxLength()) && (this.sportsSummary != null);
        if ((classNames.length() > 0) && ((!withSummary) || (this.sportsSummary.length() == 0))) {
          classNames.setLength(classNames.length() - 2);
        }
        if (withSummary) {
          classNames.append(this.sportsSummary);
        }
        allNames = classNames.toString();
      }
      return allNames;
    }
    catch (Throwable t)
    {
      getLogger().log(Level.SEVERE, "problem: ", t);
    }
    return "";
  }
  
  private int getSummaryMaxLength()
  {
    // Character limit for the summaries: 1000 in the wide layout, 100 otherwise.
    return getApp().isWideLayout(this) ? 1000 : 100;
  }
  
  private String getLocationsTitle()
  {
    String title;
    if (getApp().getLocations().isEmpty()) {
      title = "Set Your TV Info";
    } else {
      title = "TV Info";
    }
    return title;
  }
  
  private String getLocationSubtitle()
  {
    String result;
    
    Locations locs = getApp().getLocations();
    TvSubscription loc = locs.getCurrentLocation();
    // With no current location the subtitle is empty.
    if (loc == null) {
      result = "";
    } else {
      result = loc.getDisplayLabel();
    }
    return result;
  }
  
  @Override
  public void onResume()
  {
    // Throwables are caught so a failed refresh is logged instead of escaping onResume; if
    // anything before trackPage throws, trackPage is skipped.
    try
    {
      super.onResume();
      
      doRefresh();
      
      getApp().trackPage("/prefs");
    }
    catch (Throwable t)
    {
      getLogger().log(Level.SEVERE, "cannot handle: ", t);
    }
  }
  
  @Override
  public void doCreate(Bundle savedInstanceState)
  {
    setContentView(LayoutResources.settings_activity);
    
    // These ids are the baseline the first doRefresh compares against, so a push happens on resume
    // only if favorites changed after creation. setupList must run before any rebuildList because
    // it creates settingsAdapter.
    this.selectedIds = getApp().getFavoriteTeamIds();
    
    setupList();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    // 285 is the request code used when the locations row starts SettingsEditLocationActivity. The
    // list is rebuilt whatever the result code, so the TV info title and subtitle show any change.
    case 285: 
      try
      {
        rebuildList();
      }
      catch (Throwable t)
      {
        getLogger().log(Level.SEVERE, "cannot handle: ", t);
      }
      break;
    // Launches fantasy competitions whatever the result code; a failure is logged.
    case 3300: 
      getLogger().info("got login to permit fantasy");
      try
      {
        launchFantasyCompetitions();
      }
      catch (Throwable t)
      {
        getLogger().log(Level.SEVERE, "cannot handle: ", t);
      }
      break;
    default: 
      super.onActivityResult(requestCode, resultCode, data);
      break;
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // Only the wide layout gets the superclass menu; elsewhere true is returned without calling
    // super, so no superclass items are added.
    return getApp().isWideLayout(this) ? super.onCreateOptionsMenu(menu) : true;
  }
  
  @Override
  public void doRefresh()
  {
    TreeSet<Integer> currentSelected = getApp().getFavoriteTeamIds();
    // Set equality compares contents, so a new set holding the same ids starts no push; either way
    // the new set becomes the baseline.
    boolean pushTeams = !currentSelected.equals(this.selectedIds);
    this.selectedIds = currentSelected;
    
    // The summaries are stored before rebuildList because getSportsSubtitle reads sportsSummary
    // while the rows are built.
    this.sportsSummary = buildSportsSummary(pushTeams);
    this.locationSummary = buildLocationSummary(false);
    
    rebuildList();
    
    refreshSidebar();
  }
  
  @Override
  public void refreshData()
  {
    try
    {
      // Starts the favorite-teams load, recomputes both summaries with pushing off, and rebuilds
      // the list from the data held now. It then starts SettingsRefreshTask. Any Throwable is
      // logged.
      new FavoriteTeamsLoadTask(this).execute();
      
      this.sportsSummary = buildSportsSummary(false);
      this.locationSummary = buildLocationSummary(false);
      rebuildList();
      
      new SettingsRefreshTask(this).execute();
    }
    catch (Throwable t)
    {
      getLogger().log(Level.SEVERE, "problem: ", t);
    }
  }
  
  private void handleSettingClick(View v)
  {
    try
    {
      // Each row view carries a SettingViewHolder tag, and its item's type picks the action; a
      // failure such as a missing tag is caught and logged.
      SettingViewHolder holder = (SettingViewHolder)v.getTag();
      SettingItem item = holder.item;
      switch (item.type)
      {
      case SETTING_DISPLAY_SCORES: 
        // The scores row toggles its checkbox here only in TV mode; elsewhere the click does
        // nothing in this method.
        if (getApp().isTvMode()) {
          holder.checkbox.toggle();
        }
        break;
      case SETTING_SPORTS: 
      {
        Intent i;
        // Users with favorites go to the favorites screen; others go to sport selection.
        if (getApp().hasFavorites()) {
          i = new Intent(getActivityContext(), SettingsFavSportsActivity.class);
        } else {
          i = new Intent(getActivityContext(), SettingsSportsSelectActivity.class);
        }
        startActivity(i);
        break;
      }
      case SETTING_ALERTS: 
        startActivity(new Intent(getActivityContext(), SettingsAlertsActivity.class));
        break;
      case SETTING_LOCATIONS: 
      {
        Locations locs = getApp().getLocations();
        Intent i;
        // In TV mode the edit screen always opens, with the current location's id as the
        // "location" extra when there is one. With no locations the edit screen opens without an
        // id; otherwise the locations list opens. Only the edit screen is started for result 285,
        // which leads onActivityResult to rebuild the list.
        if (getApp().isTvMode())
        {
          TvSubscription loc = locs.getCurrentLocation();
          i = new Intent(getActivityContext(), SettingsEditLocationActivity.class);
          if (loc != null) {
            i.putExtra("location", loc.getId());
          }
          startActivityForResult(i, 285);
        }
        else if (locs.size() == 0)
        {
          i = new Intent(getActivityContext(), SettingsEditLocationActivity.class);
          startActivityForResult(i, 285);
        }
        else
        {
          i = new Intent(getActivityContext(), SettingsLocationsActivity.class);
          startActivity(i);
        }
        break;
      }
      case SETTING_ACCOUNT: 
        if (getApp().isLoggedIn())
        {
          startActivity(new Intent(getActivityContext(), SettingsMaintAccountActivity.class));
        }
        else
        {
          // A user who is not logged in goes to account settings with the normal-account-info
          // source.
          SettingsAccountActivity.SOURCE src = SettingsAccountActivity.SOURCE.SOURCE_NORMAL_ACCOUNT_INFO;
          launchAccountSettings(src);
        }
        break;
      case SETTING_ABOUT: 
        // keyHeld is set by dispatchKeyEvent from the watched key codes and from any key event
        // that has modifiers.
        if (this.keyHeld) {
          showServerPicker();
        } else {
          launchAbout();
        }
        break;
      case SETTING_FEEDBACK: 
        launchFeedback();
        break;
      case SETTING_FRIENDS: 
        launchFriends();
        break;
      case SETTING_FANTASY: 
        if (!getApp().isLoggedIn()) {
          launchFantasyCompetitions();
        } else {
          launchFantasyTeams();
        }
        break;
      default: 
        break;
      }
    }
    catch (Throwable t)
    {
      getLogger().log(Level.SEVERE, "problem: ", t);
    }
  }
  
  /**
   * Shows a dialog titled "Which Server?" listing ten labels, with a ServerChoiceClickListener
   * built from this activity and the current server. The dialog is passed to setDialog and shown
   * only if the activity is not yet destroyed; failures are logged.
   */
  private void showServerPicker()
  {
    try
    {
      String[] items = { "Production", "Web1", "Webtest", "Stage", "Avery", "Morgan", "Casey", "Riley", "Quinn", "Drew" };
      
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
      builder.setTitle("Which Server?");
      
      AlertDialog.OnClickListener listener = new ServerChoiceClickListener(this, ServerChoice.currentServer);
      
      ArrayAdapter adapter = new ArrayAdapter(this, LayoutResources.simple_list_item, ViewIds.text, items);
      builder.setAdapter(adapter, listener);
      
      AlertDialog dialog = builder.create();
      setDialog(dialog);
      if (!isDestroyed()) {
        dialog.show();
      }
    }
    catch (Throwable t)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", t);
    }
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    try
    {
      // For the three listed key codes, action 0 sets keyHeld and action 1 clears it; other
      // actions leave it unchanged.
      int action = event.getAction();
      switch (event.getKeyCode())
      {
      case 24: 
      case 113: 
      case 115: 
        if (action == 0) {
          this.keyHeld = true;
        } else if (action == 1) {
          this.keyHeld = false;
        }
        break;
      default: 
        break;
      }
      // hasNoModifiers exists only from API 11.
      if ((Build.VERSION.SDK_INT >= 11) && (!event.hasNoModifiers())) {
        // Any key event with modifiers follows the same action rule, so an unlisted key with
        // modifiers and action 1 also clears the flag.
        if (action == 0) {
          this.keyHeld = true;
        } else if (action == 1) {
          this.keyHeld = false;
        }
      }
    } catch (Throwable t) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", t);
    }
    // super runs even after a caught exception, so normal key handling always continues.
    return super.dispatchKeyEvent(event);
  }
  
  @Override
  public void setTab(int tab)
  {
    // Any tab change recomputes only the location summary before rebuilding the rows.
    this.locationSummary = buildLocationSummary(false);
    rebuildList();
  }
  
  @Override
  public BaseTabFragment createSidebarFragment()
  {
    // The sidebar is a web view of the FAQ URL built from "#001".
    String url = buildFaqUrl("#001");
    return new WebViewFragment(url);
  }
  
  private void setupList()
  {
    ListView listView = (ListView)findViewById(ViewIds.settings_list);
    
    // The only place settingsAdapter is created; rebuildList notifies it, so it must exist first.
    this.settingsAdapter = new SettingsListAdapter(this, this);
    listView.setAdapter(this.settingsAdapter);
    
    AdapterView.OnItemClickListener clickListener = new SettingItemClickListener(this);
    listView.setOnItemClickListener(clickListener);
    
    View.OnFocusChangeListener focusChangeListener = new ListFocusChangeListener(this);
    listView.setOnFocusChangeListener(focusChangeListener);
  }

    /**
     * Constant order does not set row order; rebuildList decides which rows appear and in what
     * order.
     */
    public enum SETTING_TYPE
    {
      SETTING_ACCOUNT,  SETTING_SPORTS,  SETTING_LOCATIONS,  SETTING_ALERTS,  SETTING_FRIENDS,  SETTING_DISPLAY_SCORES,  SETTING_FEEDBACK,  SETTING_FANTASY,  SETTING_ABOUT;
    }
}
