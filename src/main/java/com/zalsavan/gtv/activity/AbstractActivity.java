/*
 * Base class for the app's screens: it wraps nearly every Android lifecycle callback in a
 * catch-all that logs through a per-class Logger, and it calls the subclass hooks doCreate and
 * doRefresh. It also owns the bound IService, the navigation drawer, the right sidebar fragment,
 * the action bar custom view, toast messages and D-pad focus handling for large no-touch devices.
 * onCreate runs the history redirect and records the screen size, then runs doCreate, builds the
 * drawer from the layout doCreate set, and finally starts a thread that binds the service.
 * onDestroy sets the destroyed flag first and then tears down the refresh timer, the binding, the
 * dialog, the receiver and the listeners. The service field stays null until binding completes and
 * is cleared again on unbind, so rendering, navigation, live counts and text lookups each check it
 * before use.
 */
package com.zalsavan.gtv.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Telephony;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.ActionBarSherlock;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookRequestError;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.fantasy.FantasyActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyCompetitionsActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyImportSiteActivity;
import com.zalsavan.gtv.activity.fantasy.FantasySiteSelectActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyTeamActivity;
import com.zalsavan.gtv.activity.fantasy.PlayerActivity;
import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamDetailActivity;
import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;
import com.zalsavan.gtv.activity.fragments.GameListFragment;
import com.zalsavan.gtv.activity.friends.FriendsActivity;
import com.zalsavan.gtv.activity.friends.UserProfileActivity;
import com.zalsavan.gtv.activity.friends.WebviewActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.nobar.AbstractNoActionBarActivity;
import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;
import com.zalsavan.gtv.activity.nobar.MessageActivity;
import com.zalsavan.gtv.activity.nobar.SplashActivity;
import com.zalsavan.gtv.activity.sports.AbstractTabActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.settings.FeedbackActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity;
import com.zalsavan.gtv.settings.SettingsActivity;
import com.zalsavan.gtv.settings.SettingsLoginActivity;
import com.zalsavan.gtv.settings.SettingsSocialRegisterActivity;
import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;
import com.zalsavan.gtv.settings.WebViewFragment;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import unnamed.BatchingImageLoader;
import unnamed.BaseTabFragment;
import unnamed.ActivityCallback;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.ViewIdResources;
import unnamed.StringResources;
import unnamed.ServiceBindTask;
import unnamed.SpinnerHideTask;
import unnamed.ActivityPinnedItem;
import unnamed.ActivityPinnedItemAlt;
import unnamed.UnrestrictedDateItemA;
import unnamed.UnrestrictedDateItemB;
import unnamed.UnrestrictedDateItemC;
import unnamed.UnrestrictedDateItemD;
import unnamed.FavoriteCountTask;
import unnamed.NavigationDrawerToggle;
import unnamed.TagClickListener;
import unnamed.FocusStateChecker;
import unnamed.FocusLogger;
import unnamed.RefreshPeriodTask;
import unnamed.DataRefreshReceiver;
import unnamed.RefreshClickListener;
import unnamed.ZalsavanServiceConnection;
import unnamed.SlideClickListener;
import unnamed.DpadKeyListener;
import unnamed.SpinnerShowRunnable;
import unnamed.AbstractFantasyActivity;
import unnamed.SlidingMenuItem;
import unnamed.SlidingMenuAdapter;
import unnamed.BaseGameHolder;
import unnamed.GameCellHolder;
import unnamed.GameCellRenderer;
import unnamed.MediaItem;
import unnamed.League;
import unnamed.RankedItem;
import unnamed.SportEvent;
import unnamed.FacebookAttachTask;
import unnamed.UpdateListenerHolder;
import unnamed.ActivityServiceConnection;
import unnamed.CrashHandler;

/**
 * Subclasses pass a title to the constructor, set their layout in doCreate and load data in
 * doRefresh. The many launch helpers below build Intents whose extra keys must match what the
 * target screens read.
 */
public abstract class AbstractActivity
    extends SherlockFragmentActivity
{
  /**
   * Placeholder sports behind the pinned drawer items that the create...Item methods build. Their
   * negative ids (-1, -2, -5, -7, -8, -9) are the same values that selectLeague and getLiveCount
   * switch on, so those switches must change together with these ids.
   */
  private static final SportEvent mySportsFakeSport = new SportEvent("my_sports", -1, "My Sports Fake Sport", 0, "at", 0);
  private static final SportEvent myTeamsFakeSport = new SportEvent("my_teams", -2, "My Teams Fake Sport", 0, "at", 0);
  private static final SportEvent friendsGamesFakeSport = new SportEvent("friends_games", -5, "My Friends Games Fake Sport", 0, "at", 0);
  private static final SportEvent allSportsFakeSport = new SportEvent("all_sports", -7, "All Sports Fake Sport", 0, "at", 0);
  private static final SportEvent offSeasonFakeSport = new SportEvent("off_season", -8, "Off Season Fake Sport", 0, "at", 0);
  private static final SportEvent otherSportsFakeSport = new SportEvent("all_sports", -9, "Other Sports Fake Sport", 0, "at", 0);
  public static final int[] sportIds = {21, 22};
  /**
   * Flag 2 is Pattern.CASE_INSENSITIVE, so addresses in upper case also match even though the
   * character classes are written in lower case.
   */
  public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?", 2);
  // Marks the action bar's custom view for focus navigation
  private static final Object focusTag = new Object();
  /**
   * Becomes true once the content view holds focus on a large no-touch device; from then on
   * onResume stops pushing focus into the content.
   */
  private boolean focusRequested;
  private View actionBarView;
  private ActionBarDrawerToggle drawerToggle;
  private DrawerLayout drawerLayout;
  private ExpandableListView slidingList;
  private SlidingMenuAdapter drawerAdapter;
  private Map<Integer, Integer> liveCounts;
  /**
   * Non-null once a FavoriteCountTask has been started. startCountTask starts a new one only while
   * this is null, so it has to be reset through setCountTask before another count can run.
   */
  private AsyncTask<Void, Void, Integer> countTask;
  private boolean paused;
  /**
   * Time of the last message shown through showMessageOnce; isToastCooldownOver compares it
   * against a 5 s window.
   */
  protected Date lastToastTime;
  /**
   * Set to this in onCreate and returned by getActivityContext, so it is null for any call made
   * before onCreate.
   */
  private AbstractActivity self;
  private boolean visible;
  private IService service;
  /**
   * The exact connection object handed to bindService; kept so unbindZalsavanService can unbind
   * that same object and then drop it.
   */
  private ServiceConnection serviceConnection;
  private Timer refreshTimer;
  private boolean destroyed;
  /**
   * Nesting count for updateProgress: the spinner is shown on the first increment and hidden only
   * when the count falls back to zero.
   */
  private int busyCount;
  private Dialog dialog;
  private int idCounter;
  private BroadcastReceiver receiver;
  /**
   * True from the moment a bindService call is made; onResume and rebindService check it so they
   * do not start a second bind while one is pending.
   */
  private boolean binding = false;
  /**
   * Read through isServiceRequested; rebindService acts only when this is true, so a bind is
   * retried only for screens that asked for the service.
   */
  private boolean bindRequested = false;
  /**
   * Callbacks that onDestroy notifies once with this activity. The set is wrapped with
   * Collections.synchronizedSet, and onDestroy iterates over a copy of it.
   */
  private final Set<ActivityCallback> listeners = Collections.synchronizedSet(new HashSet<ActivityCallback>());
  /**
   * Created together with the activity, so it posts to the looper of the constructing thread;
   * FocusStateChecker and FocusLogger are delayed through it.
   */
  private final Handler handler = new Handler();
  /**
   * Request code passed to requestPermissions by requestPermission.
   */
  public final int requestCode = 2000;
  public final int requestCodeAlt = 2001;
  private String logTag;
  /**
   * Written into the action bar title by setupActionBar each time the action bar is set up.
   */
  private final String titleText;

  // Accessors used by the listener and task classes
  public static AsyncTask setCountTask(AbstractActivity activity, AsyncTask task)
  {
    // Each static setter stores the value and returns it, so a caller outside the class can assign
    // and use the result in one expression.
    activity.countTask = task;
    return task;
  }

  public static View getActionBarView(AbstractActivity activity)
  {
    return activity.actionBarView;
  }

  public static View setActionBarView(AbstractActivity activity, View view)
  {
    activity.actionBarView = view;
    return view;
  }

  public static Map setLiveCounts(AbstractActivity activity, Map map)
  {
    activity.liveCounts = map;
    return map;
  }

  public static void dispatchDrawerItem(AbstractActivity activity, SlidingMenuItem item)
  {
    // Gives click listeners outside the class a way into the private onDrawerItemSelected.
    activity.onDrawerItemSelected(item);
  }

  public static boolean setFocusRequested(AbstractActivity activity, boolean focusRequested)
  {
    activity.focusRequested = focusRequested;
    return focusRequested;
  }

  public static SlidingMenuAdapter peekDrawerAdapter(AbstractActivity activity)
  {
    return activity.drawerAdapter;
  }

  public static boolean setBindingFor(AbstractActivity activity, boolean binding)
  {
    activity.binding = binding;
    return binding;
  }

  public static boolean setBindRequestedFor(AbstractActivity activity, boolean bindRequested)
  {
    activity.bindRequested = bindRequested;
    return bindRequested;
  }

  protected AbstractActivity(String paramString)
  {
    // The tag joins the runtime subclass's simple name with ":scoreline", so every subclass logs
    // under its own Logger name.
    this.logTag = (getClass().getSimpleName() + ":scoreline");
    this.titleText = paramString;
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Request 1 is Window.FEATURE_NO_TITLE. It must be made before doCreate installs any content,
    // because the platform refuses window features requested after content is added.
    if (this instanceof AbstractNoActionBarActivity)
      requestWindowFeature(1);
    // Assigned before doCreate so that getActivityContext already works inside the subclass hook.
    this.self = this;
    try
    {
      // May start another activity and finish this one. The steps after it still run, and the
      // finishing check at the end of onCreate then skips binding.
      redirectIfHistoryLaunch();
      WindowManager localWindowManager = getWindowManager();
      if (localWindowManager != null)
      {
        Display localDisplay = localWindowManager.getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        localDisplay.getMetrics(localDisplayMetrics);
        // Stores the raw pixel size of the default display in the App object for other code to
        // read.
        getApp().setScreenSize(localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels);
      }
    }
    catch (Throwable localThrowable)
    {
      // Any failure in the redirect or the metrics step is treated as a damaged install: the user
      // sees a message, the error is logged, and onCreate carries on.
      showMessage("Initialization Problem", "This app install seems to be damaged. Please reinstall from a trusted source like Google Play.");
      getLogger().log(Level.SEVERE, "problem initializing activity; warned user: ", localThrowable);
    }
    try
    {
      // Subclass hook that normally sets the layout. Its failures are caught so setupDrawer still
      // runs; out-of-memory errors go to handleOutOfMemory and all other errors are only logged.
      doCreate(paramBundle);
    }
    catch (Throwable localThrowable)
    {
      if (CrashHandler.isOutOfMemory(localThrowable))
        handleOutOfMemory(localThrowable);
      else
        getLogger().log(Level.SEVERE, "problem in doCreate: ", localThrowable);
    }
    // Must come after doCreate because it looks up drawer_layout and sliding_list in the layout
    // doCreate set. Without that view every drawer field stays null, and the drawer methods check
    // for this.
    setupDrawer();
    // Binding is skipped for an activity that is already finishing, for example after the history
    // redirect, or already destroyed.
    if ((!isDestroyed()) && (!isFinishing()))
      startServiceBindThread();
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent paramKeyEvent)
  {
    boolean bool1 = false;
    try
    {
      // On large no-touch devices, D-pad presses first go to moveFocusForKey. If it consumes the
      // key, super never sees the event; otherwise, and on every other device, normal dispatch
      // runs.
      bool1 = getApp().isLargeNoTouchDevice2() && isNavigationKey(paramKeyEvent) && moveFocusForKey(paramKeyEvent, false)
          ? true : super.dispatchKeyEvent(paramKeyEvent);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", localThrowable);
    }
    // Stays false if anything threw, so a failing dispatch reports the key as unhandled.
    return bool1;
  }

  private void startServiceBindThread()
  {
    // A new plain Thread is started on each call and no reference to it is kept, so it cannot be
    // joined or cancelled.
    new Thread(new ServiceBindTask(this)).start();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    try
    {
      // With a drawer present, every menu item is hidden while the drawer is open and shown again
      // once it closes; screens without a drawer keep their items as they are.
      if (this.drawerLayout != null)
      {
        boolean bool = isDrawerOpen();
        for (int i = 0; i < paramMenu.size(); i++)
          paramMenu.getItem(i).setVisible(!bool);
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }

  @Override
  public void onConfigurationChanged(Configuration paramConfiguration)
  {
    try
    {
      super.onConfigurationChanged(paramConfiguration);
      // drawerToggle is null on layouts without a drawer, so only screens with a drawer forward
      // the change to it.
      if (this.drawerToggle != null)
        this.drawerToggle.onConfigurationChanged(paramConfiguration);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Cannot handle onConfigurationChanged: ", localThrowable);
    }
  }

  @Override
  protected void onPostCreate(Bundle paramBundle)
  {
    try
    {
      super.onPostCreate(paramBundle);
      // syncState after the restore in onCreate makes the toggle's indicator match whether the
      // drawer is currently open.
      if (this.drawerToggle != null)
        this.drawerToggle.syncState();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem in AbstractActivity.onPostCreate(): ", localThrowable);
    }
  }

  @Override
  public void onNewIntent(Intent paramIntent)
  {
    super.onNewIntent(paramIntent);
    // Only a sidebar that is a WebViewFragment is refreshed here, and the refresh is forced; other
    // sidebar types are left to refreshSidebar in onResume.
    if (isSidebarVisible())
    {
      BaseTabFragment localBaseTabFragment1 = getRightSidebar();
      if ((localBaseTabFragment1 != null) && ((localBaseTabFragment1 instanceof WebViewFragment)))
      {
        getLogger().info("onNewIntent calling for right sidebar frag refresh (forced)");
        localBaseTabFragment1.doRefresh(true);
      }
    }
  }

  @Override
  public void onBackPressed()
  {
    try
    {
      // Back closes an open drawer first and leaves the activity only when no drawer is open. If
      // either step throws, the activity is finished so back still leaves the screen.
      if (isDrawerOpen())
        closeDrawerPanel();
      else
        super.onBackPressed();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem w/ back, finishing: ", localThrowable);
      finish();
    }
  }

  public void redirectIfHistoryLaunch()
  {
    // 0x100000: launched from the recent apps history
    if ((getIntent().getFlags() & 0x100000) != 0)
    {
      // Only an activity whose exact class differs from the start activity redirects, so the start
      // activity itself opened from history stays put.
      Class localClass = getApp().getStartActivityClass();
      if (!getClass().equals(localClass))
      {
        getLogger().info("changing activity because of history launch");
        // The start activity is launched before this one finishes, so the task is not left empty
        // in between.
        startActivity(new Intent(this, localClass));
        finish();
      }
    }
  }

  @Override
  public void onDestroy()
  {
    // Set before anything else, so that the bind thread, registerSportReceiver, updateProgress and
    // bindZalsavanService see the activity as gone during teardown.
    this.destroyed = true;
    try
    {
      // Cancelling the timer stops further RefreshPeriodTask runs from reaching a destroyed
      // activity.
      if (this.refreshTimer != null)
        this.refreshTimer.cancel();
      // Unbinds and clears the service before super.onDestroy, while the connection is still
      // valid.
      unbindZalsavanService();
      if ((this.dialog != null) && (this.dialog.isShowing()))
        this.dialog.dismiss();
      if (this.receiver != null)
        unregisterReceiver(this.receiver);
      if (this.listeners.size() > 0)
      {
        // Iterates over a copy so that a callback may add to or remove from listeners while being
        // notified without breaking the loop.
        Iterator<ActivityCallback> localIterator = new HashSet<ActivityCallback>(this.listeners).iterator();
        while (localIterator.hasNext())
          localIterator.next().onActivity(this);
      }
    }
    catch (Throwable localThrowable1)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable1);
    }
    try
    {
      // Kept in its own try so that teardown errors above never stop the platform's onDestroy from
      // running.
      super.onDestroy();
    }
    catch (Throwable localThrowable2)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable2);
    }
  }

  @Override
  public void onResume()
  {
    try
    {
      // Set before super.onResume so that code running during the resume already sees the activity
      // as visible and not paused.
      this.visible = true;
      this.paused = false;
      super.onResume();
      // Binds again only when a bind was requested, none is pending and no service is held;
      // rebindService repeats the same check itself.
      if (!isBinding() && isServiceRequested() && (getService() == null))
        rebindService();
      // Screens that keep supportsNotifications at its default of true are recorded by class name
      // as the app's last activity.
      if (supportsNotifications())
        getApp().setLastActivity(getClass().getName());
      if ((getApp().isLargeNoTouchDevice2()) && (!this.focusRequested))
      {
        // On a large no-touch device, once the content has focus the flag stays set and later
        // resumes skip this block; this early return also skips refreshSidebar for the current
        // resume.
        this.focusRequested = hasContentFocus();
        if (this.focusRequested)
          return;
        View localView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);
        if (localView != null)
        {
          if (!localView.hasFocus())
          {
            getLogger().info("requesting focus for content view");
            // Focus goes to the first child of the content frame, the root of the subclass layout,
            // and FocusStateChecker looks at the result again after 500 ms.
            localView.requestFocus();
          }
          getHandler().postDelayed(new FocusStateChecker(this), 500L);
        }
      }
      refreshSidebar();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // isPaused reads this flag; onResume clears it again before calling super.
    this.paused = true;
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    this.visible = true;
  }

  @Override
  protected void onStop()
  {
    // Cleared before super.onStop so that isVisibleOnScreen already reports false while the stop
    // is in progress.
    this.visible = false;
    super.onStop();
  }

  @Override
  public void setContentView(int paramInt)
  {
    // Every setContentView(int) call also sets up the action bar and the sidebar, so a subclass
    // gets both just by setting its layout. Any failure in those steps is logged as a warning
    // under the spinner message.
    super.setContentView(paramInt);
    try
    {
      setupActionBar();
      ActionBarSherlock localActionBarSherlock = getSherlock();
      if (hasSpinnerFeature())
        localActionBarSherlock.setProgressBarIndeterminateVisibility(false);
      updateSidebar();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.WARNING, "cannot hide progress spinner: ", localThrowable);
    }
  }

  private boolean hasSpinnerFeature()
  {
    boolean bool1 = false;
    try
    {
      ActionBarSherlock localActionBarSherlock = getSherlock();
      // Feature 5 is the indeterminate progress feature. No-action-bar subclasses are excluded
      // even when the feature is present, so the spinner is never touched for them.
      if ((localActionBarSherlock != null) && (localActionBarSherlock.hasFeature(5))
          && (!AbstractNoActionBarActivity.class.isAssignableFrom(getClass())))
        bool1 = true;
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    return bool1;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    try
    {
      // Every screen gets the refresh menu by default. The method returns true even when inflation
      // fails, which leaves the menu empty.
      inflateRefreshMenu(paramMenu);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    return true;
  }

  protected boolean isLandscape()
  {
    boolean bool1 = false;
    try
    {
      Resources localResources = getResources();
      // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. Missing resources or an error
      // count as portrait.
      if ((localResources != null) && (2 == localResources.getConfiguration().orientation))
        bool1 = true;
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", localThrowable);
    }
    return bool1;
  }

  public boolean isVisibleOnScreen()
  {
    boolean screenOn = true;
    try
    {
      // If the screen state cannot be read, screenOn stays true, so the result then depends on
      // visible alone.
      screenOn = ((PowerManager)getSystemService("power")).isScreenOn();
    }
    catch (Throwable localThrowable)
    {
      // screen state unknown; treat it as on
    }
    return this.visible && screenOn;
  }

  public Logger getLogger()
  {
    Logger localLogger = Logger.getLogger(this.logTag);
    // Logger.getLogger returns the same named logger each time; the level is copied from App on
    // every call, so a changed app log level takes effect on the next log call.
    if (localLogger.getLevel() != App.getLogLevel())
      localLogger.setLevel(App.getLogLevel());
    return localLogger;
  }

  public void launchFantasy()
  {
    startActivity(new Intent(this, FantasyActivity.class));
  }

  public void launchFantasyCompetitions()
  {
    startActivity(new Intent(this, FantasyCompetitionsActivity.class));
  }

  protected void launchFantasySiteSelect(int paramInt)
  {
    Intent localIntent = new Intent(this, FantasySiteSelectActivity.class);
    // The extra keys here ("competition_id", "site_id", "team_id", "playerId" and the others) must
    // match what the target screens read.
    localIntent.putExtra("competition_id", paramInt);
    startActivity(localIntent);
  }

  public void launchFantasyImport(int paramInt1, int paramInt2)
  {
    Intent localIntent = new Intent(this, FantasyImportSiteActivity.class);
    localIntent.putExtra("competition_id", paramInt1);
    localIntent.putExtra("site_id", paramInt2);
    startActivity(localIntent);
  }

  public void launchFantasyTeamDetail(int paramInt, String paramString)
  {
    Intent localIntent = new Intent(this, SettingsFantasyTeamDetailActivity.class);
    localIntent.putExtra("team_id", paramInt);
    localIntent.putExtra("team_name", paramString);
    startActivity(localIntent);
  }

  public void launchFantasyTeam(int paramInt)
  {
    Intent localIntent = new Intent(this, FantasyTeamActivity.class);
    localIntent.putExtra("team_id", paramInt);
    startActivity(localIntent);
  }

  public void launchPlayer(int paramInt, String paramString)
  {
    Intent localIntent = new Intent(this, PlayerActivity.class);
    localIntent.putExtra("playerId", paramInt);
    localIntent.putExtra("params", paramString);
    startActivity(localIntent);
  }

  public void launchFeedback()
  {
    Intent localIntent = new Intent(this, FeedbackActivity.class);
    // 131072 is Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, so a feedback screen already in the task is
    // brought forward instead of a second one being stacked.
    localIntent.addFlags(131072);
    startActivity(localIntent);
  }

  public void launchSettings()
  {
    startActivity(new Intent(this, SettingsActivity.class));
  }

  public void shareGame(ShareActivity.SHARE_TYPE paramSHARE_TYPE, int paramInt, String paramString1, String paramString2)
  {
    try
    {
      // The share screen is started for a result with request code 3260 and receives the share
      // type as an int, the game id, the title and the link. Failures are only logged.
      Intent localIntent = new Intent(getActivityContext(), ShareActivity.class);
      localIntent.putExtra("share_type", paramSHARE_TYPE.getIntType());
      localIntent.putExtra("share_game_id", paramInt);
      localIntent.putExtra("share_game_title", paramString1);
      localIntent.putExtra("share_game_link", paramString2);
      startActivityForResult(localIntent, 3260);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem launching share page: ", localThrowable);
    }
  }

  public App getApp()
  {
    return (App)getApplication();
  }

  public AbstractActivity getActivityContext()
  {
    return this.self;
  }

  public BaseGameHolder renderGameView2(View convertView, Integer gameId, BatchingImageLoader imageLoader)
  {
    BaseGameHolder holder = null;

    try {
      // The view tag must be a GameCellHolder. Any other tag type throws inside the try, is
      // logged, and the method returns null.
      holder = (GameCellHolder)convertView.getTag();

      if (holder == null) {
        getLogger().warning("renderGameView() - NULL ViewHolder.");
      }

      else {
        // A null service or unknown game id returns null before anything is drawn, so callers must
        // handle a null holder as well.
        final IService service = getService();
        if (service == null) {
          return null;
        }

        GameData game = service.getGameData(gameId);
        if (game == null) {
          return null;
        }
        // The game data picks its renderer through createGameRenderer, receives the image loader,
        // and renderGameView3 fills convertView and returns the holder that is passed back.
        final GameCellRenderer renderer = createGameRenderer(game);
        renderer.setState(imageLoader);
        holder = renderer.renderGameView3(convertView);
      }
    }
    catch(final OutOfMemoryError e) {
      // On out-of-memory the method collects twice, hands off to handleOutOfMemory, and returns
      // whatever holder was read before the error.
      System.gc();
      System.gc();
      handleOutOfMemory(e);
    }
    catch(final Throwable th) {
      getLogger().log(Level.SEVERE, "AbstractActivity.renderGameView() " +
        "cannot handle content: ", th);
    }

    return holder;
  }

  public GameCellRenderer createGameRenderer(GameData paramGameData)
  {
    // Overridable so a subclass can wrap or replace the renderer chosen by the game data.
    return paramGameData.createRenderer(this);
  }

  public void watchHighlight(int paramInt, MediaItem paramMediaItem)
  {
    // The highlight goes through openUrl, which picks the internal player or a browser from the
    // URL path; the event is then tracked with the game id as its value.
    openUrl(paramMediaItem.getUrl());
    getApp().trackEventWithValue("onlineresource", "watch_highlight", "games_list", paramInt);
  }

  public View inflateGameLayout(ViewGroup paramViewGroup)
  {
    // Inflated with attachToRoot false so an adapter can return the view and the parent list
    // attaches it.
    return ((LayoutInflater)getActivityContext().getSystemService("layout_inflater")).inflate(LayoutResources.game_layout, paramViewGroup, false);
  }

  protected View getCustomActionView()
  {
    // Uses the platform ActionBar rather than the Sherlock one, so the result is null wherever the
    // platform has no action bar.
    ActionBar localActionBar = getActionBar();
    if (localActionBar != null)
    {
      View localView = localActionBar.getCustomView();
      return localView;
    }
    return null;
  }

  public void onContentReady()
  {
  }

  public void bindZalsavanService()
  {
    try
    {
      // The destroyed flag is set first thing in onDestroy, so a bind started on another thread
      // after teardown has begun does nothing.
      if (!isDestroyed())
      {
        // When the app already reports it is backgrounded, binding goes ahead at once; otherwise
        // waitForService can block this thread for up to about 2 s first.
        if (getApp().isBackgrounded())
          getLogger().info("service already started. proceeding to bind...");
        else
          waitForService();
        // binding is raised before bindService so that onResume on the main thread does not start
        // a second bind in the meantime.
        this.binding = true;
        this.serviceConnection = new ActivityServiceConnection(this);
        // Flag 1 is Context.BIND_AUTO_CREATE, so the service is created if it is not running; the
        // connection object receives the service when it connects.
        bindService(new Intent(getActivityContext(), ZalsavanService.class), this.serviceConnection, 1);
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "cannot start service: ", localThrowable);
    }
  }

  /**
   * Wakes the app service until the app reports it is backgrounded, or gives up after 50 tries
   * spaced 40 ms apart. Either way bindZalsavanService goes on to bind. An interrupt stops the wait
   * early without a warning.
   */
  private void waitForService()
  {
    int i = 0;
    while ((!getApp().isBackgrounded()) && (i < 50))
    {
      try
      {
        getApp().wakeService();
        i++;
        Thread.sleep(40L);
      }
      catch (InterruptedException localInterruptedException)
      {
        break;
      }
      catch (Throwable localThrowable)
      {
        getLogger().log(Level.SEVERE, "Cannot wake/sleep for binding service: ", localThrowable);
      }
    }
    // i reaches 50 only when the loop runs out of tries; the log then reports 40 * 50 / 1000 = 2.0
    // seconds of waiting.
    if (i >= 50)
      getLogger().warning("Cannot get service start after " + i + " wake calls, waiting a total secs: " + 40L * i / 1000.0F);
  }

  public boolean usesDefaultLayout()
  {
    // Base default is true; subclasses may override it.
    return true;
  }

  /**
   * Off by default, so finishConnect opens the drawer only on screens that turn this on.
   */
  public boolean supportsSidebar()
  {
    return false;
  }

  protected void launchRecentTask(Class paramClass)
  {
    Class localClass1 = null;
    boolean bool1 = false;
    Intent localIntent = null;
    try
    {
      // A null target is logged and replaced with the default activity class so that a launch
      // still happens.
      if (paramClass == null)
      {
        getLogger().severe("null target in launch recent");
        paramClass = getApp().getDefaultActivityClass();
      }
      // Tab activities are launched alone. Any other target gets its fallback parent pushed
      // underneath it, so back from the target lands on the parent.
      bool1 = !AbstractTabActivity.class.isAssignableFrom(paramClass);
      if (bool1)
        localClass1 = getFallbackActivity(paramClass);
      else
        localClass1 = null;
      IService localIService = getService();
      // When a service is bound and already reports the parent running, no second parent is
      // stacked; without a service the parent is always added.
      if (bool1 && (localIService != null))
        bool1 = !localIService.isRunning(localClass1);
      TaskStackBuilder localTaskStackBuilder = TaskStackBuilder.create(this);
      if (bool1 && (localClass1 != null))
        localTaskStackBuilder.addNextIntent(new Intent(this, localClass1));
      localIntent = new Intent(this, paramClass);
      localTaskStackBuilder.addNextIntent(localIntent);
      // TaskStackBuilder starts the intents as one stack, with the parent first and the target on
      // top.
      localTaskStackBuilder.startActivities();
    }
    catch (Throwable localThrowable1)
    {
      getLogger().log(Level.WARNING, "Cannot launch stack, will attempt simple launch: " + localThrowable1);
      try
      {
        // If the stack launch fails, the same two activities are started one at a time; if that
        // also fails, the default activity is started as the last resort. The second log line
        // repeats the first error.
        if (bool1 && (localClass1 != null))
          startActivity(new Intent(this, localClass1));
        if (localIntent != null)
          startActivity(localIntent);
      }
      catch (Throwable localThrowable2)
      {
        getLogger().log(Level.SEVERE, "failed launch failover, will attempt simple launch: " + localThrowable1);
        Class localClass2 = getApp().getDefaultActivityClass();
        startActivity(new Intent(this, localClass2));
      }
    }
  }

  public Class<? extends AbstractActivity> getFallbackActivity(Class paramClass)
  {
    // Parent mapping used by launchRecentTask and by getParentActivityClass: settings screens go
    // to SettingsActivity, fantasy screens go to FantasyActivity, and everything else, including a
    // null class, goes to the default activity.
    if (paramClass == null)
      return getApp().getDefaultActivityClass();
    if (AbstractSettings.class.isAssignableFrom(paramClass))
      return SettingsActivity.class;
    if (AbstractFantasyActivity.class.isAssignableFrom(paramClass))
      return FantasyActivity.class;
    return getApp().getDefaultActivityClass();
  }

  public void expandWidthByDevice(View paramView)
  {
    try
    {
      if ((paramView != null) && (!getApp().isLargeScreenActivity(this)))
      {
        ViewGroup.LayoutParams localLayoutParams = paramView.getLayoutParams();
        if (localLayoutParams != null)
          localLayoutParams.width = -1;
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  protected void launchHome(boolean paramBoolean)
  {
    Class localClass = getApp().getDefaultActivityClass();
    IService localIService = getService();
    // The default activity is started unless a bound service reports it already running.
    // GuideActivity is then handled the same way, and with no service both are started.
    if ((localIService == null) || (!localIService.isRunning(localClass)))
      startActivity(getApp().getDefaultIntent(this));
    if ((localIService == null) || (!localIService.isRunning(GuideActivity.class)))
    {
      Intent localIntent = new Intent(getApplicationContext(), GuideActivity.class);
      if (paramBoolean)
        localIntent.putExtra("isNotification", Boolean.TRUE);
      startActivity(localIntent);
    }
  }

  protected void launchNotificationGame(Intent paramIntent)
  {
    int i = getGameIdFromIntent(paramIntent);
    // -1 means neither the "game" extra nor the action held a game id, so nothing is launched.
    if (i == -1)
    {
      getLogger().info("cannot launch notification game because missing ID");
      return;
    }
    boolean bool = false;
    int j = paramIntent.getIntExtra("game", -1);
    try
    {
      // The launch counts as coming from a notification only when the "game" extra and the numeric
      // action hold the same id; for example extra 1234 with action "1234" sets the flag, while
      // extra 1234 with a non-numeric action does not.
      int k = Integer.parseInt(paramIntent.getAction());
      if ((j != -1) && (j == k))
        bool = true;
    }
    catch (Throwable localThrowable)
    {
      // the action is not a game id
    }
    Intent localIntent = createGameIntent(i, bool);
    String str = "launching game: " + i;
    if (bool)
      str = str + " which is notification";
    getLogger().info(str);
    // An optional "tab" extra is passed through so the game page can open on that tab.
    String tab = paramIntent.getStringExtra("tab");
    if(tab != null) {
      localIntent.putExtra("tab", tab);
    }
    startActivity(localIntent);
  }

  private Intent createGameIntent(int gameId, boolean isFromNotif)
  {
    Intent intent = buildGamePageIntent(gameId);
    if(isFromNotif) {
      intent.putExtra("isNotification", Boolean.TRUE);
    }
    // 268435456 is FLAG_ACTIVITY_NEW_TASK and 134217728 is FLAG_ACTIVITY_MULTIPLE_TASK, so each
    // launch of this intent starts the game page in a task of its own.
    intent.addFlags(268435456 | 134217728);

    return intent;
  }

  protected int getGameIdFromIntent(Intent paramIntent)
  {
    int j = -1;
    // The "game" extra wins. Only when it is missing is the action parsed as the id, so action
    // "1234" gives 1234 and a non-numeric action leaves -1.
    int i = paramIntent.getIntExtra("game", -1);
    if (i == -1)
    {
      try
      {
        j = Integer.parseInt(paramIntent.getAction());
      }
      catch (Throwable localThrowable)
      {
        // the action is not a game id
      }
    }
    else
    {
      j = i;
    }
    return j;
  }

  protected Intent createSplashIntent()
  {
    Intent localIntent = new Intent(getActivityContext(), SplashActivity.class);
    // 1073741824 is FLAG_ACTIVITY_NO_HISTORY, so the splash screen does not stay on the back
    // stack; setFlags replaces any flags set earlier.
    localIntent.setFlags(1073741824);
    Intent localIntent1 = getIntent();
    if (localIntent1 != null)
    {
      int i = getGameIdFromIntent(localIntent1);
      // A game id found in the current intent is forwarded with the notification flag, so the
      // splash screen can pass both on.
      if (i != -1)
      {
        localIntent.putExtra("game", i);
        localIntent.putExtra("isNotification", Boolean.TRUE);
      }
    }
    return localIntent;
  }

  protected String lookupServerText(String paramString1, String paramString2)
  {
    String str = "";
    IService localIService = getService();
    if (localIService != null)
      str = localIService.lookupValue(paramString1 + "_" + paramString2);
    return str.length() == 0 ? paramString2 + " " + paramString1 : str;
  }

  protected String lookupSportText(String paramString1, String paramString2, IService paramIService)
  {
    String str = "";
    if (paramIService != null)
    {
      League localLeague = paramIService.findTeamByName(paramString1, paramString2);
      if (localLeague != null)
      {
        // A team match gives its full name on large-screen activities and its short name
        // elsewhere. No match, or an empty name, falls through to lookupServerText, and a null
        // result becomes "".
        if (getApp().isLargeScreenActivity(this))
          str = localLeague.getName();
        else
          str = localLeague.getShortName();
      }
    }
    if ((str == null) || (str.length() == 0))
      str = lookupServerText(paramString1, paramString2);
    return str == null ? "" : str;
  }

  public GameCellHolder createHolder(View paramView, boolean paramBoolean)
  {
    // Overridable factory, so subclasses can supply their own holder type for game cells.
    return new GameCellHolder(paramView, paramBoolean);
  }

  public long getRefreshInterval()
  {
    long l;
    if (getApp().isLargeNoTouchDevice2())
    {
      // 300000 ms is 5 minutes. Large no-touch devices always refresh that often; other devices do
      // so only while the Wi-Fi network (type 1) is connected or connecting, and otherwise every
      // 43200000 ms, or 12 hours.
      l = 300000L;
    }
    else
    {
      // type 1: wifi
      NetworkInfo localNetworkInfo = ((ConnectivityManager)getSystemService("connectivity")).getNetworkInfo(1);
      l = ((localNetworkInfo != null) && localNetworkInfo.isConnectedOrConnecting()) ? 300000L : 43200000L;
    }
    return l;
  }

  public void refreshData()
  {
    try
    {
      // Wrapped so timer and receiver callers never see an exception; refreshNow calls the same
      // hook without this guard.
      doRefresh();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public void scheduleRefresh()
  {
    try
    {
      // Nothing is scheduled unless a subclass overrides isRefreshEnabled to return true.
      if (isRefreshEnabled())
      {
        long l = getRefreshInterval();
        if (this.refreshTimer != null)
          this.refreshTimer.cancel();
        this.refreshTimer = new Timer(getClass().getSimpleName() + " refresh");
        // Any running timer is cancelled and replaced, so repeated calls never stack timers. The
        // first run comes one full interval later and then repeats at that rate, on the Timer's
        // own background thread rather than the main thread.
        this.refreshTimer.scheduleAtFixedRate(new RefreshPeriodTask(this, l), l, l);
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public boolean isRefreshEnabled()
  {
    return false;
  }

  public void launchGamePage(Integer paramInteger)
  {
    startActivity(buildGamePageIntent(paramInteger));
  }

  public void launchGamePageTab(Integer gameId, String tab)
  {
    // A null tab falls back to the plain game page, with no "tab" extra at all.
    if(tab == null) {
      launchGamePage(gameId);
    }
    else {
      Intent intent = buildGamePageIntent(gameId);
      intent.putExtra("tab", tab);

      startActivity(intent);
    }
  }

  public Intent buildGamePageIntent(Integer gameId)
  {
    Intent intent = new Intent(getActivityContext(), GamePageActivity.class);
    // The game page reads its id from the "game" extra, the same key getGameIdFromIntent reads
    // first.
    intent.putExtra("game", gameId);

    return intent;
  }

  public void setBinding(boolean paramBoolean)
  {
    this.binding = paramBoolean;
  }

  public void setBindRequested(boolean paramBoolean)
  {
    this.bindRequested = paramBoolean;
  }

  public void launchFriends()
  {
    try
    {
      startActivity(new Intent(getActivityContext(), FriendsActivity.class));
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public void launchLogin()
  {
    startActivityForResult(new Intent(getActivityContext(), SettingsLoginActivity.class), 351);
  }

  private boolean isToastCooldownOver()
  {
    // Returns true when no message has been shown yet, or when the last one is more than 5000 ms
    // old; a message 3 s ago gives false, one 6 s ago gives true.
    return (this.lastToastTime == null) || (this.lastToastTime.getTime() < System.currentTimeMillis() - 5000L);
  }

  protected void launchAccountSettingsFor(SettingsAccountActivity.SOURCE paramSOURCE, int paramInt)
  {
    Intent localIntent = new Intent(getActivityContext(), SettingsAccountActivity.class);
    // The source value is sent as the "context" extra. A request code above zero starts the screen
    // for a result, and zero or less starts it plainly.
    if (paramSOURCE != null)
      localIntent.putExtra("context", paramSOURCE.getValue());
    if (paramInt > 0)
      startActivityForResult(localIntent, paramInt);
    else
      startActivity(localIntent);
  }

  public void launchAccountSettings(SettingsAccountActivity.SOURCE paramSOURCE)
  {
    launchAccountSettingsFor(paramSOURCE, 0);
  }

  protected void openGameFromUrl(IService paramIService, String paramString)
  {
    try
    {
      // For "game/123?tab=stats", the second path segment "123?tab=stats" gives id 123 and tab
      // "stats". Only the first query parameter is looked at, and only if its key is "tab".
      String[] arrayOfString1 = paramString.split("/");
      if (arrayOfString1.length < 2)
      {
        getLogger().warning("cannot find game from url: " + paramString);
      }
      else
      {
        String[] arrayOfString2 = arrayOfString1[1].split("\\?");
        int i = Integer.parseInt(arrayOfString2[0]);
        String str3 = null;
        if (arrayOfString2.length > 1)
        {
          String[] arrayOfString3 = arrayOfString2[1].split("=");
          if ((arrayOfString3.length > 1) && ("tab".equals(arrayOfString3[0])))
            str3 = arrayOfString3[1];
        }
        if (paramIService != null)
        {
          // An open game page for the same id is finished first, so the new launch replaces it
          // instead of stacking a duplicate.
          Activity localActivity = paramIService.findActivity(GamePageActivity.class, i);
          if (localActivity != null)
            localActivity.finish();
        }
        if (str3 != null)
          launchGamePageTab(Integer.valueOf(i), str3);
        else
          launchGamePage(Integer.valueOf(i));
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem launching game from hostpath: " + paramString, localThrowable);
    }
  }

  protected boolean isLargeLayout()
  {
    return getApp().isLargeNoTouchDevice2() || getApp().isLargeScreenActivity(this);
  }

  protected boolean setupContentLayout()
  {
    try
    {
      // On large layouts, the root of the subclass layout is narrowed to the sidebar width and
      // centred horizontally (gravity 1 is CENTER_HORIZONTAL). It returns true only when those
      // params were FrameLayout params and were changed.
      if (isLargeLayout())
      {
        ViewGroup localViewGroup1 = (ViewGroup)findViewById(android.R.id.content);
        ViewGroup localViewGroup2 = (ViewGroup)localViewGroup1.getChildAt(0);
        if (localViewGroup2 != null)
        {
          ViewGroup.LayoutParams localLayoutParams = localViewGroup2.getLayoutParams();
          if ((localLayoutParams instanceof FrameLayout.LayoutParams))
          {
            FrameLayout.LayoutParams localLayoutParams1 = (FrameLayout.LayoutParams)localLayoutParams;
            localLayoutParams1.width = getSidebarWidth();
            localLayoutParams1.gravity = 1;
            return true;
          }
        }
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", localThrowable);
    }
    return false;
  }

  public int getSidebarWidth()
  {
    // 400 dp turned into pixels; at density 2.0 this gives 800 px.
    return (int)(getDisplayMetrics2().density * 400.0F);
  }

  public synchronized boolean clearWebFormData()
  {
    WebViewDatabase localWebViewDatabase;
    try
    {
      // Synchronized so that two threads never clear the database at the same time. It returns
      // true only when the instance was obtained and cleared; disk I/O failures are logged as
      // warnings and all other failures as severe.
      localWebViewDatabase = WebViewDatabase.getInstance(this);
      localWebViewDatabase.clearFormData();
    }
    catch (Throwable localThrowable)
    {
      if ((localThrowable instanceof SQLiteDiskIOException))
        getLogger().log(Level.WARNING, "webview.db instance failure: " + localThrowable.toString());
      else
        getLogger().log(Level.SEVERE, "webview.db instance failure: " + localThrowable.toString());
      localWebViewDatabase = null;
    }
    return localWebViewDatabase != null;
  }

  public int nextId()
  {
    int i = this.idCounter + 1;
    this.idCounter = i;
    // Ids count up from 1 and go back to 1 once the counter reaches 2130706432 (0x7F000000), so
    // generated ids stay below that value; addFooterWith uses them for footer views.
    if (i >= 2130706432)
    {
      i = 1;
      this.idCounter = 1;
    }
    return i;
  }

  protected boolean isPhone()
  {
    // Any device that is not a large no-touch device is treated as a phone.
    return !getApp().isLargeNoTouchDevice2();
  }

  protected int getRequestedTabIndex(Bundle paramBundle)
  {
    int i = -1;
    try
    {
      // A "tabindex" extra on the launching intent takes precedence over the saved-state bundle;
      // -1 means neither one supplied an index.
      if ((getIntent() != null) && (getIntent().hasExtra("tabindex")))
      {
        i = getIntent().getIntExtra("tabindex", -1);
        getLogger().info("got extra tab: " + i);
      }
      else if (paramBundle != null)
      {
        i = paramBundle.getInt("tabindex", -1);
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    return i;
  }

  public void onStringsReady(String paramString1, String paramString2, String paramString3)
  {
  }

  public void launchSmackTalk(int paramInt)
  {
    Intent localIntent = new Intent(this, FantasyTeamActivity.class);
    localIntent.putExtra("team_id", paramInt);
    // Opens the team screen on tab index 2 through the same "tabindex" extra that
    // getRequestedTabIndex reads.
    localIntent.putExtra("tabindex", 2);
    startActivity(localIntent);
  }

  public void openWebView(String paramString1, String paramString2)
  {
    try
    {
      Intent localIntent = new Intent(this, WebviewActivity.class);
      localIntent.putExtra("url", paramString1);
      // The "title" extra is added only when a title is given; the web view screen always receives
      // the URL.
      if (paramString2 != null)
        localIntent.putExtra("title", paramString2);
      startActivity(localIntent);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public void launchFantasyTeams()
  {
    startActivity(new Intent(this, SettingsFantasyTeamsActivity.class));
  }

  @Override
  public void invalidateOptionsMenu()
  {
    try
    {
      // Wrapped so a failure inside the Sherlock menu code during invalidation is logged rather
      // than crashing.
      super.invalidateOptionsMenu();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", localThrowable);
    }
  }

  protected void registerSportReceiver()
  {
    // No receiver is registered once the activity is finishing or destroyed. The receiver is
    // stored so onDestroy can unregister it.
    if ((!isFinishing()) && (!isDestroyed()))
    {
      IntentFilter localIntentFilter = new IntentFilter("SportInfo");
      this.receiver = new DataRefreshReceiver(this);
      // Only senders that hold the named permission can deliver the "SportInfo" broadcast to this
      // receiver.
      registerReceiver(this.receiver, localIntentFilter, "com.zalsavan.permission.local.broadcast", null);
    }
  }

  public void refreshNow()
  {
    // Unlike refreshData, any exception from doRefresh reaches the caller.
    doRefresh();
  }

  public void setupPersonalizeButton(View paramView)
  {
    if (paramView != null)
    {
      try
      {
        View localView1 = paramView.findViewById(ViewIds.personalize_layout);
        if (localView1 != null)
        {
          // The personalize block is shown (0) only when the user has no favorites and hidden (8,
          // GONE) otherwise. On small screens the label is hidden and the button text and views
          // are stretched to full width.
          boolean bool1 = !getApp().hasAnyFavorites();
          localView1.setVisibility(bool1 ? 0 : 8);
          if (bool1)
          {
            View localView2 = localView1.findViewById(ViewIds.personalize_now);
            if (!getApp().isLargeScreenActivity(this))
            {
              localView1.findViewById(ViewIds.label).setVisibility(8);
              TextView localTextView = (TextView)localView1.findViewById(ViewIds.blue_btn_text);
              localTextView.setText("Personalize Scoreline - Pick Favorites");
              expandWidthByDevice(localView1);
              expandWidthByDevice(localView2);
              expandWidthByDevice(localTextView);
            }
            localView2.setOnClickListener(new RefreshClickListener(this));
          }
        }
      }
      catch (Throwable localThrowable)
      {
        getLogger().log(Level.SEVERE, "problem: ", localThrowable);
      }
    }
  }

  public IService getService()
  {
    return this.service;
  }

  public void setService(IService paramIService)
  {
    // Set by the service connection classes and cleared by unbindZalsavanService; every reader
    // must allow for null.
    this.service = paramIService;
  }

  public boolean supportsNotifications()
  {
    // Screens that return true are recorded as the app's last activity in onResume.
    return true;
  }

  public void launchMessage(RankedItem paramRankedItem)
  {
    try
    {
      Intent localIntent = new Intent(this, MessageActivity.class);
      // The item's rank travels as "MSG_ID" and its label as "MSG_STR".
      localIntent.putExtra("MSG_ID", paramRankedItem.getRank());
      localIntent.putExtra("MSG_STR", paramRankedItem.getLabel());
      startActivity(localIntent);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public boolean isBinding()
  {
    return this.binding;
  }

  private void rebindService()
  {
    // The same condition as in onResume is checked again, so a direct call cannot start a second
    // bind.
    if (!isBinding() && isServiceRequested() && (getService() == null))
    {
      getLogger().severe("rebinding!");
      try
      {
        this.binding = true;
        // Uses ZalsavanServiceConnection, while the first bind uses ActivityServiceConnection;
        // both are passed to bindService with BIND_AUTO_CREATE.
        this.serviceConnection = new ZalsavanServiceConnection(this, this);
        bindService(new Intent(getActivityContext(), ZalsavanService.class), this.serviceConnection, 1);
      }
      catch (Throwable localThrowable)
      {
        getLogger().log(Level.SEVERE, "cannot start service: ", localThrowable);
      }
    }
  }

  private boolean isServiceRequested()
  {
    return this.bindRequested;
  }

  public Date getServerTime()
  {
    IService localIService = getService();
    // Without a bound service the device's current time stands in for the last server refresh.
    return localIService != null ? localIService.getLastRefresh() : new Date();
  }

  @Override
  public boolean isDestroyed()
  {
    // Returns this class's own flag, which onDestroy sets before teardown, rather than the
    // platform's state; it turns true at the very start of onDestroy.
    return this.destroyed;
  }

  protected TextView getTitleView()
  {
    TextView localTextView = null;
    com.actionbarsherlock.app.ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      // Looks for the title TextView in the Sherlock custom view; it is null when there is no
      // action bar, no custom view, or no title view in it.
      View localView = localActionBar.getCustomView();
      if (localView != null)
        localTextView = (TextView)localView.findViewById(ViewIds.title);
    }
    return localTextView;
  }

  protected void setTitle(String paramString)
  {
    try
    {
      TextView localTextView = getTitleView();
      // Writes both the custom title view and the bar's own title; setupActionBar hides the bar's
      // own title, so only the custom view shows it.
      if (localTextView != null)
        localTextView.setText(paramString);
      com.actionbarsherlock.app.ActionBar localActionBar = getSupportActionBar();
      if (localActionBar != null)
        localActionBar.setTitle(paramString);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem setting AB title: ", localThrowable);
    }
  }

  public void setTitleVisible(boolean paramBoolean)
  {
    try
    {
      TextView localTextView = getTitleView();
      if (localTextView != null)
        localTextView.setVisibility(paramBoolean ? 0 : 4);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public void setupActionBar()
  {
    com.actionbarsherlock.app.ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      // The built-in title, home, up and logo elements are all turned off before the custom view
      // is set up, so only the custom view shows.
      localActionBar.setTitle("");
      localActionBar.setDisplayShowTitleEnabled(false);
      localActionBar.setDisplayHomeAsUpEnabled(false);
      localActionBar.setDisplayUseLogoEnabled(false);
      localActionBar.setDisplayShowHomeEnabled(false);
      setupCustomView();
      setTitle(this.titleText);
      localActionBar.show();
      // onActionBarReady runs last, after the title is written and the bar is shown, so subclasses
      // can rely on both.
      onActionBarReady();
    }
  }

  public void setupCustomView()
  {
    com.actionbarsherlock.app.ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      View localView = localActionBar.getCustomView();
      if (localView != null)
      {
        // The tag marks this view for findNextFocus, which uses it to step from the action bar
        // down into a DrawerLayout.
        localView.setTag(focusTag);
        localView.setOnClickListener(new SlideClickListener(this));
        localView.setOnKeyListener(new DpadKeyListener(this));
        // Integer.MAX_VALUE means no fixed focus target
        localView.setNextFocusLeftId(Integer.MAX_VALUE);
        // moveFocusForKey consumes any key whose next-focus id is Integer.MAX_VALUE without moving
        // focus, so LEFT and UP presses stay on this view.
        localView.setNextFocusUpId(Integer.MAX_VALUE);
      }
    }
  }

  protected void onActionBarReady()
  {
  }

  protected void launchGuide()
  {
    startActivity(new Intent(this, GuideActivity.class));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    try
    {
      // Refresh, settings and home (up) are handled here; any other item, or an item whose handler
      // threw, goes to the Sherlock base handling.
      if (ViewIds.refresh_option == paramMenuItem.getItemId())
      {
        doRefresh();
        return true;
      }
      if (ViewIds.settings_option == paramMenuItem.getItemId())
      {
        launchSettings();
        return true;
      }
      if (android.R.id.home == paramMenuItem.getItemId())
      {
        navigateUp();
        return true;
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", localThrowable);
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }

  public void navigateUp()
  {
    try
    {
      Class localClass1 = getApp().getDefaultActivityClass();
      // The default activity has nowhere to go up to, so nothing happens there.
      if (getClass() != localClass1)
      {
        Class localClass3 = getParentActivityClass();
        Intent localIntent1 = new Intent(this, localClass3);
        // When the parent belongs to a different task, a new stack with the parent is built and
        // this activity finishes.
        if (NavUtils.shouldUpRecreateTask(this, localIntent1))
        {
          getLogger().info("recreating app stack for: " + localClass3);
          TaskStackBuilder localTaskStackBuilder = TaskStackBuilder.create(this);
          localTaskStackBuilder.addNextIntent(localIntent1);
          localTaskStackBuilder.startActivities();
          finish();
        }
        else
        {
          IService localIService = getService();
          if (localIService != null)
          {
            // If a bound service knows a live instance of the parent, it is reordered to the front
            // (131072 is FLAG_ACTIVITY_REORDER_TO_FRONT) instead of a new one being created.
            if (localIService.findActivityByClass(localClass3) == null)
            {
              Class localClass4 = getParentActivityClass();
              if (localIService.findActivityByClass(localClass4) == null)
              {
                getLogger().info("nav up is launching activity: " + localClass4.getSimpleName());
                startActivity(localIntent1);
              }
              else
              {
                getLogger().info("nav up is bringing activity to front: " + localClass4.getSimpleName());
                localIntent1.addFlags(131072);
                startActivity(localIntent1);
              }
            }
            else
            {
              getLogger().info("nav up is bringing activity to front: " + localClass3.getSimpleName());
              localIntent1.addFlags(131072);
              startActivity(localIntent1);
            }
          }
          else
          {
            // Without a service there is no way to check, so a new parent instance is always
            // started.
            startActivity(localIntent1);
          }
          // On this path this activity finishes in every case, so up never leaves it below the
          // parent.
          finish();
        }
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public Class<? extends AbstractActivity> getParentActivityClass()
  {
    // Default parent comes from the same class mapping as getFallbackActivity; subclasses can
    // override it to name a different parent.
    return getFallbackActivity(getClass());
  }

  protected MenuItem findMenuItem(Menu paramMenu, int paramInt)
  {
    MenuItem localMenuItem = paramMenu.findItem(paramInt);
    if (localMenuItem == null)
      getLogger().severe("cannot load menu item");
    else
      localMenuItem.setShowAsAction(1);
    return localMenuItem;
  }

  public void updateProgress(boolean paramBoolean)
  {
    if (!isDestroyed())
    {
      try
      {
        if (paramBoolean)
        {
          // The spinner is shown only on the first increment and hidden only when the count
          // reaches zero. For example, two starts and one finish keep it shown, and a second
          // finish hides it. The show and hide are posted to the UI thread.
          this.busyCount++;
          if (this.busyCount <= 1)
            runOnUiThread(new SpinnerShowRunnable(this));
        }
        else
        {
          this.busyCount--;
          if (this.busyCount <= 0)
          {
            // Clamped at zero so an extra finish call cannot push the count negative and delay a
            // later show.
            this.busyCount = 0;
            runOnUiThread(new SpinnerHideTask(this));
          }
        }
      }
      catch (Throwable localThrowable)
      {
        getLogger().log(Level.SEVERE, "problem: ", localThrowable);
      }
    }
  }

  public void setDialog(Dialog paramDialog)
  {
    // A dialog stored here is dismissed in onDestroy if it is still showing.
    this.dialog = paramDialog;
  }

  public void launchSocialRegister()
  {
    startActivityForResult(new Intent(getActivityContext(), SettingsSocialRegisterActivity.class), 511);
  }

  protected void launchAbout()
  {
    try
    {
      openWebView(getAboutUrl(), "About");
      getApp().trackScreen("/prefs/about");
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  protected String getAboutUrl()
  {
    StringBuilder localStringBuilder = new StringBuilder(String.format("%sapps/about/?version=%s&build=%d&server=%s",
        ServerChoice.baseUrl, getApp().getVersionName(), Integer.valueOf(getApp().getVersionCode()), ServerChoice.currentServer.getServer()));
    // The format string already has a "?" and does not end with "&", so buildQueryParams adds
    // "&device_type=..." and the other device parameters.
    return localStringBuilder.append(buildQueryParams(localStringBuilder.toString())).toString();
  }

  public boolean isNetworkConnected()
  {
    try
    {
      // Only the Wi-Fi network (type 1) is checked, so a device on mobile data alone reports
      // false.
      NetworkInfo localNetworkInfo = ((ConnectivityManager)getSystemService("connectivity")).getNetworkInfo(1);
      if ((localNetworkInfo != null) && (localNetworkInfo.isConnected()))
        return true;
      return false;
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
      return false;
    }
  }

  public Dialog getDialog()
  {
    return this.dialog;
  }

  public void launchSportsSelect()
  {
    try
    {
      startActivity(new Intent(getActivityContext(), SettingsSportsSelectActivity.class));
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  protected String getGraphUrl(int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    StringBuilder localStringBuilder = new StringBuilder(ServerChoice.baseUrl).append("2dgraph/").append(String.valueOf(paramInt))
        .append("/?");
    // The path always ends in "/?"; each favourite flag adds "&away_team_fav=1" or
    // "&home_team_fav=1".
    if (paramBoolean1)
      localStringBuilder.append("&away_team_fav=1");
    if (paramBoolean2)
      localStringBuilder.append("&home_team_fav=1");
    try
    {
      // drop the alpha byte of the ARGB color
      String str = Integer.toHexString(getResources().getColor(ColorIds.game_cell_bg)).substring(2);
      // Integer.toHexString of an opaque colour such as 0xFF112233 gives "ff112233", and dropping
      // two characters leaves "112233".
      localStringBuilder.append("&background=").append(str);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    // The URL already holds a "?" and does not end with "&", so buildQueryParams adds "&" before
    // the device parameters.
    return localStringBuilder.append(buildQueryParams(localStringBuilder.toString())).toString();
  }

  protected void refreshSidebar()
  {
    try
    {
      BaseTabFragment localBaseTabFragment = getRightSidebar();
      if (localBaseTabFragment != null)
        localBaseTabFragment.doRefresh(false);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  protected BaseTabFragment getRightSidebar()
  {
    // Uses the same "right_sidebar" tag that updateSidebar adds the fragment under.
    return (BaseTabFragment)getSupportFragmentManager().findFragmentByTag("right_sidebar");
  }

  public BaseTabFragment getSidebar()
  {
    return getRightSidebar();
  }

  public SlidingMenuAdapter getDrawerAdapter()
  {
    return this.drawerAdapter;
  }

  public Handler getHandler()
  {
    return this.handler;
  }

  public boolean overridesDefaultNavigation()
  {
    return false;
  }

  protected String buildFaqUrl(String paramString)
  {
    // The base path has no "?", so buildQueryParams starts the query with "?". The version, build
    // and server are added after it, and the caller's fragment is added last as given.
    StringBuilder localStringBuilder = new StringBuilder(String.format("%sapps/faq/sidebar/", ServerChoice.baseUrl));
    try
    {
      String str1 = ServerChoice.currentServer.getServer();
      // A trailing slash is cut off the server name, so "host/" is sent as "host".
      String str2 = str1.endsWith("/") ? str1.substring(0, str1.length() - 1) : str1;
      localStringBuilder.append(buildQueryParams(localStringBuilder.toString()));
      localStringBuilder.append(String.format("&version=%s&build=%d&server=%s", getApp().getVersionName(), Integer.valueOf(getApp().getVersionCode()), str2));
      localStringBuilder.append(paramString);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    return localStringBuilder.toString();
  }

  public String getFacebookErrorMessage(FacebookRequestError paramFacebookRequestError)
  {
    int i = paramFacebookRequestError.getUserActionMessageId();
    // A message id of 0 means the error has no user-facing string, so the raw error message is
    // used.
    return i != 0 ? getResources().getString(i) : paramFacebookRequestError.getErrorMessage();
  }

  public FacebookAttachTask runAsyncTask(String paramString, boolean paramBoolean)
  {
    FacebookAttachTask localTask = null;
    try
    {
      // The boolean is passed to the task constructor; the task is returned so the caller can keep
      // it, or null if creating or starting it failed.
      localTask = new FacebookAttachTask(paramString, this, paramBoolean);
      localTask.execute();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    return localTask;
  }

  protected FacebookAttachTask executeDefaultFacebookTask(String paramString)
  {
    FacebookAttachTask localTask = null;
    try
    {
      localTask = new FacebookAttachTask(paramString, this);
      localTask.execute();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    return localTask;
  }

  public void onEnterHook()
  {
  }

  public void onExitHook()
  {
  }

  public void showMessage(String paramString1, String paramString2)
  {
    showMessageOnce(paramString1, paramString2, false);
  }

  public void showMessageOnce(String paramString1, String paramString2, boolean paramBoolean)
  {
    // The throttle applies only when the flag is true; in both cases the time is recorded, so an
    // unthrottled message also starts a new 5 s window for throttled ones.
    if ((!paramBoolean) || (isToastCooldownOver()))
    {
      this.lastToastTime = new Date();
      showToast(paramString1, paramString2, false);
    }
  }

  public void showMessageRes(int paramInt1, int paramInt2)
  {
    // Resource-based form of showMessage, not throttled; showResultRes and showMessageWithResId
    // below go through the 5 s throttle.
    showMessage(getResources().getString(paramInt1), getResources().getString(paramInt2));
  }

  public void showResultRes(int paramInt1, int paramInt2)
  {
    showMessageOnce(getResources().getString(paramInt1), getResources().getString(paramInt2), true);
  }

  public void showMessageWithResId(String paramString, int paramInt)
  {
    showMessageOnce(paramString, getResources().getString(paramInt), true);
  }

  public void showStatusRes(String paramString, int paramInt)
  {
    String str = getResources().getString(paramInt);
    showMessage(paramString, str);
  }

  public void showSuccessMessage(String paramString1, String paramString2)
  {
    // Success form: shows the success icon, centred on screen, as a long toast.
    showToast(paramString1, paramString2, true);
  }

  public void showStatusText(int paramInt, String paramString)
  {
    String str = getResources().getString(paramInt);
    showToast(str, paramString, true);
  }

  protected void showSuccessToast(String paramString)
  {
    // The empty second line makes displayToast hide line2, so only the title is shown, as a short,
    // centred success toast.
    displayToast(true, paramString, "", true);
  }

  private void showToast(String paramString1, String paramString2, boolean paramBoolean)
  {
    displayToast(false, paramString1, paramString2, paramBoolean);
  }

  private void displayToast(boolean paramBoolean1, String paramString1, String paramString2, boolean paramBoolean2)
  {
    try
    {
      // Arguments in order: short duration, first line, second line, success. The custom layout is
      // inflated against the toast_layout_root view of the current layout.
      Toast localToast = new Toast(this);
      View localView = getLayoutInflater().inflate(LayoutResources.toast_result, (ViewGroup)findViewById(ViewIds.toast_layout_root));
      if (localView != null)
      {
        ImageView localImageView = (ImageView)localView.findViewById(ViewIds.toast_img);
        if (paramBoolean2)
          localImageView.setImageResource(DrawableIds.success_icon);
        else
          localImageView.setImageResource(DrawableIds.fail_icon);
        if (paramString1 != null)
          ((TextView)localView.findViewById(ViewIds.line1)).setText(paramString1);
        TextView localTextView1 = (TextView)localView.findViewById(ViewIds.line2);
        // An empty or null second line hides its view (8, GONE) instead of leaving a blank row.
        if ((paramString2 != null) && (paramString2.length() > 0))
          localTextView1.setText(paramString2);
        else
          localTextView1.setVisibility(8);
        localToast.setView(localView);
      }
      // Success toasts are centred (17 is Gravity.CENTER); failures keep the default position.
      if (paramBoolean2)
        localToast.setGravity(17, 0, 0);
      if (paramBoolean1)
        localToast.setDuration(0);
      else
        localToast.setDuration(1);
      localToast.show();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  protected DisplayMetrics getDisplayMetrics2()
  {
    DisplayMetrics localDisplayMetrics = new DisplayMetrics();
    // Fresh metrics are read on each call, so the values follow rotation.
    getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    return localDisplayMetrics;
  }

  public float getScreenHeight()
  {
    DisplayMetrics localDisplayMetrics = getDisplayMetrics2();
    // Height in dp: 1920 px at density 3.0 gives 640. A zero density returns the raw pixel count
    // instead of dividing by zero.
    return localDisplayMetrics.density == 0.0F ? localDisplayMetrics.heightPixels
        : localDisplayMetrics.heightPixels / localDisplayMetrics.density;
  }

  public void launchUserProfile(int paramInt)
  {
    Intent localIntent = new Intent(this, UserProfileActivity.class);
    localIntent.putExtra("userId", paramInt);
    startActivity(localIntent);
  }

  protected boolean canSendEmail()
  {
    boolean bool3 = false;
    try
    {
      Intent localIntent1 = new Intent("android.intent.action.SEND");
      localIntent1.setType("plain/text");
      PackageManager localPackageManager = getPackageManager();
      if (localPackageManager != null)
      {
        List<ResolveInfo> localList = localPackageManager.queryIntentActivities(localIntent1, 0);
        bool3 = localList.size() > 0;
        // On large no-touch devices, a single handler from the stub package is treated as no email
        // app, so the user gets the "no email app" message instead of a dead chooser.
        if ((bool3) && (getApp().isLargeNoTouchDevice2()) && (localList.size() == 1))
        {
          ActivityInfo localActivityInfo = localList.get(0).activityInfo;
          if ((localActivityInfo != null) && (localActivityInfo.packageName.startsWith("com.google.android.tv.frameworkpackagestubs")))
            bool3 = false;
        }
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", localThrowable);
    }
    return bool3;
  }

  public void sendEmailInvite(String[] paramArrayOfString)
  {
    if (!canSendEmail())
    {
      showMessageRes(StringResources.no_email_app, StringResources.configure_for_email);
      return;
    }
    try
    {
      boolean plainText = false;
      Intent localIntent1 = new Intent("android.intent.action.SEND");
      localIntent1.setType("text/html");
      PackageManager localPackageManager = getPackageManager();
      // An HTML body is used when some app accepts text/html; otherwise the intent switches to
      // plain text with the link on its own line.
      if ((localPackageManager != null) && (localPackageManager.queryIntentActivities(localIntent1, 0).size() > 0))
        localIntent1.putExtra("android.intent.extra.TEXT",
            Html.fromHtml("<p>" + getResources().getString(StringResources.email_invite)
            + "</p><p><a href='http://www.scoreline.example/apps/get/'>Get the free Scoreline Sports app.</a></p>"));
      else
        plainText = true;
      if (plainText)
      {
        localIntent1.setType("plain/text");
        localIntent1.putExtra("android.intent.extra.TEXT",
            getResources().getString(StringResources.email_invite) + "\nhttp://www.scoreline.example/apps/get/");
      }
      if (paramArrayOfString != null)
        localIntent1.putExtra("android.intent.extra.EMAIL", paramArrayOfString);
      localIntent1.putExtra("android.intent.extra.SUBJECT", "What sports to watch?");
      // Goes through a chooser, so the user picks the email app each time; a missing handler shows
      // the same message as the check above.
      getActivityContext().startActivity(Intent.createChooser(localIntent1, "Send Email"));
      getApp().trackScreen("/friends/add/email");
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      getLogger().warning("Emailer activity NOT found!");
      showMessageRes(StringResources.no_email_app, StringResources.configure_for_email);
    }
  }

  public void sendReferral()
  {
    if (!canSendEmail())
    {
      showMessageRes(StringResources.no_email_app, StringResources.configure_for_email);
      return;
    }
    try
    {
      Intent localIntent1 = new Intent("android.intent.action.SEND");
      localIntent1.setType("plain/text");
      localIntent1.putExtra("android.intent.extra.SUBJECT", "Using a new app - Scoreline Sports");
      // Subject and body are fixed text; the body comes from getReferralMessage.
      localIntent1.putExtra("android.intent.extra.TEXT", getReferralMessage());
      getActivityContext().startActivity(Intent.createChooser(localIntent1, "Send Email"));
      getApp().trackScreen("/friends/add/referral");
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      showMessageRes(StringResources.no_email_app, StringResources.configure_for_email);
    }
  }

  private String getSmsLinkText()
  {
    SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder();
    localSpannableStringBuilder.append("");
    int i = localSpannableStringBuilder.length();
    localSpannableStringBuilder.append("http://www.scoreline.example/apps/get/");
    int j = localSpannableStringBuilder.length();
    // 33 is SPAN_EXCLUSIVE_EXCLUSIVE. toString drops spans, so the result is plain text, here just
    // the link because the first append is empty.
    localSpannableStringBuilder.setSpan(new URLSpan("http://www.scoreline.example/apps/get/"), i, j, 33);
    return localSpannableStringBuilder.toString();
  }

  private String getReferralMessage()
  {
    SpannableStringBuilder localSpannableStringBuilder = new SpannableStringBuilder();
    localSpannableStringBuilder.append("Hey! I've been using a new sports app that will let us know when there's a great game going on involving our favorite teams and sports. We can even recommend games to each other using 'Scoreline Alerts'.\n\n");
    localSpannableStringBuilder.append("Download it for free and let me know what you think.\n");
    int i = localSpannableStringBuilder.length();
    localSpannableStringBuilder.append("http://www.scoreline.example/apps/get/");
    int j = localSpannableStringBuilder.length();
    // As in getSmsLinkText, the URLSpan does not survive toString, so the message carries the link
    // as plain text.
    localSpannableStringBuilder.setSpan(new URLSpan("http://www.scoreline.example/apps/get/"), i, j, 33);
    return localSpannableStringBuilder.toString();
  }

  public void sendSms()
  {
    try
    {
      boolean onlyHangouts = true;
      boolean hasSmsApps = false;
      String hangoutsActivity = null;
      // From API 19 on, the send intent is aimed at the default SMS package; a null package leaves
      // it open to any handler.
      if (Build.VERSION.SDK_INT > 18)
      {
        String str1 = Telephony.Sms.getDefaultSmsPackage(this);
        getLogger().info("default sms: " + str1);
        sendSmsVia(str1);
        getApp().trackScreen("/friends/add/sms");
      }
      else
      {
        Intent localIntent1 = new Intent("android.intent.action.VIEW");
        localIntent1.setData(Uri.parse("sms:"));
        String str3 = getSmsLinkText();
        localIntent1.putExtra("sms_body", str3);
        localIntent1.putExtra("android.intent.extra.TEXT", str3);
        PackageManager localPackageManager = getPackageManager();
        boolean hasHangouts;
        if (localPackageManager != null)
        {
          // Below API 19, the VIEW "sms:" handlers are listed. The body goes in both "sms_body"
          // and EXTRA_TEXT so either kind of handler can read it.
          List<ResolveInfo> localList = localPackageManager.queryIntentActivities(localIntent1, 0);
          hasSmsApps = localList.size() > 0;
          Iterator<ResolveInfo> localIterator = localList.iterator();
          hasHangouts = false;
          while (localIterator.hasNext())
          {
            ResolveInfo localResolveInfo = localIterator.next();
            getLogger().info("sms app: " + localResolveInfo);
            if (localResolveInfo.toString().contains("com.google.android.apps.babel.phone"))
            {
              if (localResolveInfo.activityInfo != null)
                hangoutsActivity = localResolveInfo.activityInfo.name;
              hasHangouts = true;
            }
          }
          // onlyHangouts stays true only when the hard-coded package is the one and only handler;
          // in that case its activity name is passed to sendSmsVia instead of showing a chooser.
          if ((!hasHangouts) || (localList.size() != 1))
            onlyHangouts = false;
        }
        else
        {
          onlyHangouts = false;
          hasHangouts = false;
        }
        if (hasSmsApps)
        {
          if (hasHangouts)
          {
            if (onlyHangouts && (hangoutsActivity != null))
              sendSmsVia(hangoutsActivity);
            else
              getActivityContext().startActivity(Intent.createChooser(localIntent1, "Choose SMS (texting) app:"));
          }
          else
          {
            getActivityContext().startActivity(Intent.createChooser(localIntent1, "Choose SMS (texting) app:"));
          }
          getApp().trackScreen("/friends/add/sms");
        }
        else
        {
          // No handler at all, or a missing activity at launch, shows the "no SMS app" message.
          showMessageRes(StringResources.no_sms_app, StringResources.configure_for_sms);
        }
      }
    }
    catch (ActivityNotFoundException localActivityNotFoundException)
    {
      showMessageRes(StringResources.no_sms_app, StringResources.configure_for_sms);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Cannot handle: ", localThrowable);
    }
  }

  private void sendSmsVia(String paramString)
  {
    getLogger().info("sending sms request via ACTION_SEND to: " + paramString);
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("text/plain");
    localIntent.putExtra("android.intent.extra.TEXT", getSmsLinkText());
    // Without a package, the system resolves the SEND intent among all text/plain handlers.
    if (paramString != null)
      localIntent.setPackage(paramString);
    startActivity(localIntent);
  }

  public void unbindZalsavanService()
  {
    try
    {
      IService localIService = getService();
      // The service's attachActivity is called with this activity just before the reference is
      // dropped.
      if (localIService != null)
        localIService.attachActivity(this);
      setService(null);
      if (this.serviceConnection != null)
      {
        unbindService(this.serviceConnection);
        // The connection is cleared after unbinding, so a second call skips unbindService.
        this.serviceConnection = null;
      }
    }
    catch (Throwable localThrowable)
    {
      String str = localThrowable.getMessage();
      // Unbinding a connection the platform does not know only logs at info level; any other
      // failure is logged as severe.
      if ((str != null) && str.contains("Service not registered"))
        getLogger().info("problem unbinding: " + localThrowable);
      else
        getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  protected MenuInflater inflateRefreshMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(ViewIdResources.refresh, paramMenu);
    return localMenuInflater;
  }

  public void setKeyboardVisible(boolean paramBoolean)
  {
    try
    {
      getLogger().info("setKeyboardVisible: " + String.valueOf(paramBoolean));
      InputMethodManager localInputMethodManager = (InputMethodManager)getSystemService("input_method");
      View localView = getCurrentFocus();
      // Showing uses flag 1 (SHOW_IMPLICIT) on the focused view. Hiding uses flag 2
      // (HIDE_NOT_ALWAYS) and needs a focused view for its window token, so with none nothing is
      // hidden.
      if (paramBoolean)
        localInputMethodManager.showSoftInput(localView, 1);
      else if (localView != null)
        localInputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), 2);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.WARNING, "Problem in setKeyboardVisible: ", localThrowable);
    }
  }

  public void onNotificationPrefChanged(boolean paramBoolean)
  {
    // Push registration runs only when the new setting differs from the app's needsPush value, so
    // toggling to the current state does nothing.
    if (paramBoolean != getApp().needsPush())
    {
      getLogger().info("changed notification prefs");
      getApp().registerGcmPush();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled;
    try {
      handled = super.onKeyUp(keyCode, event);
    }
    catch(Throwable th) {
      getLogger().log(Level.SEVERE, "problem: ", th);
      // A failure in key-up handling is reported as handled so the event does not travel any
      // further.
      handled = true;
    }
    return handled;
  }

  public void setLiveCounts(Map<Integer, Integer> paramMap)
  {
    this.liveCounts = paramMap;
  }

  public void addFooter(ListView paramListView)
  {
    addFooterWith(paramListView, false);
  }

  public void addFooterWith(ListView paramListView, boolean paramBoolean)
  {
    try
    {
      View localView = getLayoutInflater().inflate(LayoutResources.list_footer, null);
      if (localView != null)
      {
        // A fresh id from nextId; the boolean becomes the footer's isSelectable argument.
        localView.setId(nextId());
        paramListView.addFooterView(localView, null, paramBoolean);
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem adding list footer: ", localThrowable);
    }
  }

  protected boolean isMainThread()
  {
    // Compares loopers, so it is true only on the main thread.
    return Looper.getMainLooper().equals(Looper.myLooper());
  }

  public void onDrawerOpened()
  {
    try
    {
      // Needs both the adapter and the list, which exist only after setupDrawer found a drawer.
      // Counts are loaded before refreshAll so the redrawn rows show them, and focus then moves
      // into the list.
      if ((this.drawerAdapter != null) && (this.slidingList != null))
      {
        loadLiveCounts();
        this.drawerAdapter.refreshAll();
        this.slidingList.requestFocus();
        restoreDrawerState();
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem with sliding drawer open: ", localThrowable);
    }
  }

  public League createMySportsItem()
  {
    // Each pinned item pairs a placeholder sport with the same negative id, and selectLeague and
    // getLiveCount dispatch on that id.
    return new ActivityPinnedItem(this, mySportsFakeSport, "my_sports", -1, "", "My Sports", 0, "My Sports", false);
  }

  public League createAllSportsItem()
  {
    return new ActivityPinnedItemAlt(this, allSportsFakeSport, "all_sports", -7, "", "All Sports", 0, "All Sports", false);
  }

  public League createMyTeamsItem()
  {
    return new UnrestrictedDateItemA(this, myTeamsFakeSport, "my_teams", -2, "", "My Teams", 0, "My Teams", false);
  }

  public League createFriendsGamesItem()
  {
    return new UnrestrictedDateItemB(this, friendsGamesFakeSport, "friends_games", -5, "", "Friends Games", 0, "Friends Games", false);
  }

  public League createOffSeasonItem()
  {
    return new UnrestrictedDateItemC(this, offSeasonFakeSport, "off_season", -8, "", "Off-season", 0, "Off-season", false);
  }

  public League createOtherSportsItem()
  {
    return new UnrestrictedDateItemD(this, otherSportsFakeSport, "other_sports", -9, "", "Other Sports", 0, "Other Sports", false);
  }

  private void onDrawerItemSelected(SlidingMenuItem paramItem)
  {
    try
    {
      Class localClass = getClass();
      // Choosing the item for the current screen launches nothing, and the drawer is closed in
      // every case.
      if (paramItem.getType().getActivityClass() != localClass)
      {
        switch (paramItem.getType())
        {
          case GUIDE:
            launchGuide();
            break;
          case PROFILE:
            launchSettings();
            break;
          case FEED:
            startActivity(new Intent(this, FeedActivity.class));
            break;
          case LEAGUE:
            selectLeague(paramItem);
            break;
          default:
            break;
        }
      }
      closeDrawerPanel();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  private void selectLeague(SlidingMenuItem paramItem)
  {
    try
    {
      String str = null;
      switch (paramItem.getId())
      {
        // The off-season (-8) and other-sports (-9) items set no filter, so they open nothing.
        case -9:
        case -8:
          break;
        case -7:
          str = App.ALL_SPORTS_PREF;
          break;
        case -5:
          str = App.FRIENDS_GAMES_PREF;
          break;
        case -2:
          // My Teams without favourite teams sends the user to pick sports and shows a prompt
          // instead of an empty guide; My Sports does the same when there are neither favourite
          // sports nor leagues.
          if (!getApp().hasFavoriteTeams())
          {
            launchSportsSelect();
            showMessage("Please add favorite teams", "");
            return;
          }
          str = App.MY_TEAMS_PREF;
          break;
        case -1:
          if ((!getApp().hasFavoriteSports()) && (!getApp().hasFavoriteLeagues()))
          {
            launchSportsSelect();
            showMessage("Please add favorite sports", "");
            return;
          }
          str = App.MY_SPORTS_PREF;
          break;
        default:
        {
          IService localIService = getService();
          if (localIService != null)
          {
            // Real leagues become the filter "pref_" plus their league key; an unknown id or no
            // service leaves the filter null, so nothing launches.
            League localLeague = localIService.getLeague(paramItem.getId());
            if (localLeague != null)
              str = "pref_" + localLeague.getLeagueKey();
          }
          break;
        }
      }
      if (str != null)
      {
        // The filter is stored on the App before the guide launches, so the guide opens with it.
        getApp().setGuideFilter(str);
        launchGuide();
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  private void loadLiveCounts()
  {
    IService localIService = getService();
    if (localIService != null)
    {
      // Takes the service's current map of live counts; the count task starts only while the
      // screen is visible and on.
      this.liveCounts = localIService.getLiveCounts();
      if (isVisibleOnScreen())
        startCountTask();
    }
  }

  private synchronized void startCountTask()
  {
    try
    {
      // Synchronized with the null check, so concurrent callers start at most one
      // FavoriteCountTask.
      if (this.countTask == null)
      {
        this.countTask = new FavoriteCountTask(this);
        this.countTask.execute();
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public int getLiveCount(SlidingMenuItem paramItem, IService paramIService)
  {
    int i = 0;
    // A null liveCounts returns 0 for every item, including the -7, -8 and -9 items that ask the
    // service directly.
    if ((this.liveCounts != null) && (paramItem != null))
    {
      try
      {
        switch (paramItem.getType())
        {
          case LEAGUE:
            switch (paramItem.getId())
            {
              case -9:
                if (paramIService != null)
                  i = paramIService.countGames(new String[] { String.valueOf(-9) });
                break;
              case -8:
                if (paramIService != null)
                  i = paramIService.countGames(new String[] { String.valueOf(-8) });
                break;
              case -7:
                if (paramIService != null)
                  i = paramIService.countGames(new String[] { String.valueOf(-7) });
                break;
              default:
              {
                // Other league items read their own count from the map, with a missing entry
                // counting as 0.
                Integer localInteger = this.liveCounts.get(paramItem.getId());
                if (localInteger != null)
                  i = localInteger;
                break;
              }
            }
            break;
          case SPORT:
            if (paramIService != null)
            {
              // A sport sums its leagues' live counts, treating missing entries as 0; leagues with
              // 2 and 3 live games give 5.
              Iterator<League> localIterator = paramIService.getLeaguesForSport(paramItem.getId()).iterator();
              i = 0;
              while (localIterator.hasNext())
              {
                League localLeague = localIterator.next();
                Integer localInteger = this.liveCounts.get(localLeague.getId());
                i += localInteger == null ? 0 : localInteger.intValue();
              }
            }
            break;
          default:
            break;
        }
      }
      catch (Throwable localThrowable)
      {
        getLogger().log(Level.SEVERE, "problem getting live count: ", localThrowable);
      }
    }
    return i;
  }

  protected BaseTabFragment updateSidebar()
  {
    FragmentManager localFragmentManager;
    BaseTabFragment existing;
    BaseTabFragment created;
    try
    {
      FrameLayout localFrameLayout = (FrameLayout)findViewById(ViewIds.right_side_layout);
      // Layouts without right_side_layout get no sidebar; when the sidebar is switched off, the
      // frame is hidden (8, GONE).
      if (localFrameLayout == null)
        return null;
      if (!isSidebarVisible())
      {
        localFrameLayout.setVisibility(8);
        return null;
      }
      localFrameLayout.setVisibility(0);
      localFragmentManager = getSupportFragmentManager();
      existing = (BaseTabFragment)localFragmentManager.findFragmentByTag("right_sidebar");
      // A new fragment is built on every call, even when an existing one will be kept.
      created = createSidebarFragment();
      if ((existing == null) && (created == null))
        return null;
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
      return null;
    }
    BaseTabFragment sidebar;
    FragmentTransaction localFragmentTransaction;
    try
    {
      localFragmentTransaction = localFragmentManager.beginTransaction();
      sidebar = existing;
      if (existing != null)
      {
        // An existing fragment of the same class is kept; one of a different class is removed and
        // replaced with the new one.
        if ((created != null) && (!existing.getClass().equals(created.getClass())))
        {
          localFragmentTransaction.remove(existing);
          sidebar = created;
        }
      }
      else
      {
        sidebar = created;
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
      // If building the transaction fails, the new fragment is returned without having been added.
      return created;
    }
    try
    {
      // A fragment that is already added is only shown; otherwise it is added under the
      // "right_sidebar" tag that getRightSidebar looks up.
      if (sidebar.isAdded())
        localFragmentTransaction.show(sidebar);
      else
        localFragmentTransaction.add(ViewIds.right_side_layout, sidebar, "right_sidebar");
      localFragmentTransaction.commit();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    return sidebar;
  }

  public boolean isSidebarVisible()
  {
    // Shown only on large-screen activities, and only while the app setting has not hidden it.
    return getApp().isLargeScreenActivity(this) && !getApp().isSidebarHidden();
  }

  public BaseTabFragment createSidebarFragment()
  {
    // Overridable default; updateSidebar swaps fragments only when the class returned here
    // changes.
    return new GameListFragment();
  }

  public String buildQueryParams(String paramString)
  {
    StringBuilder localStringBuilder = new StringBuilder("");
    if (paramString != null)
    {
      // The separator depends on the URL passed in: none contains "?" gives "?", one that does not
      // end in "&" gives "&", one ending in "&" gives nothing, and null gives no separator at all.
      if (!paramString.contains("?"))
        localStringBuilder.append("?");
      else if (!paramString.endsWith("&"))
        localStringBuilder.append("&");
    }
    localStringBuilder.append("device_type");
    localStringBuilder.append("=");
    localStringBuilder.append(getApp().getDeviceType());
    localStringBuilder.append("&");
    localStringBuilder.append("zalsavan_vers");
    localStringBuilder.append("=");
    localStringBuilder.append(getApp().getVersionCode());
    localStringBuilder.append("&");
    localStringBuilder.append("device_size");
    localStringBuilder.append("=");
    localStringBuilder.append(getApp().getDeviceSize(this));
    localStringBuilder.append("&");
    localStringBuilder.append("aos");
    localStringBuilder.append("=");
    localStringBuilder.append(getApp().getOsVersion());
    // "amzn=true" is added only on large no-touch devices that are not Google TV.
    if (getApp().isLargeNoTouchDevice2() && !getApp().isGoogleTv())
      localStringBuilder.append("&amzn=true");
    return localStringBuilder.toString();
  }

  public void openUrl(String paramString)
  {
    try
    {
      String str1 = Uri.parse(paramString).getPath();
      // The path is lowercased before the internal-video check, so the match ignores case; the
      // full original URL is what gets opened.
      String str2 = str1 != null ? str1.toLowerCase() : str1;
      if (getApp().isInternalVideoPath(str2))
      {
        getLogger().info("launching internal viewer for: " + paramString);
        Intent localIntent = new Intent(this, MP4VideoActivity.class);
        localIntent.putExtra("url", paramString);
        startActivity(localIntent);
      }
      else
      {
        getLogger().info("launching browser for: " + paramString);
        // Any other URL goes to openLink with an empty title.
        openLink(paramString, "");
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  public void openDrawerPanel()
  {
    if (this.drawerLayout != null)
    {
      // Expansion state is restored before the drawer opens so groups appear as the user last left
      // them.
      restoreDrawerState();
      this.drawerLayout.openDrawer(this.slidingList);
      this.slidingList.requestFocus();
    }
  }

  public void closeDrawerPanel()
  {
    if (this.drawerLayout != null)
    {
      // State is saved before closing, so the next open in this or another activity can restore
      // it.
      saveDrawerState();
      this.drawerLayout.closeDrawer(this.slidingList);
    }
  }

  public boolean isDrawerOpen()
  {
    return this.drawerLayout != null ? this.drawerLayout.isDrawerOpen(this.slidingList) : false;
  }

  public void saveDrawerState()
  {
    try
    {
      int i = this.drawerAdapter.getGroupCount();
      ArrayList<SlidingMenuItem> localArrayList = new ArrayList<SlidingMenuItem>();
      for (int j = 0; j < i; j++)
      {
        SlidingMenuItem localItem = (SlidingMenuItem)this.drawerAdapter.getGroup(j);
        if (localItem != null)
        {
          // Each group's expanded flag is written onto its item, and the list is stored in the
          // App, the same store restoreDrawerState reads from.
          if (this.slidingList.isGroupExpanded(j))
            localItem.setExpanded(true);
          else
            localItem.setExpanded(false);
          localArrayList.add(localItem);
        }
      }
      getApp().storeDrawerGroups(localArrayList);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem saving drawer state", localThrowable);
    }
  }

  public void restoreDrawerState()
  {
    try
    {
      if (this.drawerAdapter != null)
      {
        int i = this.drawerAdapter.getGroupCount();
        for (SlidingMenuItem localSaved : getApp().getDrawerGroups())
        {
          for (int j = 0; j < i; j++)
          {
            SlidingMenuItem localItem = (SlidingMenuItem)this.drawerAdapter.getGroup(j);
            // Saved groups are matched to the current groups by both id and type, so an item that
            // has left the menu is ignored and a new item keeps the list's default.
            if ((localItem != null) && (localSaved.getId() == localItem.getId()) && (localSaved.getType() == localItem.getType()))
            {
              if (localSaved.isExpanded())
                this.slidingList.expandGroup(j);
              else
                this.slidingList.collapseGroup(j);
            }
          }
        }
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem restoring drawer", localThrowable);
    }
  }

  public void setupDrawer()
  {
    try
    {
      this.drawerLayout = (DrawerLayout)findViewById(ViewIds.drawer_layout);
      if (this.drawerLayout != null)
      {
        // The toggle is the DrawerLayout's listener, so open and close events reach it; 8388611 is
        // Gravity.START, placing the shadow on the start edge.
        this.drawerToggle = new NavigationDrawerToggle(this, this, this.drawerLayout, DrawableIds.nav_home, StringResources.drawer_open, StringResources.drawer_close);
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        this.drawerLayout.setDrawerShadow(DrawableIds.drawer_shadow, 8388611);
        this.slidingList = (ExpandableListView)findViewById(ViewIds.sliding_list);
        this.slidingList.setGroupIndicator(null);
        this.slidingList.setItemsCanFocus(true);
        this.slidingList.setNextFocusRightId(Integer.MAX_VALUE);
        this.slidingList.setNextFocusLeftId(Integer.MAX_VALUE);
        // When the list itself holds focus, these Integer.MAX_VALUE ids make moveFocusForKey
        // consume RIGHT, LEFT and DOWN presses, so focus stays in the drawer.
        this.slidingList.setNextFocusDownId(Integer.MAX_VALUE);
        this.drawerAdapter = new SlidingMenuAdapter(this.slidingList, this, new TagClickListener(this));
        this.slidingList.setAdapter(this.drawerAdapter);
      }
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  protected boolean isHardwareKeyboard()
  {
    // Returns true when the configuration reports value 1, Configuration.KEYBOARD_NOKEYS.
    return getResources().getConfiguration().keyboard == 1;
  }

  public void openLink(String paramString1, String paramString2)
  {
    // Opens the system viewer while isGoogleReachable reports true, and the in-app web view
    // otherwise, passing the title on to it.
    if (getApp().isGoogleReachable())
    {
      Intent localIntent = new Intent("android.intent.action.VIEW");
      localIntent.setData(Uri.parse(paramString1));
      startActivity(localIntent);
    }
    else
    {
      openWebView(paramString1, paramString2);
    }
  }

  public boolean isPaused()
  {
    return this.paused;
  }

  public void handleOutOfMemory(Throwable tr) {
    try {
      // Every failure is swallowed. With a service the service's resumeSync is called; without one
      // the App object handles the out-of-memory case.
      System.gc();
      getLogger().log(Level.SEVERE, "OoM: ", tr);
      IService service = getService();
      if (service == null) {
        getApp().handleOutOfMemory();
      }
      else {
        service.resumeSync();
      }
    }
    catch(Throwable th) {
      // nothing more can be done when out of memory
    }
  }

  public boolean moveFocusForKey(KeyEvent event, boolean unsafe) {
    final boolean consumed = true;
    // Returns false (not consumed) on other devices, for a null event, for key-up events, and when
    // nothing has focus, so normal dispatch then runs.
    if(event == null || !getApp().isLargeNoTouchDevice2()) {
      return !consumed;
    }

    int keyCode = event.getKeyCode();
    if(event.getAction() == KeyEvent.ACTION_UP) {
      return !consumed;
    }

    View currentFocus = getCurrentFocus();
    if(currentFocus == null) {
      getLogger().info("no current focus");
      return !consumed;
    }

    View forceFocus = null;
    switch(keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP: {
        // A focused web view that can still scroll keeps UP and DOWN presses for its own
        // scrolling.
        if(currentFocus instanceof WebView &&
           canWebViewScroll((WebView)currentFocus, View.FOCUS_UP)) {
          return !consumed;
        }

        int assignedId = currentFocus.getNextFocusUpId();
        // Integer.MAX_VALUE is the stop marker: the key is consumed and focus stays where it is.
        // Any other id, including NO_ID, goes through findNextFocus.
        if(assignedId != Integer.MAX_VALUE) {
          forceFocus = findNextFocus(View.FOCUS_UP, currentFocus, assignedId, unsafe);
        }
        else {
          return consumed;
        }
      }
      break;

      case KeyEvent.KEYCODE_DPAD_DOWN: {
        if(currentFocus instanceof WebView &&
           canWebViewScroll((WebView)currentFocus, View.FOCUS_DOWN)) {
          return !consumed;
        }

        int assignedId = currentFocus.getNextFocusDownId();
        if(assignedId != Integer.MAX_VALUE) {
          forceFocus = findNextFocus(View.FOCUS_DOWN, currentFocus, assignedId, unsafe);
        }
        else {
          return consumed;
        }
      }
      break;

      case KeyEvent.KEYCODE_DPAD_LEFT: {
        int assignedId = currentFocus.getNextFocusLeftId();
        if(assignedId != Integer.MAX_VALUE) {
          // Left and right out of a web view always fall back to the plain focus search, so the
          // key cannot get stuck inside it.
          if(currentFocus instanceof WebView) unsafe = true;
          forceFocus = findNextFocus(View.FOCUS_LEFT, currentFocus, assignedId, unsafe);
        }
        else {
          return consumed;
        }
      }
      break;

      case KeyEvent.KEYCODE_DPAD_RIGHT: {
        int assignedId = currentFocus.getNextFocusRightId();
        if(assignedId != Integer.MAX_VALUE) {
          if(currentFocus instanceof WebView) unsafe = true;
          forceFocus = findNextFocus(View.FOCUS_RIGHT, currentFocus, assignedId, unsafe);
        }
        else {
          return consumed;
        }
      }
      break;
    }

    // When a target is found it takes focus and the key is consumed; FocusLogger is posted after
    // 100 ms only when INFO logging is on.
    if(forceFocus != null) {
      forceFocus.requestFocus();
      if(getLogger().isLoggable(Level.INFO)) {
        String msg = " focusing to: " + forceFocus.getId() +
                         " class: " + forceFocus.getClass();
        msg = (unsafe) ? "manually" + msg : "force" + msg;
        getLogger().info(msg);
        getHandler().postDelayed(new FocusLogger(this), 100);
      }
    }
    else {
      getLogger().info("no focus available");
      // With no target the key is left for normal dispatch.
      return !consumed;
    }

    return consumed;
  }

  protected boolean canWebViewScroll(WebView webView, int direction) {
    if(direction == View.FOCUS_UP) {
      // View.FOCUS_UP is 33 and FOCUS_DOWN is 130; canScrollVertically reads a negative value as
      // up and a positive one as down, so up is passed as -33.
      direction = -View.FOCUS_UP;
    }

    if(Build.VERSION.SDK_INT >= 14) {
      return webView.canScrollVertically(direction);
    }

    // Before API 14 there is no scroll check, so the web view is assumed scrollable and keeps UP
    // and DOWN.
    return true;
  }

  public boolean isNavigationKey(KeyEvent event) {
    // Only key-down (non-key-up) presses of the four D-pad arrows count, matching the keys
    // moveFocusForKey acts on.
    if(event != null && event.getAction() != KeyEvent.ACTION_UP) {
      switch(event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          return true;
      }
    }

    return false;
  }

  private View findNextFocus(int navType, View currentFocus, int assignedId, boolean unsafe) {
    View assignedView = null;
    if(assignedId != View.NO_ID) {
      assignedView = findViewById(assignedId);
      if(assignedView != null) {
        // A view assigned by id is used only if it is shown; a hidden one is dropped and the
        // normal search takes over.
        if(!assignedView.isShown()) {
          getLogger().info("manually associated nav target not visible; " +
                           "ignoring association, using normal search");
          assignedView = null;
        }
      }
    }

    View foundView = null;
    boolean loggedSearch = false;
    if(assignedView == null) {
      // With INFO logging on, the search runs early just to log its result, and loggedSearch stops
      // it from running again below.
      if(getLogger().isLoggable(Level.INFO)) {
        loggedSearch = true;
        foundView = currentFocus.focusSearch(navType);
        String foundName = (foundView != null) ? foundView.getClass().getSimpleName() : "";
        getLogger().info("focus search finds: " + foundName);
      }

      // Unsafe mode trusts the platform search result directly when no assigned view exists.
      if(unsafe) {
        if(!loggedSearch) {
          loggedSearch = true;
          foundView = currentFocus.focusSearch(navType);
        }
        assignedView = foundView;
      }
    }

    if(assignedView == null && navType == View.FOCUS_DOWN) {
      if(!loggedSearch) {
        foundView = currentFocus.focusSearch(navType);
      }
      // Going DOWN from the tagged action bar view into a DrawerLayout searches inside it; if
      // nothing there is found, its first child, or the layout itself when it has no children,
      // becomes the target.
      if(foundView != null && focusTag.equals(currentFocus.getTag())) {
        if(foundView instanceof DrawerLayout) {
          assignedView = foundView.focusSearch(navType);
          if(assignedView == null) {
            DrawerLayout drawer = (DrawerLayout)foundView;
            return (drawer.getChildCount() > 0) ? drawer.getChildAt(0) : foundView;
          }
        }
      }
    }

    return assignedView;
  }

  public boolean hasContentFocus() {
    try {
      ViewGroup contentContainer = (ViewGroup)findViewById(
        android.R.id.content);
      View contentView = contentContainer.getChildAt(0);
      // True only when the first child of the content frame, or something inside it, has focus.
      return (contentView != null) ? contentView.hasFocus() : false;
    }
    catch(final Throwable th) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", th);
    }

    return false;
  }

  public BatchingImageLoader getImageLoader()
  {
    // Base default has no image loader; subclasses that render images supply one.
    return null;
  }

  public boolean requestPermission(String permissionName, boolean shouldRequest) {
    boolean needsPermission = true;

    // Returns true while the permission is still missing and requests it only when shouldRequest
    // is true. Before API 23 it is always false, because install-time grants apply.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      final int permission = checkSelfPermission(permissionName);
      getLogger().log(Level.INFO, Integer.toString(permission));
      needsPermission = (permission != PackageManager.PERMISSION_GRANTED);

      if(needsPermission) {
        if(shouldRequest) {
          requestPermissions(new String[] {permissionName}, requestCode);
        }
      }
    }
    else {
      needsPermission = false;
    }

    return needsPermission;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
                  int[] grantResults) {
    // The result arguments are ignored; the listener is notified of every permission result alike.
    UpdateListenerHolder.notifyListener();
  }

  /**
   * Called once from onCreate before the drawer and binding are set up; subclasses set their
   * layout here.
   */
  public abstract void doCreate(Bundle paramBundle);

  /**
   * Subclass data load, reached through refreshData, refreshNow, the refresh menu item and any
   * scheduled refresh.
   */
  public abstract void doRefresh();
}
