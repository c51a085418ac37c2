/*
 * Builds the app's shared objects once in onCreate and serves the rest of the app through getters
 * and setters, many of them aliases that forward to one method reading or writing a pref. The
 * order in onCreate matters: the crash handler goes first, both prefs are opened before anything
 * reads them, the saved server choice is applied before the network stack is built, and device
 * flags are read last. Favourite teams, leagues and league groups are loaded into sorted maps
 * guarded by favoritesLock and written back whole on every change. Most network work is handed to
 * ZalsavanService as an intent action.
 */
package com.zalsavan.gtv;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.nobar.OnboardPage1Activity;
import com.zalsavan.gtv.activity.sliding.SlidingMenuItemType;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.data.Locations;
import com.zalsavan.gtv.settings.SettingsSoundsActivity.TOAST_TYPE;
import com.zalsavan.gtv.settings.SettingsSoundsActivity.VIB_TYPE;
import com.zalsavan.gtv.util.ServerChoice;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import unnamed.AlertPreference;
import unnamed.AlertPreferences;
import unnamed.CrashHandler;
import unnamed.DrawableIds;
import unnamed.FacebookManager;
import unnamed.FacebookProfile;
import unnamed.FantasyStatus;
import unnamed.GcmRegistrar;
import unnamed.NoSslv3SocketFactory;
import unnamed.PrefetchingNetwork;
import unnamed.ReferralPrompter;
import unnamed.SafeDiskCache;
import unnamed.SlidingMenuItem;
import unnamed.SportInfoRequest;
import unnamed.SportEvent;
import unnamed.ZalsavanLogFormatter;
import unnamed.ZalsavanLogHandler;

/**
 * The application. It owns the process-wide singletons (request queue, HTTP clients, Facebook and
 * Twitter clients, locations) and the persisted state.
 * <p>
 * Persisted state lives in two SharedPreferences: the default prefs hold what the user chooses
 * (favourites, guide filter and sort, scores, alerts, sounds, share options; the old "pref_*"
 * league switches are read from there too), the private "invisible" prefs hold what the app keeps
 * for itself (account and session, registration, device id, server choice, screen positions,
 * locations, message and notification bookkeeping). What only lives while the process runs is
 * kept in fields.
 */
public class App extends Application {

	/**
	 * Excitement thresholds (the "eqt" value of an alert preference, on the 0-100 gex scale):
	 * casual fans hear only about great games (85+), enthusiasts about good ones (65+), fanatics
	 * about any watchable one (40+). The bands are GameData.getGameRating's.
	 */
	public enum ALERT_LEVEL {
		ALERT_LEVEL_CASUAL(85),
		ALERT_LEVEL_ENTHUUZIAST(65),
		ALERT_LEVEL_FANATIC(40);

		private final int value;

		ALERT_LEVEL(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * getAlertsFilter in this class always returns ALERTS_FILTER_ALL.
	 */
	public enum ALERTS_FILTER {
		ALERTS_FILTER_ALL, ALERTS_FILTER_TEAM
	}

	/**
	 * Stored in the invisible prefs by name(). getSignInType reads a missing or unknown name as
	 * anonymous, and isSignedIn treats every other value as signed in.
	 */
	public enum SIGN_IN_TYPE {
		SIGN_IN_TYPE_ANONYMOUS, SIGN_IN_TYPE_FACEBOOK, SIGN_IN_TYPE_USER
	}

	/**
	 * Guide filters are the drawer's league ids as strings (ZalsavanService counts games under the
	 * same keys); a single league is "pref_" followed by its "sport_league" key.
	 */
	public static final String filterAll = "-7";
	public static final String filterMy = "-1";
	public static final String filterTeams = "-2";
	public static final String filterFriends = "-5";
	public static final String DEFAULT_FILTER = filterAll;

	/**
	 * These hold the same strings as the filter constants above, so a filter saved under either
	 * name compares equal.
	 */
	public static final String ALL_SPORTS_PREF = filterAll;
	public static final String FRIENDS_GAMES_PREF = filterFriends;
	public static final String MY_TEAMS_PREF = filterTeams;
	public static final String MY_SPORTS_PREF = filterMy;

	/**
	 * Older filter names, none of which is a single league.
	 */
	public static final String FILTER_ALL = "all";
	public static final String FILTER_FAVORITES = "favorites";
	public static final String FILTER_TOP = "top";
	public static final String FILTER_CUSTOM = "custom";

	/**
	 * The old league switch keys share this prefix, so an entry of leaguePrefKeys is itself a
	 * single-league filter: "pref_football_nfl" parses to {"football", "nfl"}.
	 */
	private static final String LEAGUE_FILTER_PREFIX = "pref_";

	/**
	 * The per-league switches of older versions, kept in the default prefs and migrated into
	 * favourite leagues by SportInfoRequest.
	 */
	public static final String[] leaguePrefKeys = {
			"pref_football_nfl", "pref_football_ncaaf", "pref_basketball_nba", "pref_basketball_ncaab",
			"pref_baseball_mlb", "pref_hockey_nhl", "pref_soccer_mls", "pref_soccer_epl",
			"pref_golf_pga", "pref_tennis_atp", "pref_racing_nascar"
	};

	/**
	 * Opened with MODE_PRIVATE in onCreate; getInvisPrefs hands out the same instance.
	 */
	private static final String INVIS_PREFS_NAME = "invisible";
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String APPSFLYER_KEY = "YOUR_APPSFLYER_DEV_KEY";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	/**
	 * With WARNING as the level, the INFO messages of the analytics methods below are dropped
	 * unless setLogLevel lowers it.
	 */
	private static final Level DEFAULT_LOG_LEVEL = Level.WARNING;

	// default prefs keys
	private static final String KEY_FAV_TEAMS = "fav_teams";
	private static final String KEY_FAV_LEAGUES = "fav_leagues";
	private static final String KEY_FAV_LEAGUE_GROUPS = "fav_league_groups";
	private static final String KEY_FILTER = "filter";
	private static final String KEY_SORT = "sort_type";
	private static final String KEY_SHOW_SCORES = "show_scores";
	private static final String KEY_PUSH_ALERTS = "push_alerts";
	private static final String KEY_NOTIFY_SHARE = "notify_share";
	private static final String KEY_NOTIFY_INVITE = "notify_invite";
	private static final String KEY_MIN_GEX = "min_gex";
	private static final String KEY_SOUND = "alert_sound";
	private static final String KEY_VIBRATION = "vibration_type";
	private static final String KEY_TOAST = "toast_type";
	private static final String KEY_POST_TWITTER = "post_twitter";
	private static final String KEY_ALERT_FRIENDS = "alert_friends";

	// invisible prefs keys
	private static final String KEY_SERVER = "server";
	private static final String KEY_GUID = "guid";
	private static final String KEY_ONBOARDED = "onboarding_complete";
	private static final String KEY_LAST_ACTIVITY = "last_activity";
	private static final String KEY_LAST_UPDATED = "last_updated";
	private static final String KEY_COOKIE = "user_cookie";
	private static final String KEY_TOKEN2 = "token2";
	private static final String KEY_SIGN_IN_TYPE = "sign_in_type";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_LAST_EMAIL = "last_email";
	private static final String KEY_FIRST_NAME = "first_name";
	private static final String KEY_LAST_NAME = "last_name";
	private static final String KEY_FB_SOCIAL_ID = "fb_social_id";
	private static final String KEY_SOCIAL_IDS = "social_ids";
	private static final String KEY_TWITTER_TOKEN = "twitter_token";
	private static final String KEY_TWITTER_SECRET = "twitter_token_secret";
	private static final String KEY_GCM_REG = "gcm_reg";
	private static final String KEY_NEED_GOOGLE_REG = "need_google_reg";
	private static final String KEY_NEED_ZALSAVAN_REG = "need_zalsavan_reg";
	private static final String KEY_PREFS_UPLOAD = "prefs_need_upload";
	private static final String KEY_LAST_REG_ATTEMPT = "last_reg_attempt";
	private static final String KEY_LAST_PING = "last_ping";
	private static final String KEY_LAST_NOTIFY_ID = "last_notify_id";
	private static final String KEY_LAST_ALERT_TS = "last_alert_ts";
	private static final String KEY_LAST_MSG = "last_msg";
	private static final String KEY_MSGS_DISPLAYED = "MSGS_DISPLAYED";
	private static final String KEY_PREV_APP_VERSION = "prev_app_version";
	private static final String KEY_ZIPCODE = "zipcode";
	private static final String KEY_LOCATIONS = "locations";
	private static final String KEY_FANTASY_PREFS = "fantasy_team_prefs";
	private static final String KEY_HAS_FANTASY = "has_fantasy_accounts";
	private static final String KEY_DRAWER_GROUPS = "drawer_groups";
	private static final String KEY_DRAWER_OPENED = "drawer_manually_opened";
	private static final String KEY_FEED_PAGE = "feed_page";
	private static final String KEY_FANTASY_TAB = "fantasy_tab";
	private static final String KEY_SELECTED_PAGE = "selected_page";
	private static final String KEY_LAST_GAME = "last_game_id";
	private static final String KEY_FANTASY_TEAM = "current_fantasy_team_id";

	/**
	 * Static, so one level serves every App instance. getLogger applies it to its logger on each
	 * call, so a change takes effect at the next getLogger call.
	 */
	private static Level logLevel = DEFAULT_LOG_LEVEL;

	private SharedPreferences invisPrefs;
	private SharedPreferences defaultPrefs;

	/**
	 * Insertion order is kept, so mailLogs sends records in the order they were added. Iterating a
	 * synchronizedMap needs the map's own lock, which mailLogs takes while copying the keys.
	 */
	private final Map<LogRecord, String> logRecords = Collections.synchronizedMap(new LinkedHashMap<LogRecord, String>());

	private RequestQueue volleyQueue;
	private DefaultHttpClient httpClient;
	private FacebookManager facebookManager;
	private Twitter twitter;
	private Locations locations;

	/**
	 * Guards the three favourite maps and every writeFavorites call; loadFavorites replaces the
	 * maps while holding it.
	 */
	private final Object favoritesLock = new Object();
	/**
	 * TreeMaps keep ids ascending, so the id sets and joined strings come out in numeric order:
	 * ids 12 and 3 give "3,12".
	 */
	private Map<Integer, AlertPreferences> favTeams;
	private Map<Integer, AlertPreference> favLeagues;
	private Map<Integer, AlertPreference> favLeagueGroups;

	/**
	 * Set once by readDeviceFlags at the end of onCreate; until then they read false, 0 and "".
	 */
	private boolean googleTv;
	private boolean tvDevice;
	private boolean noTouchDevice;
	private int versionCode;
	private String versionName = "";

	/**
	 * Volatile, so a write on one thread is seen by reads on other threads without a lock.
	 */
	private volatile boolean backgrounded;
	private volatile boolean dataLoaded;
	private volatile boolean syncRequested;
	private volatile boolean feedSyncing;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Replaced whole by setTeamCache and never edited in place here; getTeamCacheList reads the
	 * reference once.
	 */
	private SparseArray<SportEvent> teamCache = new SparseArray<SportEvent>();
	private final FantasyState fantasyState = new FantasyState();
	private final GuideHelper liveSmsHelper = new GuideHelper();
	private ReferralPrompter promoHelper;
	/**
	 * The weak reference lets a finished activity be collected. getPromoHelper then sees null,
	 * which matches no live activity, and builds a new helper.
	 */
	private WeakReference<Activity> promoScreen = new WeakReference<Activity>(null);

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before anything else in onCreate, and wraps the previous default handler, so a
		// failure in the rest of startup already reaches it.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler(), this));
		setLogLevel(DEFAULT_LOG_LEVEL);
		// Both prefs must be open before the server choice, the favourites and the locations are
		// read from them.
		invisPrefs = getSharedPreferences(INVIS_PREFS_NAME, Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The saved server id, defaulting to production, is applied before the network stack and
		// clients are built.
		ServerChoice.setServerChoice(invisPrefs.getInt(KEY_SERVER, ServerChoice.SERVER_TYPE_PROD.getId()), null);

		// HTTPS connections go through NoSslv3SocketFactory. The same PrefetchingNetwork instance
		// backs the request queue and is handed to the log handler and its formatter.
		PrefetchingNetwork network = new PrefetchingNetwork(this, new HurlStack(null, new NoSslv3SocketFactory()));
		installLogHandler(network);
		// The cache is given the "volley" folder of the cache directory. start() launches the
		// queue's worker threads, so requests can be added from here on.
		volleyQueue = new RequestQueue(new SafeDiskCache(this, new File(getCacheDir(), "volley")), network);
		volleyQueue.start();
		// The pooling connection manager lets several threads use this one client at once;
		// createHttpClient gives callers a separate client instead.
		httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());
		facebookManager = new FacebookManager(this);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		// Applies any stored access token to the client right after the consumer key is set.
		getTwitter();
		loadFavorites();
		// The locations are rebuilt from the JSON string kept in the invisible prefs; on the first
		// run null is passed.
		locations = new Locations(invisPrefs.getString(KEY_LOCATIONS, null), this);
		// buildDeviceInfo, getDeviceType and the TV and layout predicates read the flags set here.
		readDeviceFlags();
	}

	/**
	 * The handler keeps SEVERE records of the app's loggers in the log-record cache; a handler left
	 * by an earlier instance in this process is replaced.
	 */
	private void installLogHandler(PrefetchingNetwork network) {
		// The handler goes on the root logger, so it receives the records of every logger that
		// passes records to its parents, including those from getLogger.
		Logger root = Logger.getLogger("");
		for (Handler h : root.getHandlers()) {
			if (h instanceof ZalsavanLogHandler) {
				root.removeHandler(h);
			}
		}
		ZalsavanLogHandler handler = new ZalsavanLogHandler(this, network);
		handler.setFormatter(new ZalsavanLogFormatter(this, network));
		root.addHandler(handler);
	}

	private void readDeviceFlags() {
		PackageManager pm = getPackageManager();
		// Google TV is detected by its system feature name alone.
		googleTv = pm.hasSystemFeature("com.google.android.tv");
		UiModeManager uiMode = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
		// A TV device is Google TV, a leanback device, or one whose current UI mode is television.
		tvDevice = googleTv || pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
				|| (uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
		// Every TV device counts as no-touch, and so does any device that lacks the touchscreen
		// feature or reports no touchscreen. A phone without touch input is therefore treated like
		// a TV by the D-pad helpers below.
		noTouchDevice = tvDevice || !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)
				|| getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH;
		// If the package info cannot be read, versionCode and versionName keep 0 and "".
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName == null ? "" : info.versionName;
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "cannot read package info: ", t);
		}
	}

	// ---------------------------------------------------------------- logging, crash, memory

	public static Level getLogLevel() {
		return logLevel;
	}

	public static void setLogLevel(Level level) {
		logLevel = level;
	}

	public Logger getLogger() {
		// The logger name is the runtime class's simple name plus ":zalsavan", so this class logs
		// as "App:zalsavan". The level is reset only when it differs from the shared one.
		Logger logger = Logger.getLogger(getClass().getSimpleName() + ":zalsavan");
		if (logger.getLevel() != getLogLevel()) {
			logger.setLevel(getLogLevel());
		}
		return logger;
	}

	public static Map<LogRecord, String> getLogRecordCache(App app) {
		return app.logRecords;
	}

	public static String getLineSeparator() {
		return System.getProperty("line.separator");
	}

	public boolean hasLogRecords() {
		return !logRecords.isEmpty();
	}

	public void clearLogRecords() {
		logRecords.clear();
	}

	public boolean canGetLogs() {
		// True once onCreate has opened the invisible prefs.
		return invisPrefs != null;
	}

	/**
	 * Sends the cached records, formatted, to the feedback address with the system info. Runs the
	 * request on the calling thread.
	 */
	public void mailLogs() {
		List<LogRecord> records;
		// Only the keys are copied under the map's lock, so the formatting and network work below
		// run without holding it.
		synchronized (logRecords) {
			records = new ArrayList<LogRecord>(logRecords.keySet());
		}
		// With no cached records, no request is made.
		if (records.isEmpty()) {
			return;
		}
		ZalsavanLogFormatter formatter = new ZalsavanLogFormatter(this, null);
		StringBuilder text = new StringBuilder();
		for (LogRecord record : records) {
			text.append(formatter.format(record));
		}
		// A fresh client is used, and its connection manager is shut down in finally whatever the
		// outcome.
		DefaultHttpClient client = createHttpClient();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("feedback", text.toString()));
			params.add(new BasicNameValuePair("device_type", getDeviceType()));
			params.add(new BasicNameValuePair("system_info", buildSystemInfo()));
			// Posted as a UTF-8 form with the fields feedback, device_type and system_info. A
			// non-200 answer is only logged, and the cached records are left in place either way.
			HttpPost post = new HttpPost(ServerChoice.webUrl + "mail_feedback/");
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			int code = client.execute(post).getStatusLine().getStatusCode();
			if (code != 200) {
				getLogger().warning("mailing logs failed with code: " + code);
			}
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "cannot mail logs: ", t);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Has the service show its out-of-memory toast.
	 */
	public void handleOutOfMemory() {
		// A collection is requested before the service is asked, through its "ToastOom" action, to
		// show the toast.
		System.gc();
		startServiceAction("ToastOom");
	}

	public boolean isSuppressingErrors() {
		return false;
	}

	public String buildSystemInfo() {
		// The device lines come first, then the account lines, each ending with
		// getLineSeparator().
		return buildDeviceInfo() + buildAccountInfo();
	}

	public String buildDeviceInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("App: ").append(getPackageName()).append(' ').append(versionName)
				.append(" (").append(versionCode).append(')').append(getLineSeparator());
		// The device line pairs maker and model with getDeviceType() and the application's screen
		// size bucket, as in "Device: <maker> <model> (android, normal)".
		sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(" (").append(getDeviceType()).append(", ").append(getScreenSizeName(null)).append(')')
				.append(getLineSeparator());
		sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(')')
				.append(getLineSeparator());
		sb.append("Server: ").append(ServerChoice.currentServer.name()).append(getLineSeparator());
		return sb.toString();
	}

	public String buildAccountInfo() {
		StringBuilder sb = new StringBuilder();
		// Calling this creates and stores a device id if none exists yet.
		sb.append("Device id: ").append(getOrCreateGuid()).append(getLineSeparator());
		// The username appears only for a non-anonymous sign-in type; otherwise the line reads
		// "anonymous".
		sb.append("Account: ").append(isSignedIn() ? getUsername() : "anonymous").append(getLineSeparator());
		sb.append("Time zone: ").append(getTimeZoneId()).append(getLineSeparator());
		return sb.toString();
	}

	// ---------------------------------------------------------------- analytics

	public void trackEvent(String category, String action, String label, long value) {
		// The event methods of this section end here and the screen methods in trackScreen. Both
		// only log at INFO, so at the default WARNING level nothing is recorded.
		getLogger().info("event: " + category + "/" + action + "/" + label + "/" + value);
	}

	public void trackEventWithValue(String category, String action, String label, long value) {
		trackEvent(category, action, label, value);
	}

	public void trackShareEvent(String category, String action, String label, long value) {
		trackEvent(category, action, label, value);
	}

	public void logEvent(String category, String action, String label, long value) {
		trackEvent(category, action, label, value);
	}

	public void trackScreen(String screen) {
		getLogger().info("screen: " + screen);
	}

	public void trackPage(String page) {
		trackScreen(page);
	}

	public void trackPageView(String page) {
		trackScreen(page);
	}

	public void trackDefaultHit() {
		trackScreen("/");
	}

	public void dispatchAnalytics() {
		getLogger().info("dispatching analytics");
	}

	public void stopTracking() {
		getLogger().info("analytics stopped");
	}

	public String getAppsFlyerKey() {
		return APPSFLYER_KEY;
	}

	// ---------------------------------------------------------------- device and screen

	public boolean isGoogleTv() {
		return googleTv;
	}

	public boolean isTvDevice() {
		return tvDevice;
	}

	/**
	 * A device driven by a D-pad rather than touch (TV devices, Google TV or Amazon).
	 */
	public boolean isLargeNoTouchDevice2() {
		return noTouchDevice;
	}

	public boolean isTv() {
		// From here to isKeyInputEnabled each predicate returns noTouchDevice. They always agree,
		// and all are true on a non-touch phone as well as on a TV.
		return isLargeNoTouchDevice2();
	}

	public boolean isTvMode() {
		return isLargeNoTouchDevice2();
	}

	public boolean isTvMode(Activity activity) {
		return isTvMode();
	}

	public boolean isTvLayout(Activity activity) {
		return isTvMode();
	}

	public boolean isNonTouchMode() {
		return isLargeNoTouchDevice2();
	}

	public boolean isDpadMode() {
		return isLargeNoTouchDevice2();
	}

	public boolean usesKeyNavigation() {
		return isLargeNoTouchDevice2();
	}

	public boolean needsManualFocus() {
		return isLargeNoTouchDevice2();
	}

	public boolean isKeyInputEnabled() {
		return isLargeNoTouchDevice2();
	}

	/**
	 * Keys that move focus and go back; key listeners leave them to the system.
	 */
	public List<Integer> getNavigationKeys() {
		// Arrays.asList gives a fixed-size list, new on each call; its add and remove throw
		// UnsupportedOperationException.
		return Arrays.asList(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
				KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_BACK);
	}

	public List<Integer> getSportIds() {
		// Returns the same five key codes as getNavigationKeys.
		return getNavigationKeys();
	}

	private static boolean isLarge(Configuration config) {
		// Large and xlarge both pass because the size values rise with the bucket; small, normal
		// and undefined do not.
		return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private Configuration configOf(Context context) {
		// A null context falls back to the application's own configuration.
		return (context != null ? context : this).getResources().getConfiguration();
	}

	public boolean isLargeScreen() {
		// A TV device counts as a large screen whatever its size bucket.
		return isLarge(getResources().getConfiguration()) || isTvDevice();
	}

	public boolean isLargeScreenActivity(Activity activity) {
		return isLarge(configOf(activity)) || isTvDevice();
	}

	public boolean isTablet() {
		// Needs a large bucket and touch input, so no TV or non-touch device counts as a tablet.
		return isLarge(getResources().getConfiguration()) && !isLargeNoTouchDevice2();
	}

	public boolean isTablet(Activity activity) {
		return isLarge(configOf(activity)) && !isLargeNoTouchDevice2();
	}

	public boolean isTabletLayout(Activity activity) {
		return isLargeScreenActivity(activity);
	}

	public boolean isWideLayout(Activity activity) {
		// True only for a large screen, including any TV device, in landscape orientation.
		return isLargeScreenActivity(activity)
				&& configOf(activity).orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isSidebarHidden() {
		return false;
	}

	public void setScreenSize(int width, int height) {
		// getScreenRect is 0 by 0 until this is called.
		screenWidth = width;
		screenHeight = height;
	}

	public Rect getScreenRect() {
		return new Rect(0, 0, screenWidth, screenHeight);
	}

	public int dpToPx(int dp) {
		// Rounds to the nearest pixel: at density 1.5, 3 dp gives 4.5, which rounds to 5.
		return Math.round(dp * getResources().getDisplayMetrics().density);
	}

	public int dipsToPixels(int dp) {
		return dpToPx(dp);
	}

	/**
	 * The size bucket of the screen ("small", "normal", "large", "xlarge"); the application's own
	 * configuration is used for a null activity.
	 */
	public String getScreenSizeName(Activity activity) {
		// Any bucket not listed, including undefined, reads as "normal".
		switch (configOf(activity).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				return "small";
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				return "large";
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				return "xlarge";
			default:
				return "normal";
		}
	}

	public String getDeviceSize(Activity activity) {
		return getScreenSizeName(activity);
	}

	public String getDeviceType() {
		// Google TV is checked first; any other no-touch device, TV or not, reports "amzn".
		if (isGoogleTv()) {
			return "gtv";
		}
		return isLargeNoTouchDevice2() ? "amzn" : "android";
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDeviceName() {
		String name = null;
		try {
			// Any failure of the lookup is logged at INFO and yields "".
			name = Settings.Global.getString(getContentResolver(), "device_name");
		} catch (Throwable t) {
			getLogger().log(Level.INFO, "no device name: ", t);
		}
		return name == null ? "" : name;
	}

	public String getScreenName() {
		return getSignedInName();
	}

	public String getNickname() {
		// Empty rather than null when no first name is stored.
		String first = getFirstName();
		return first == null ? "" : first;
	}

	/**
	 * The name part of the device's Google account ("jane" for jane@gmail.com), or "" when there is
	 * none or it cannot be read.
	 */
	public String getAccountName() {
		try {
			Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
			// Only the first Google account is used. A name without '@' is returned whole, and any
			// failure gives "".
			if (accounts.length > 0 && accounts[0].name != null) {
				String name = accounts[0].name;
				int at = name.indexOf('@');
				return at >= 0 ? name.substring(0, at) : name;
			}
		} catch (Throwable t) {
			getLogger().log(Level.INFO, "cannot read accounts: ", t);
		}
		return "";
	}

	public boolean hasPermission(String permission) {
		// Passes when either the calling process or this app holds the permission, as
		// checkCallingOrSelfPermission does.
		return checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean isRooted() {
		// The device counts as rooted when the build tags include "test-keys" or any of the four
		// su or Superuser paths exists.
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A restricted user profile (one that may not change accounts) cannot pair TV devices or follow
	 * people.
	 */
	public boolean isRestrictedMode() {
		try {
			// The answer is the current user's DISALLOW_MODIFY_ACCOUNTS restriction; a missing
			// service or any failure gives false.
			UserManager um = (UserManager) getSystemService(Context.USER_SERVICE);
			if (um != null) {
				Bundle restrictions = um.getUserRestrictions();
				return restrictions != null && restrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
			}
		} catch (Throwable t) {
			getLogger().log(Level.INFO, "cannot read user restrictions: ", t);
		}
		return false;
	}

	public boolean isRestricted(Activity activity) {
		return isRestrictedMode();
	}

	public boolean canSendSms() {
		// The same telephony feature check as SystemInfo.canSendSMS, but through this context, so
		// it does not need TalvivelService to be set up.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public boolean hasAppForUri(Uri uri) {
		// True when at least one activity resolves ACTION_VIEW for the uri.
		return !getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, uri), 0).isEmpty();
	}

	public boolean canHandleUri(Uri uri) {
		return hasAppForUri(uri);
	}

	public boolean isHandledByActivity(Activity activity) {
		// True only for a GamePageActivity, and only where highlights are enabled.
		return activity instanceof GamePageActivity && isHighlightsEnabled();
	}

	/**
	 * Paths of videos the app's own player (MP4VideoActivity) plays.
	 */
	public boolean isInternalVideoPath(String path) {
		// The suffix test ignores case, so "clip.MP4" passes; a null path does not.
		return path != null && path.toLowerCase().endsWith(".mp4");
	}

	public boolean canPlayInternally(String path) {
		return isInternalVideoPath(path);
	}

	public boolean blocksEspnMedia() {
		return isLargeNoTouchDevice2();
	}

	/**
	 * Google's services (browser, video) are there on all but the Amazon devices.
	 */
	public boolean isGoogleReachable() {
		// False only on a no-touch device that is not Google TV.
		return isGoogleTv() || !isLargeNoTouchDevice2();
	}

	public boolean isHomeNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Needs a connected active network of type Wi-Fi or Ethernet; a mobile connection gives
		// false.
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
	}

	public int getNotificationIcon() {
		return DrawableIds.notification_icon;
	}

	public Calendar getCalendar() {
		return Calendar.getInstance();
	}

	public String getTimeZoneId() {
		return TimeZone.getDefault().getID();
	}

	// ---------------------------------------------------------------- lifecycle and navigation

	public boolean isBackgrounded() {
		return backgrounded;
	}

	public void setBackgrounded(boolean backgrounded) {
		this.backgrounded = backgrounded;
	}

	public void wakeService() {
		// Asks ZalsavanService to run its "wake" action; prepareServiceConnect does the same.
		startServiceAction("wake");
	}

	public void prepareServiceConnect() {
		wakeService();
	}

	private void startServiceAction(String action) {
		// Always an explicit intent to ZalsavanService, with the action string as its only
		// payload.
		startServiceIntent(new Intent(this, ZalsavanService.class).setAction(action));
	}

	private void startServiceIntent(Intent intent) {
		// Any Throwable from startService is logged at WARNING with the action, so callers never
		// see a failure.
		try {
			startService(intent);
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "cannot start service for " + intent.getAction() + ": ", t);
		}
	}

	/**
	 * The first run goes through onboarding; later runs open the default screen.
	 */
	public Class<? extends Activity> getStartActivityClass() {
		// Decided by the onboarding flag, which stays false until setOnboardingComplete(true).
		return hasOnboarded() ? getDefaultActivityClass() : OnboardPage1Activity.class;
	}

	public Class<? extends AbstractActivity> getDefaultActivityClass() {
		return GuideActivity.class;
	}

	public Class<? extends AbstractActivity> getDefaultActivity() {
		return getDefaultActivityClass();
	}

	public Class<? extends AbstractActivity> getMainActivity() {
		return getDefaultActivityClass();
	}

	public Intent getDefaultIntent(Context context) {
		return new Intent(context, getDefaultActivityClass());
	}

	public Intent createMainIntent(Activity activity) {
		return new Intent(activity, getMainActivity());
	}

	public void setLastActivity(String className) {
		// apply writes in the background, so the value is in memory at once but may not be on disk
		// yet.
		invisPrefs.edit().putString(KEY_LAST_ACTIVITY, className).apply();
	}

	public void setOnboardingComplete(boolean complete) {
		invisPrefs.edit().putBoolean(KEY_ONBOARDED, complete).apply();
	}

	public boolean hasOnboarded() {
		return invisPrefs.getBoolean(KEY_ONBOARDED, false);
	}

	public void setDataLoaded(boolean loaded) {
		dataLoaded = loaded;
	}

	public void setSyncRequested(boolean requested) {
		syncRequested = requested;
	}

	public void setServer(int id) {
		// Only stores the id for the next launch, where onCreate applies it; ServerChoice is not
		// changed now.
		invisPrefs.edit().putInt(KEY_SERVER, id).apply();
	}

	/**
	 * A session and a device registration belong to one server, so both are dropped.
	 */
	public void onServerChanged() {
		// The cookie is removed with a synchronous commit before the registration flag is set.
		clearCookie();
		markZalsavanRegNeeded();
	}

	public void setLastUpdated(long time) {
		invisPrefs.edit().putLong(KEY_LAST_UPDATED, time).apply();
	}

	public RequestQueue getVolleyQueue() {
		return volleyQueue;
	}

	public RequestQueue getRequestQueue() {
		return getVolleyQueue();
	}

	/**
	 * The client shared by concurrent requests.
	 */
	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * A new client; the caller shuts its connection manager down.
	 */
	public DefaultHttpClient createHttpClient() {
		return new DefaultHttpClient();
	}

	public String getOrCreateGuid() {
		// Locking on the prefs object and committing synchronously means two threads cannot store
		// different ids, and the id is on disk before it is returned.
		synchronized (invisPrefs) {
			String guid = invisPrefs.getString(KEY_GUID, null);
			if (guid == null) {
				guid = UUID.randomUUID().toString();
				invisPrefs.edit().putString(KEY_GUID, guid).commit();
			}
			return guid;
		}
	}

	public File getSportCacheDir() {
		return new File(getCacheDir(), "sportinfo.json");
	}

	public File getTeamsCacheDir() {
		return new File(getCacheDir(), "teams.json");
	}

	public boolean hasTeamsCache() {
		// Only checks that teams.json exists in the cache directory, not what it holds.
		return getTeamsCacheDir().exists();
	}

	public void setTeamCache(SparseArray<SportEvent> sports) {
		teamCache = sports;
	}

	public List<SportEvent> getTeamCacheList() {
		// The field is read once, so a concurrent setTeamCache cannot mix two arrays; values come
		// in ascending key order.
		SparseArray<SportEvent> cache = teamCache;
		List<SportEvent> list = new ArrayList<SportEvent>();
		for (int i = 0; i < cache.size(); i++) {
			list.add(cache.valueAt(i));
		}
		return list;
	}

	/**
	 * True for a sport listed home team first (SportEvent.isTeamSport), as known from sport info.
	 */
	public boolean hasTeamInCache(String sport) {
		for (SportEvent event : getTeamCacheList()) {
			// Stops at the first team-sport event of that sport; a sport not in the cache gives
			// false.
			if (event.getSport().equals(sport) && event.isTeamSport()) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- UI state

	public void storeDrawerGroups(ArrayList<SlidingMenuItem> groups) {
		JSONArray array = new JSONArray();
		for (SlidingMenuItem item : groups) {
			JSONObject json = item.toJson();
			// Items whose toJson returns null are left out.
			if (json != null) {
				array.put(json);
			}
		}
		invisPrefs.edit().putString(KEY_DRAWER_GROUPS, array.toString()).apply();
	}

	public List<SlidingMenuItem> getDrawerGroups() {
		List<SlidingMenuItem> groups = new ArrayList<SlidingMenuItem>();
		try {
			// An empty array is the default. Because the catch sits outside the loop, a bad entry
			// ends the reading, and the groups read before it are still returned.
			JSONArray array = new JSONArray(invisPrefs.getString(KEY_DRAWER_GROUPS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				groups.add(new SlidingMenuItem(SlidingMenuItemType.fromType(json.getInt("type")),
						json.getInt("id"), json.optBoolean("expanded", false)));
			}
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "cannot read drawer groups: ", t);
		}
		return groups;
	}

	public void setManuallyOpenedDrawer(boolean opened) {
		invisPrefs.edit().putBoolean(KEY_DRAWER_OPENED, opened).apply();
	}

	public boolean hasManuallyOpenedDrawer() {
		return invisPrefs.getBoolean(KEY_DRAWER_OPENED, false);
	}

	/**
	 * Whether the drawer was opened automatically once in this process.
	 */
	public void setFeedSyncing(boolean syncing) {
		// Held only in memory, so it is false again after the process restarts.
		feedSyncing = syncing;
	}

	public boolean isFeedSyncing() {
		return feedSyncing;
	}

	public void setFeedPage(int page) {
		invisPrefs.edit().putInt(KEY_FEED_PAGE, page).apply();
	}

	public void setFantTabIndex(int index) {
		invisPrefs.edit().putInt(KEY_FANTASY_TAB, index).apply();
	}

	public int getFantasyTabIndex() {
		// Tab index 0 when none is saved.
		return invisPrefs.getInt(KEY_FANTASY_TAB, 0);
	}

	public void setSelectedPage(int page) {
		invisPrefs.edit().putInt(KEY_SELECTED_PAGE, page).apply();
	}

	public int getSavedFriendsTab() {
		// Reads the selected page key, which is -1 when none is saved.
		return invisPrefs.getInt(KEY_SELECTED_PAGE, -1);
	}

	public void setLastGameId(int gameId) {
		invisPrefs.edit().putInt(KEY_LAST_GAME, gameId).apply();
	}

	public int getLastGameId() {
		return invisPrefs.getInt(KEY_LAST_GAME, -1);
	}

	public boolean hasSavedSelection() {
		// Only positive ids count, so the default -1 and an id of 0 both mean no selection.
		return getLastGameId() > 0;
	}

	public void setCurrentFantasyTeamId(int teamId) {
		invisPrefs.edit().putInt(KEY_FANTASY_TEAM, teamId).apply();
	}

	public int getCurrentFantasyTeamId() {
		return invisPrefs.getInt(KEY_FANTASY_TEAM, -1);
	}

	public void saveSortType(int sortType) {
		defaultPrefs.edit().putInt(KEY_SORT, sortType).apply();
	}

	public int getGameSort() {
		// Sort type 0 when none is saved.
		return defaultPrefs.getInt(KEY_SORT, 0);
	}

	public void setDisplayScores(boolean display) {
		defaultPrefs.edit().putBoolean(KEY_SHOW_SCORES, display).apply();
	}

	public boolean getDisplayScores() {
		// Scores show by default; isDisplayScores, isShowScores, isShowSpoilers and isAllowedFor
		// all return this value.
		return defaultPrefs.getBoolean(KEY_SHOW_SCORES, true);
	}

	public boolean isDisplayScores() {
		return getDisplayScores();
	}

	public boolean isShowScores() {
		return getDisplayScores();
	}

	public boolean isShowSpoilers() {
		return getDisplayScores();
	}

	public boolean isAllowedFor(Activity activity) {
		return getDisplayScores();
	}

	public boolean isDisplayScoresEditable() {
		return true;
	}

	/**
	 * The choice is part of the prefs the server keeps.
	 */
	public void onDisplayScoresChanged() {
		uploadPrefs();
	}

	public boolean isHideHighlights() {
		return !isHighlightsEnabled();
	}

	public boolean isHighlightsEnabled() {
		// Highlights follow isGoogleReachable, so they are off only on a no-touch device that is
		// not Google TV; isHideHighlights is the negation.
		return isGoogleReachable();
	}

	public boolean isStreamingEnabled() {
		return true;
	}

	public boolean isBlackedOut() {
		return false;
	}

	public boolean isChannelChangeEnabled() {
		return true;
	}

	public boolean isLocalTuningEnabled() {
		// Local tuning is offered on TV devices only.
		return isTvDevice();
	}

	public boolean isSlowRefreshPreferred() {
		return false;
	}

	public boolean isFriendsEnabled() {
		return true;
	}

	public boolean isSocialEnabled() {
		return true;
	}

	public boolean isFantasyEnabled() {
		return true;
	}

	/**
	 * Alerts reach a TV only on Google TV.
	 */
	public boolean supportsAlerts() {
		// Off only on a no-touch device that is not Google TV.
		return !isLargeNoTouchDevice2() || isGoogleTv();
	}

	/**
	 * Google TV's media-devices provider gives the channel line-up.
	 */
	public boolean hasTvProviderAlerts() {
		return isGoogleTv();
	}

	public boolean shouldShowTvAlerts() {
		return isChannelChangeEnabled();
	}

	/**
	 * A TV subscription is set up when there is a current location.
	 */
	public boolean isSubscribed() {
		// getLocations is set in onCreate; this becomes true once a current location exists.
		return getLocations().getCurrentLocation() != null;
	}

	public GuideHelper getLiveSmsHelper(Activity activity) {
		return liveSmsHelper;
	}

	/**
	 * The invite reminder of the given screen; one per screen, so a reminder already up is not
	 * shown again when the screen resumes.
	 */
	public ReferralPrompter getPromoHelper(Activity activity) {
		// A new helper is made when none exists, or when the remembered screen differs or has been
		// collected. The activity must be an AbstractActivity, or the cast fails.
		if (promoHelper == null || promoScreen.get() != activity) {
			promoHelper = new ReferralPrompter((AbstractActivity) activity);
			promoScreen = new WeakReference<Activity>(activity);
		}
		return promoHelper;
	}

	// ---------------------------------------------------------------- guide filter

	public void setGuideFilter(String filter) {
		defaultPrefs.edit().putString(KEY_FILTER, filter).apply();
	}

	public void setFilter(String filter) {
		setGuideFilter(filter);
	}

	public String getFilter() {
		// With no saved filter this returns DEFAULT_FILTER, the all-games filter.
		return defaultPrefs.getString(KEY_FILTER, DEFAULT_FILTER);
	}

	/**
	 * The filter's name for tracking: "all", "my", "teams", "friends" or the league key.
	 */
	public String getFilterName() {
		String filter = getFilter();
		// Both the current and the older all value give "all". A league filter gives its league
		// key, and anything else comes back unchanged: "top" is not a league filter, so "top" is
		// returned.
		if (filter == null || filterAll.equals(filter) || FILTER_ALL.equals(filter)) {
			return "all";
		} else if (filterMy.equals(filter)) {
			return "my";
		} else if (filterTeams.equals(filter)) {
			return "teams";
		} else if (filterFriends.equals(filter)) {
			return "friends";
		}
		String[] parts = parseFilter(filter);
		return parts == null ? filter : joinNameParts(parts);
	}

	public String[] getFilterParts() {
		return parseFilter(getFilter());
	}

	/**
	 * A league filter "pref_sport_league" gives {sport, league}; any other filter gives null.
	 */
	public String[] parseFilter(String filter) {
		// The key is split at its first underscore. "pref_soccer_mls" gives {"soccer", "mls"} and
		// "pref_a_b_c" gives {"a", "b_c"}. "pref_golf" (no underscore), "pref__x" (empty sport)
		// and "pref_golf_" (empty league) all give null.
		if (filter == null || !filter.startsWith(LEAGUE_FILTER_PREFIX)) {
			return null;
		}
		String key = filter.substring(LEAGUE_FILTER_PREFIX.length());
		int sep = key.indexOf('_');
		if (sep <= 0 || sep == key.length() - 1) {
			return null;
		}
		return new String[]{key.substring(0, sep), key.substring(sep + 1)};
	}

	/**
	 * {sport, league} gives the "sport_league" key.
	 */
	public String joinNameParts(String[] parts) {
		// The key format comes from SportInfoRequest.buildLeagueKey; parts needs at least two
		// entries.
		return SportInfoRequest.buildLeagueKey(parts[0], parts[1]);
	}

	public String joinIds(Set<Integer> ids) {
		return joinWithSeparator(ids, ",");
	}

	public static String joinWithSeparator(Set<Integer> ids, String separator) {
		// A null set gives "", and a separator goes only between ids: {3, 7} with "," gives "3,7".
		StringBuilder sb = new StringBuilder();
		if (ids != null) {
			for (Integer id : ids) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(id);
			}
		}
		return sb.toString();
	}

	public boolean isAllFilter() {
		String filter = getFilter();
		// The same all test as getFilterName, so null, the current all value and the older all
		// value all match.
		return filter == null || filterAll.equals(filter) || FILTER_ALL.equals(filter);
	}

	public boolean isAllSportsFilter() {
		return isAllFilter();
	}

	public boolean isMyFilter() {
		return filterMy.equals(getFilter());
	}

	public boolean isMySportsFilter() {
		return isMyFilter();
	}

	public boolean isTeamsFilter() {
		return filterTeams.equals(getFilter());
	}

	public boolean isMyTeamsFilter() {
		return isTeamsFilter();
	}

	public boolean isFriendsFilter() {
		return filterFriends.equals(getFilter());
	}

	// ---------------------------------------------------------------- favourites

	private void loadFavorites() {
		synchronized (favoritesLock) {
			// New empty maps are made before parsing, so a failure part way leaves what was read
			// so far and none of the older entries.
			favTeams = new TreeMap<Integer, AlertPreferences>();
			favLeagues = new TreeMap<Integer, AlertPreference>();
			favLeagueGroups = new TreeMap<Integer, AlertPreference>();
			try {
				JSONObject teams = new JSONObject(defaultPrefs.getString(KEY_FAV_TEAMS, "{}"));
				for (Iterator<String> it = teams.keys(); it.hasNext(); ) {
					String key = it.next();
					// Keys must parse as integers. A bad key throws and ends loading, so the maps
					// not yet read stay empty.
					favTeams.put(Integer.valueOf(key), new AlertPreferences(teams.getJSONObject(key)));
				}
				readPrefMap(KEY_FAV_LEAGUES, favLeagues);
				readPrefMap(KEY_FAV_LEAGUE_GROUPS, favLeagueGroups);
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "cannot read favorites: ", t);
			}
		}
	}

	private void readPrefMap(String key, Map<Integer, AlertPreference> map) throws Exception {
		JSONObject json = new JSONObject(defaultPrefs.getString(key, "{}"));
		for (Iterator<String> it = json.keys(); it.hasNext(); ) {
			String id = it.next();
			map.put(Integer.valueOf(id), new AlertPreference(json.getJSONObject(id)));
		}
	}

	/**
	 * The server's shape: {"id": preference, ...}.
	 */
	private static JSONObject toJson(Map<Integer, ? extends AlertPreference> map) {
		JSONObject json = new JSONObject();
		for (Map.Entry<Integer, ? extends AlertPreference> e : map.entrySet()) {
			// A failed put for one entry skips only that entry.
			try {
				json.put(String.valueOf(e.getKey()), e.getValue().getJson());
			} catch (Throwable t) {
				// JSONObject.put fails only for a null key
			}
		}
		return json;
	}

	private void writeFavorites() {
		// All three maps are written in one editor and applied in the background. Every caller
		// holds favoritesLock, so no map changes mid-write.
		defaultPrefs.edit()
				.putString(KEY_FAV_TEAMS, toJson(favTeams).toString())
				.putString(KEY_FAV_LEAGUES, toJson(favLeagues).toString())
				.putString(KEY_FAV_LEAGUE_GROUPS, toJson(favLeagueGroups).toString())
				.apply();
	}

	private <T extends AlertPreference> void putPref(Map<Integer, T> map, T pref) {
		// A null pref, or one without an id, is logged and ignored before the lock is taken; an
		// existing id is overwritten.
		if (pref == null || pref.getId() == null) {
			getLogger().severe("alert preference without id");
			return;
		}
		synchronized (favoritesLock) {
			map.put(pref.getId(), pref);
			writeFavorites();
		}
	}

	private void removePref(Map<Integer, ? extends AlertPreference> map, int id) {
		synchronized (favoritesLock) {
			map.remove(id);
			writeFavorites();
		}
	}

	private void clearPrefs(Map<Integer, ? extends AlertPreference> map) {
		synchronized (favoritesLock) {
			map.clear();
			writeFavorites();
		}
	}

	private TreeSet<Integer> idsOf(Map<Integer, ? extends AlertPreference> map) {
		synchronized (favoritesLock) {
			// Returns a copy taken under the lock, so callers can iterate it while other threads
			// change the favourites.
			return new TreeSet<Integer>(map.keySet());
		}
	}

	private <T extends AlertPreference> T prefOf(Map<Integer, T> map, int id) {
		synchronized (favoritesLock) {
			// Returns the stored object itself; a change made to it reaches the prefs only with
			// the next writeFavorites.
			return map.get(id);
		}
	}

	// teams

	public TreeSet<Integer> getFavTeamIds() {
		return idsOf(favTeams);
	}

	public TreeSet<Integer> getFavoriteTeamIds() {
		return getFavTeamIds();
	}

	public TreeSet<Integer> getFavoriteTeams() {
		return getFavTeamIds();
	}

	public TreeSet<Integer> getTeams() {
		return getFavTeamIds();
	}

	public TreeSet<Integer> getLocalTeamIds() {
		return getFavTeamIds();
	}

	/**
	 * The teams whose fan adjustment the gec plot images show.
	 */
	public TreeSet<Integer> getImageSize() {
		return getFavTeamIds();
	}

	public String getFavTeamIdsString() {
		return joinIds(getFavTeamIds());
	}

	public String getTeamPrefs() {
		return getFavTeamIdsString();
	}

	public JSONObject getFavTeamsJson() {
		// The JSON is built under the lock, so it reflects one consistent state of the map.
		synchronized (favoritesLock) {
			return toJson(favTeams);
		}
	}

	public void saveFavTeam(AlertPreferences pref) {
		putPref(favTeams, pref);
	}

	public void saveTeamAlerts(AlertPreferences pref) {
		saveFavTeam(pref);
	}

	public void saveTeamAlertPreferences(AlertPreferences pref) {
		saveFavTeam(pref);
	}

	public void addAlertPreferences(AlertPreferences pref) {
		saveFavTeam(pref);
	}

	public void clearFavTeams() {
		clearPrefs(favTeams);
	}

	public void removeFavoriteTeam(int teamId) {
		removePref(favTeams, teamId);
	}

	public void removeTeam(int teamId) {
		removeFavoriteTeam(teamId);
	}

	public void removeLocalTeam(int teamId) {
		removeFavoriteTeam(teamId);
	}

	public AlertPreferences getTeamAlertPreferences(int teamId) {
		return prefOf(favTeams, teamId);
	}

	public AlertPreferences getTeamAlertSettings(int teamId) {
		return getTeamAlertPreferences(teamId);
	}

	public boolean hasFavTeams() {
		// An empty copy of the id set means there are no favourite teams.
		return !getFavTeamIds().isEmpty();
	}

	public boolean hasFavoriteTeams() {
		return hasFavTeams();
	}

	public boolean hasSelectedTeams() {
		return hasFavTeams();
	}

	// leagues (the screens call them "sports")

	public TreeSet<Integer> getFavLeagueIds() {
		return idsOf(favLeagues);
	}

	public TreeSet<Integer> getFavoriteLeagueIds() {
		return getFavLeagueIds();
	}

	public TreeSet<Integer> getLeagueIds() {
		return getFavLeagueIds();
	}

	public TreeSet<Integer> getFollowedLeagueIds() {
		return getFavLeagueIds();
	}

	public TreeSet<Integer> getSelectedSports() {
		return getFavLeagueIds();
	}

	public TreeSet<Integer> getSports() {
		return getFavLeagueIds();
	}

	public String getFavLeagueIdsString() {
		return joinIds(getFavLeagueIds());
	}

	public String getSportPrefs() {
		return getFavLeagueIdsString();
	}

	public JSONObject getFavLeaguesJson() {
		synchronized (favoritesLock) {
			return toJson(favLeagues);
		}
	}

	public void saveFavLeague(AlertPreference pref) {
		putPref(favLeagues, pref);
	}

	public void addFavoriteLeague(AlertPreference pref) {
		saveFavLeague(pref);
	}

	public void saveLeagueAlerts(AlertPreference pref) {
		saveFavLeague(pref);
	}

	public void setLeagueAlertSettings(AlertPreference pref) {
		saveFavLeague(pref);
	}

	public void updateLeaguePreference(AlertPreference pref) {
		saveFavLeague(pref);
	}

	public void clearFavLeagues() {
		clearPrefs(favLeagues);
	}

	public void removeFavoriteLeague(int leagueId) {
		removePref(favLeagues, leagueId);
	}

	public void removeSport(int leagueId) {
		removeFavoriteLeague(leagueId);
	}

	public AlertPreference getLeagueAlertSettings(int leagueId) {
		return prefOf(favLeagues, leagueId);
	}

	public AlertPreference getLeaguePreference(int leagueId) {
		return getLeagueAlertSettings(leagueId);
	}

	public boolean hasFavLeagues() {
		return !getFavLeagueIds().isEmpty();
	}

	public boolean hasFavoriteSports() {
		return hasFavLeagues();
	}

	// league groups (the screens call them "leagues")

	public TreeSet<Integer> getFavLeagueGroupIds() {
		return idsOf(favLeagueGroups);
	}

	public TreeSet<Integer> getFavoriteLeagueGroupIds() {
		return getFavLeagueGroupIds();
	}

	public TreeSet<Integer> getLeagueGroupIds() {
		return getFavLeagueGroupIds();
	}

	public TreeSet<Integer> getSelectedLeagues() {
		return getFavLeagueGroupIds();
	}

	public TreeSet<Integer> getLeagueGroups() {
		return getFavLeagueGroupIds();
	}

	public String getFavLeagueGroupIdsString() {
		return joinIds(getFavLeagueGroupIds());
	}

	public String getLeaguePrefs() {
		return getFavLeagueGroupIdsString();
	}

	public JSONObject getFavLeagueGroupsJson() {
		synchronized (favoritesLock) {
			return toJson(favLeagueGroups);
		}
	}

	public void saveFavLeagueGroup(AlertPreference pref) {
		putPref(favLeagueGroups, pref);
	}

	public void addFavoriteLeagueGroup(AlertPreference pref) {
		saveFavLeagueGroup(pref);
	}

	public void setLeagueGroupAlertSettings(AlertPreference pref) {
		saveFavLeagueGroup(pref);
	}

	public void updateLeagueGroupPreference(AlertPreference pref) {
		saveFavLeagueGroup(pref);
	}

	public void clearFavLeagueGroups() {
		clearPrefs(favLeagueGroups);
	}

	public void removeFavoriteLeagueGroup(int groupId) {
		removePref(favLeagueGroups, groupId);
	}

	public void deleteSport(int groupId) {
		removeFavoriteLeagueGroup(groupId);
	}

	public AlertPreference getLeagueGroupAlertSettings(int groupId) {
		return prefOf(favLeagueGroups, groupId);
	}

	public AlertPreference getLeagueGroupPreference(int groupId) {
		return getLeagueGroupAlertSettings(groupId);
	}

	public boolean hasFavLeagueGroups() {
		return !getFavLeagueGroupIds().isEmpty();
	}

	public boolean hasFavoriteLeagues() {
		return hasFavLeagueGroups();
	}

	public boolean hasSelectedSports() {
		// Counts leagues and league groups, but not teams.
		return hasFavLeagues() || hasFavLeagueGroups();
	}

	public boolean hasFavorites() {
		return hasFavTeams() || hasFavLeagues() || hasFavLeagueGroups();
	}

	public boolean hasAnyFavorites() {
		return hasFavorites();
	}

	// saving and syncing

	/**
	 * Writes the prefs out now and has the service upload them to the server; they stay marked for
	 * upload until an upload succeeds.
	 */
	public void savePreferences() {
		synchronized (favoritesLock) {
			writeFavorites();
		}
		defaultPrefs.edit().commit();
		// The needs-upload flag is set before the service is asked, so it is already stored if
		// that request fails; clearPrefsUploaded resets it.
		markPrefsUploaded();
		uploadPrefs();
	}

	public void saveSettings() {
		savePreferences();
	}

	public void saveAlertSettings() {
		savePreferences();
	}

	public void syncPreferences() {
		savePreferences();
	}

	public void uploadPrefs() {
		startServiceAction("UPLOAD_PREFS");
	}

	/**
	 * Marks the prefs as needing an upload (the service uploads them at its next housekeeping).
	 */
	public void markPrefsUploaded() {
		// Writes true to the flag that needsPrefsUpload reads; in this class only
		// clearPrefsUploaded writes false.
		invisPrefs.edit().putBoolean(KEY_PREFS_UPLOAD, true).apply();
	}

	public void clearPrefsUploaded() {
		invisPrefs.edit().putBoolean(KEY_PREFS_UPLOAD, false).apply();
	}

	public boolean needsPrefsUpload() {
		return invisPrefs.getBoolean(KEY_PREFS_UPLOAD, false);
	}

	public void requestTeamUpdate() {
		startServiceAction("updateTeams");
	}

	// ---------------------------------------------------------------- alerts and notifications

	/**
	 * The global alerts switch ("push_alerts").
	 */
	public void setGlobalAlerts(boolean on) {
		defaultPrefs.edit().putBoolean(KEY_PUSH_ALERTS, on).apply();
	}

	public boolean isGlobalAlerts() {
		// Alerts are on by default.
		return defaultPrefs.getBoolean(KEY_PUSH_ALERTS, true);
	}

	public void setAlertsEnabled(boolean on) {
		setGlobalAlerts(on);
	}

	public void setAlertsOn(boolean on) {
		setGlobalAlerts(on);
	}

	public boolean isAlertsOn() {
		return isGlobalAlerts();
	}

	public boolean isAlertsEnabled() {
		return isGlobalAlerts();
	}

	public boolean areAlertsEnabled() {
		return isGlobalAlerts();
	}

	public boolean isGameAlertsEnabled() {
		return isGlobalAlerts();
	}

	/**
	 * Whether any favourite, fantasy team or friend alert would send a push.
	 */
	public boolean hasAnyAlertEnabled() {
		// Favourites are checked under the lock in the order teams, leagues, league groups, and
		// the first hit returns. Fantasy and friend alerts are checked after the lock is released.
		synchronized (favoritesLock) {
			for (AlertPreferences pref : favTeams.values()) {
				if (pref.hasAnyAlert()) {
					return true;
				}
			}
			for (AlertPreference pref : favLeagues.values()) {
				if (pref.isExcitementEnabled()) {
					return true;
				}
			}
			for (AlertPreference pref : favLeagueGroups.values()) {
				if (pref.isExcitementEnabled()) {
					return true;
				}
			}
		}
		for (FantasyStatus status : getFantasyStatuses()) {
			if (status.hasAny()) {
				return true;
			}
		}
		// Both friend alert switches default to true, so on a fresh install this is true even with
		// no favourites.
		return areFriendAlertsEnabled();
	}

	/**
	 * The device needs push when alerts are on and something would alert.
	 */
	public boolean needsPush() {
		// With the defaults (push alerts on, friend alerts on), a fresh install needs push.
		return isGlobalAlerts() && hasAnyAlertEnabled();
	}

	public boolean isPushOn() {
		return needsPush();
	}

	public boolean areNotificationsEnabled() {
		return needsPush();
	}

	public ALERTS_FILTER getAlertsFilter() {
		return ALERTS_FILTER.ALERTS_FILTER_ALL;
	}

	public void setMinGec(int minGec) {
		defaultPrefs.edit().putInt(KEY_MIN_GEX, minGec).apply();
	}

	public int getMinGec() {
		// 0 when unset.
		return defaultPrefs.getInt(KEY_MIN_GEX, 0);
	}

	public void setNotifyShare(boolean on) {
		defaultPrefs.edit().putBoolean(KEY_NOTIFY_SHARE, on).apply();
	}

	public boolean isNotifyShare() {
		return defaultPrefs.getBoolean(KEY_NOTIFY_SHARE, true);
	}

	public void setNotifyInvite(boolean on) {
		defaultPrefs.edit().putBoolean(KEY_NOTIFY_INVITE, on).apply();
	}

	public boolean isNotifyInvite() {
		return defaultPrefs.getBoolean(KEY_NOTIFY_INVITE, true);
	}

	/**
	 * Check-in alerts: a friend checks into (shares) a game.
	 */
	public void setCheckInAlertsEnabled(boolean on) {
		setNotifyShare(on);
	}

	public boolean isCheckInAlertsEnabled() {
		return isNotifyShare();
	}

	/**
	 * Friend-follow alerts: someone follows the user or accepts an invitation.
	 */
	public void setFriendFollowAlertsEnabled(boolean on) {
		setNotifyInvite(on);
	}

	public boolean isFriendFollowAlertsEnabled() {
		return isNotifyInvite();
	}

	public boolean areFriendAlertsEnabled() {
		// Either switch alone is enough.
		return isCheckInAlertsEnabled() || isFriendFollowAlertsEnabled();
	}

	public void setAlertFriends(boolean on) {
		defaultPrefs.edit().putBoolean(KEY_ALERT_FRIENDS, on).apply();
	}

	public void setPostToTwitter(boolean on) {
		defaultPrefs.edit().putBoolean(KEY_POST_TWITTER, on).apply();
	}

	public boolean isPostTwit() {
		return defaultPrefs.getBoolean(KEY_POST_TWITTER, false);
	}

	/**
	 * null means the default notification sound, "" means silent.
	 */
	public void setSoundUri(String uri) {
		defaultPrefs.edit().putString(KEY_SOUND, uri).apply();
	}

	public String getSoundUri() {
		// Null when unset, which is the default-sound case.
		return defaultPrefs.getString(KEY_SOUND, null);
	}

	public String getAlertSound() {
		return getSoundUri();
	}

	public void setVibrationType(VIB_TYPE type) {
		defaultPrefs.edit().putInt(KEY_VIBRATION, type.getCode()).apply();
	}

	public VIB_TYPE getVibrationType() {
		// With no stored code, the USE_DEFAULT type's code is used.
		return VIB_TYPE.fromCode(defaultPrefs.getInt(KEY_VIBRATION, VIB_TYPE.USE_DEFAULT.getCode()));
	}

	public VIB_TYPE getVibType() {
		return getVibrationType();
	}

	/**
	 * Alert text is toasted by default only where alerts are text only.
	 */
	public void setToastType(TOAST_TYPE type) {
		defaultPrefs.edit().putInt(KEY_TOAST, type.getId()).apply();
	}

	public TOAST_TYPE getToastType() {
		// Google TV defaults to a long toast and other devices to none; a stored choice overrides
		// either default.
		TOAST_TYPE byDefault = isAlertTextOnly() ? TOAST_TYPE.LONG : TOAST_TYPE.NONE;
		return TOAST_TYPE.fromCode(defaultPrefs.getInt(KEY_TOAST, byDefault.getId()));
	}

	/**
	 * Google TV alerts carry no sound or vibration, only text.
	 */
	public boolean isAlertTextOnly() {
		return isGoogleTv();
	}

	public boolean usesTextAlerts() {
		return isAlertTextOnly();
	}

	public void setLastNotifyId(int id) {
		invisPrefs.edit().putInt(KEY_LAST_NOTIFY_ID, id).apply();
	}

	public int getLastNotifyId() {
		// 0 when none is stored.
		return invisPrefs.getInt(KEY_LAST_NOTIFY_ID, 0);
	}

	public void setLastAlertTs(long ts) {
		invisPrefs.edit().putLong(KEY_LAST_ALERT_TS, ts).apply();
	}

	// ---------------------------------------------------------------- account and session

	public void saveCookie(String cookie) {
		// commit writes synchronously, so the cookie is on disk before the call returns.
		invisPrefs.edit().putString(KEY_COOKIE, cookie).commit();
	}

	/**
	 * The user cookie, null when there is none.
	 */
	public String getCookie() {
		return invisPrefs.getString(KEY_COOKIE, null);
	}

	/**
	 * The user cookie for requests built as text: "" when there is none.
	 */
	public String getUserCookie() {
		String cookie = getCookie();
		return cookie == null ? "" : cookie;
	}

	public void clearCookie() {
		invisPrefs.edit().remove(KEY_COOKIE).commit();
	}

	public boolean hasCookie() {
		String cookie = getCookie();
		// Unlike getCookie, an empty stored cookie counts as none here.
		return cookie != null && cookie.length() > 0;
	}

	public boolean isCookieSet() {
		return hasCookie();
	}

	/**
	 * Drops the saved sign-in, so the next login is anonymous.
	 */
	public void clearSessionToken() {
		// The sign-in type is removed along with the token, so isSignedIn turns false at once.
		clearToken2();
	}

	/**
	 * The login_params of the email sign-in: "B" + URL-safe Base64 of {"email","pwd"}.
	 */
	public String encodeToken(String email, String password) {
		return encodeParams("email", email, password);
	}

	public String createAuthToken(String email, String password) {
		return encodeToken(email, password);
	}

	/**
	 * The login_params of a fantasy site sign-in: "B" + URL-safe Base64 of {"user","pwd"}.
	 */
	public String encodeCredentials(String username, String password) {
		return encodeParams("user", username, password);
	}

	private String encodeParams(String nameKey, String name, String password) {
		try {
			// The JSON holds the name under nameKey and the password under "pwd". Its bytes use
			// the platform default charset, and any failure is logged and gives null.
			JSONObject json = new JSONObject();
			json.put(nameKey, name);
			json.put("pwd", password);
			return "B" + Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			return null;
		}
	}

	/**
	 * The login_params used to sign in again when the cookie is gone.
	 */
	public void saveToken2(String token) {
		invisPrefs.edit().putString(KEY_TOKEN2, token).commit();
	}

	public String getToken2() {
		return invisPrefs.getString(KEY_TOKEN2, null);
	}

	public void clearToken2() {
		// Removes the token and the sign-in type in one synchronous commit.
		invisPrefs.edit().remove(KEY_TOKEN2).remove(KEY_SIGN_IN_TYPE).commit();
	}

	public void setAuthToken(String token) {
		saveToken2(token);
	}

	/**
	 * The session's token that carries the user id ("u"), which is the user cookie.
	 */
	public String getAuthToken() {
		// Same value as getCookie; null when none is stored.
		return getCookie();
	}

	public void setSignInType(SIGN_IN_TYPE type) {
		invisPrefs.edit().putString(KEY_SIGN_IN_TYPE, type.name()).apply();
	}

	private SIGN_IN_TYPE getSignInType() {
		try {
			// valueOf throws for a name that is no longer in the enum; that case and a missing key
			// both give anonymous.
			return SIGN_IN_TYPE.valueOf(invisPrefs.getString(KEY_SIGN_IN_TYPE, SIGN_IN_TYPE.SIGN_IN_TYPE_ANONYMOUS.name()));
		} catch (Throwable t) {
			return SIGN_IN_TYPE.SIGN_IN_TYPE_ANONYMOUS;
		}
	}

	/**
	 * Signed in with an account (email or Facebook), not anonymously.
	 */
	public boolean isSignedIn() {
		return getSignInType() != SIGN_IN_TYPE.SIGN_IN_TYPE_ANONYMOUS;
	}

	public boolean isLoggedIn() {
		return isSignedIn();
	}

	public boolean isAccountLinked() {
		return isSignedIn();
	}

	public void setUsername(String username) {
		// setInvisPref commits synchronously, while the email and name setters below apply in the
		// background.
		setInvisPref(KEY_USERNAME, username);
	}

	public String getUsername() {
		return invisPrefs.getString(KEY_USERNAME, null);
	}

	public void setEmail(String email) {
		invisPrefs.edit().putString(KEY_EMAIL, email).apply();
	}

	public String getEmail() {
		return invisPrefs.getString(KEY_EMAIL, null);
	}

	public String getAccountEmail() {
		return getEmail();
	}

	public void setLastEmail(String email) {
		invisPrefs.edit().putString(KEY_LAST_EMAIL, email).apply();
	}

	public String getLastEmail() {
		return invisPrefs.getString(KEY_LAST_EMAIL, null);
	}

	public void setFirstName(String name) {
		invisPrefs.edit().putString(KEY_FIRST_NAME, name).apply();
	}

	public String getFirstName() {
		return invisPrefs.getString(KEY_FIRST_NAME, null);
	}

	public void setLastName(String name) {
		invisPrefs.edit().putString(KEY_LAST_NAME, name).apply();
	}

	public String getLastName() {
		return invisPrefs.getString(KEY_LAST_NAME, null);
	}

	/**
	 * "First Last" when known, else the email or username, else "".
	 */
	public String getSignedInName() {
		StringBuilder sb = new StringBuilder();
		String first = getFirstName();
		String last = getLastName();
		// The first name is trimmed and kept even if it is empty; the last name is added only when
		// non-blank. First "X" with last " " gives "X"; no first name with last "Y" gives "Y";
		// neither gives the email, then the username, then "".
		if (first != null) {
			sb.append(first.trim());
		}
		if (last != null && last.trim().length() > 0) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(last.trim());
		}
		if (sb.length() == 0) {
			String email = getEmail() != null ? getEmail() : getUsername();
			return email == null ? "" : email;
		}
		return sb.toString();
	}

	/**
	 * The Facebook picture of the associated account; "" without one.
	 */
	public String getProfilePictureUrl() {
		String fbId = getAssociatedFacebookId();
		// With no Facebook association this returns an empty string, not a URL.
		return fbId == null ? "" : getFacebookPictureUrl(fbId);
	}

	// ---------------------------------------------------------------- social

	public FacebookManager getFacebookManager() {
		return facebookManager;
	}

	public FacebookManager getFeedManager() {
		return getFacebookManager();
	}

	/**
	 * The id of the Facebook user signed in on this device (null after a Facebook logout).
	 */
	public void setFacebookSocialId(String id) {
		invisPrefs.edit().putString(KEY_FB_SOCIAL_ID, id).apply();
	}

	public String getFacebookSocialId() {
		return invisPrefs.getString(KEY_FB_SOCIAL_ID, null);
	}

	public String getStoredFacebookSocialId() {
		return getFacebookSocialId();
	}

	public String getSocialId() {
		return getFacebookSocialId();
	}

	/**
	 * The account's social associations, as the server sends them: a JSON array of {prov, sid}.
	 */
	public void setAssociatedSocialIds(String socialIds) {
		invisPrefs.edit().putString(KEY_SOCIAL_IDS, socialIds).apply();
	}

	public String getAssociatedSocialIds() {
		return invisPrefs.getString(KEY_SOCIAL_IDS, null);
	}

	private JSONArray readSocialIds() {
		String stored = getAssociatedSocialIds();
		// A stored string that does not parse is logged and read as empty, so the next add or
		// remove writes over it.
		if (stored != null) {
			try {
				return new JSONArray(stored);
			} catch (Throwable t) {
				getLogger().log(Level.WARNING, "bad social ids: " + stored);
			}
		}
		return new JSONArray();
	}

	/**
	 * Replaces the association of that provider.
	 */
	public synchronized void addSocialAssociation(String provider, String socialId) {
		try {
			// Synchronized on the App like removeSocialAssociation, so their reads and rewrites of
			// the stored array do not interleave. Any earlier entry for the provider is dropped
			// before the new one is added.
			JSONArray result = withoutProvider(readSocialIds(), provider);
			JSONObject entry = new JSONObject();
			entry.put("prov", provider);
			entry.put("sid", socialId);
			result.put(entry);
			setAssociatedSocialIds(result.toString());
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}

	public synchronized void removeSocialAssociation(String provider) {
		setAssociatedSocialIds(withoutProvider(readSocialIds(), provider).toString());
	}

	private static JSONArray withoutProvider(JSONArray ids, String provider) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject id = ids.optJSONObject(i);
			// Providers match ignoring case, and non-object entries are dropped too. A null
			// provider matches nothing, so every object entry is kept.
			if (id != null && !id.optString("prov").equalsIgnoreCase(provider)) {
				result.put(id);
			}
		}
		return result;
	}

	/**
	 * The Facebook id the account is associated with, null when none.
	 */
	public String getAssociatedFacebookId() {
		JSONArray ids = readSocialIds();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject id = ids.optJSONObject(i);
			// The first Facebook entry with a non-empty sid wins; an entry with an empty sid is
			// passed over and the search goes on.
			if (id != null && "facebook".equalsIgnoreCase(id.optString("prov"))) {
				String sid = id.optString("sid", null);
				if (sid != null && sid.length() > 0) {
					return sid;
				}
			}
		}
		return null;
	}

	public String getAssociatedId() {
		return getAssociatedFacebookId();
	}

	public String getAssociatedSocialId() {
		return getAssociatedFacebookId();
	}

	public boolean isFacebookAssociated() {
		return getAssociatedFacebookId() != null;
	}

	public boolean isFacebookConnected() {
		return isFacebookAssociated();
	}

	public boolean isFbAssociated() {
		return isFacebookAssociated();
	}

	public boolean isAccountAssociated() {
		return isFacebookAssociated();
	}

	public boolean hasFacebookAccount() {
		return isFacebookAssociated();
	}

	public String getFacebookPictureUrl(String socialId) {
		return new FacebookProfile(socialId, null, null, null).getPictureUrl();
	}

	/**
	 * A user's picture on the web server.
	 */
	public String getPictureUrl(String userId) {
		// Built from the current web URL, so it follows the server choice applied in onCreate.
		return ServerChoice.webUrl + "users/" + userId + "/picture";
	}

	public String getImageUrl(String userId) {
		return getPictureUrl(userId);
	}

	/**
	 * The Twitter client, carrying the stored access token when there is one.
	 */
	public synchronized Twitter getTwitter() {
		String token = getTwitterToken();
		String secret = getTwitterTokenSecret();
		// The access token is set only when both halves are stored; otherwise it is cleared with
		// null. onCreate and clearTwitterAuth call this to bring the client in line with the
		// prefs.
		twitter.setOAuthAccessToken(token != null && secret != null ? new AccessToken(token, secret) : null);
		return twitter;
	}

	public void setTwitterToken(String token) {
		invisPrefs.edit().putString(KEY_TWITTER_TOKEN, token).commit();
	}

	public String getTwitterToken() {
		return invisPrefs.getString(KEY_TWITTER_TOKEN, null);
	}

	public void setTwitterTokenSecret(String secret) {
		invisPrefs.edit().putString(KEY_TWITTER_SECRET, secret).commit();
	}

	public String getTwitterTokenSecret() {
		return invisPrefs.getString(KEY_TWITTER_SECRET, null);
	}

	public void clearTwitterAuth() {
		invisPrefs.edit().remove(KEY_TWITTER_TOKEN).remove(KEY_TWITTER_SECRET).commit();
		getTwitter();
	}

	public boolean isTwitterLinked() {
		// Linked only when both the token and the secret are stored.
		return getTwitterToken() != null && getTwitterTokenSecret() != null;
	}

	public boolean isTwitterSignedIn() {
		return isTwitterLinked();
	}

	// ---------------------------------------------------------------- push registration

	public void setGcmRegId(String regId) {
		setInvisPref(KEY_GCM_REG, regId);
	}

	public String getGcmRegId() {
		return invisPrefs.getString(KEY_GCM_REG, null);
	}

	/**
	 * The id the registrar holds: already the new one when onUnregistered tells the alerts screen.
	 */
	public String getRegistrationId() {
		return GcmRegistrar.getRegistrationId(this);
	}

	public boolean needsGoogleReg() {
		// The flag is stored as the string "true" through setInvisPref; anything else, or nothing,
		// reads false. hasPushRegistration returns this same flag.
		return "true".equals(invisPrefs.getString(KEY_NEED_GOOGLE_REG, null));
	}

	public boolean hasPushRegistration() {
		return needsGoogleReg();
	}

	public void markGoogleRegNeeded() {
		setInvisPref(KEY_NEED_GOOGLE_REG, "true");
	}

	public void clearGoogleReg() {
		removeInvisPref(KEY_NEED_GOOGLE_REG);
	}

	public boolean needsZalsavanReg() {
		// Unlike the Google flag, this one is a boolean, default false.
		return invisPrefs.getBoolean(KEY_NEED_ZALSAVAN_REG, false);
	}

	/**
	 * The device must be registered with the server again; the service does it in its periodic
	 * tasks.
	 */
	public void markZalsavanRegNeeded() {
		invisPrefs.edit().putBoolean(KEY_NEED_ZALSAVAN_REG, true).apply();
	}

	public void requestZalsavanReg() {
		markZalsavanRegNeeded();
	}

	public void requestServerReg() {
		markZalsavanRegNeeded();
	}

	public void clearZalsavanReg() {
		invisPrefs.edit().putBoolean(KEY_NEED_ZALSAVAN_REG, false).apply();
	}

	/**
	 * Brings the Google registration in line with needsPush(): registers when push is needed,
	 * unregisters otherwise. GCMIntentService then has the service update the server.
	 */
	public void registerGcmPush() {
		try {
			// Registers when needsPush() holds and unregisters otherwise; failures are logged, not
			// thrown.
			if (needsPush()) {
				GcmRegistrar.register(this, GCM_SENDER_ID);
			} else {
				GcmRegistrar.unregister(this);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "cannot change push registration: ", t);
		}
	}

	public void updatePushRegistration() {
		registerGcmPush();
	}

	/**
	 * Replaces the registration id: the old one is dropped (GCMIntentService.onUnregistered tells
	 * the alerts screen through ListenerHolder), then Google is asked for a new one.
	 */
	public void requestRegistrationId() {
		// The attempt time is stored before the registrar calls, so it is recorded even if they
		// throw.
		invisPrefs.edit().putLong(KEY_LAST_REG_ATTEMPT, System.currentTimeMillis()).apply();
		try {
			GcmRegistrar.unregister(this);
			GcmRegistrar.register(this, GCM_SENDER_ID);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "cannot request registration id: ", t);
		}
	}

	/**
	 * Has the service send the device's push settings to the server.
	 */
	public void requestPushUpdate() {
		startServiceAction("UPDATE_ZALSAVAN_PUSH");
	}

	public void refreshUserSettings() {
		requestPushUpdate();
	}

	/**
	 * The registration was last found in order when the service last pinged.
	 */
	public long getLastRegCheckTime() {
		// Same stored time as getLastPingTime; 0 when the service has never pinged.
		return getLastPingTime();
	}

	public long getLastRegistrationAttempt() {
		return invisPrefs.getLong(KEY_LAST_REG_ATTEMPT, 0L);
	}

	public void markPing() {
		// Wall-clock milliseconds, read back by getLastPingTime and getLastRegCheckTime.
		invisPrefs.edit().putLong(KEY_LAST_PING, System.currentTimeMillis()).apply();
	}

	public long getLastPingTime() {
		return invisPrefs.getLong(KEY_LAST_PING, 0L);
	}

	// ---------------------------------------------------------------- locations and TV provider

	public Locations getLocations() {
		return locations;
	}

	/**
	 * null when no zip is known.
	 */
	public String getZipcode() {
		return invisPrefs.getString(KEY_ZIPCODE, null);
	}

	public void setZipcode(String zipcode) {
		invisPrefs.edit().putString(KEY_ZIPCODE, zipcode).apply();
	}

	public void saveZipcode(String zipcode) {
		setZipcode(zipcode);
	}

	/**
	 * The provider id of the current location, null without one.
	 */
	public String getTvProvider() {
		Locations locs = getLocations();
		// Null before onCreate has built the locations, or when there is no current location.
		unnamed.TvSubscription current = locs == null ? null : locs.getCurrentLocation();
		return current == null ? null : current.getProviderId();
	}

	public String getMyLocationName() {
		return getTvProvider();
	}

	// ---------------------------------------------------------------- fantasy

	/**
	 * Stores the server's team_prefs object ({"teamId": {air, acm, asp, ahp}}); null clears it.
	 */
	public void setFantasyPrefs(JSONObject prefs) {
		if (prefs == null) {
			// A null object removes the key, so readers see "{}" again.
			invisPrefs.edit().remove(KEY_FANTASY_PREFS).apply();
		} else {
			invisPrefs.edit().putString(KEY_FANTASY_PREFS, prefs.toString()).apply();
		}
	}

	private JSONObject readFantasyPrefs() {
		try {
			// A missing key parses as an empty object. An unparseable string is logged and also
			// read as empty, so the next save writes over it.
			return new JSONObject(invisPrefs.getString(KEY_FANTASY_PREFS, "{}"));
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "bad fantasy prefs: ", t);
			return new JSONObject();
		}
	}

	/**
	 * The team's alert switches, with the team id as flags; null when the team has none.
	 */
	public FantasyStatus getFantasyTeamPref(int teamId) {
		// Teams are keyed by the decimal string of their id.
		JSONObject json = readFantasyPrefs().optJSONObject(String.valueOf(teamId));
		if (json == null) {
			return null;
		}
		FantasyStatus status = new FantasyStatus(json);
		status.setFlags(teamId);
		return status;
	}

	public FantasyStatus getFantasyTeamSettings(int teamId) {
		return getFantasyTeamPref(teamId);
	}

	/**
	 * Saves the switches under the team id its flags hold.
	 */
	public synchronized void saveTeamSettings(FantasyStatus status) {
		try {
			// The read, change and write run under the App's lock, which removeFantasyTeamPref
			// also takes, so edits made through either method are not lost.
			JSONObject prefs = readFantasyPrefs();
			prefs.put(String.valueOf(status.getFlags()), status.getJson());
			setFantasyPrefs(prefs);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}

	/**
	 * null clears every team's switches.
	 */
	public void saveFantasyTeamPref(FantasyStatus status) {
		if (status == null) {
			setFantasyPrefs(null);
		} else {
			saveTeamSettings(status);
		}
	}

	public synchronized void removeFantasyTeamPref(Integer teamId) {
		JSONObject prefs = readFantasyPrefs();
		prefs.remove(String.valueOf(teamId));
		setFantasyPrefs(prefs);
	}

	public List<FantasyStatus> getFantasyStatuses() {
		List<FantasyStatus> list = new ArrayList<FantasyStatus>();
		// Each team's prefs are parsed again from the stored string; teams without an object are
		// left out.
		for (Integer teamId : getFantasyTeams()) {
			FantasyStatus status = getFantasyTeamPref(teamId);
			if (status != null) {
				list.add(status);
			}
		}
		return list;
	}

	/**
	 * The ids of the fantasy teams that have prefs.
	 */
	public Set<Integer> getFantasyTeams() {
		Set<Integer> ids = new TreeSet<Integer>();
		// Keys that are not integers are skipped; ids come out in ascending order.
		for (Iterator<String> it = readFantasyPrefs().keys(); it.hasNext(); ) {
			try {
				ids.add(Integer.valueOf(it.next()));
			} catch (NumberFormatException e) {
				// not a team id
			}
		}
		return ids;
	}

	public List<Integer> getFollowedIds() {
		return new ArrayList<Integer>(getFantasyTeams());
	}

	public void unfollow(int teamId) {
		removeFantasyTeamPref(teamId);
	}

	public void uploadFantasyPrefs(int teamId) {
		// The team id travels as the "team_id" extra of the "UPLOAD_FANTASY_PREFS" action.
		startServiceIntent(new Intent(this, ZalsavanService.class).setAction("UPLOAD_FANTASY_PREFS").putExtra("team_id", teamId));
	}

	public void setHasFantasyAccounts(boolean has) {
		invisPrefs.edit().putBoolean(KEY_HAS_FANTASY, has).apply();
	}

	public boolean hasFantasyTeams() {
		// Reads only the stored flag, not the fantasy prefs.
		return invisPrefs.getBoolean(KEY_HAS_FANTASY, false);
	}

	public void requestFantasySync() {
		startServiceAction("SYNC_FANTASY_TEAMS");
	}

	public void refreshFantasyTeams() {
		requestFantasySync();
	}

	public FantasyState getFantasyState() {
		return fantasyState;
	}

	public void restoreFantasyValue(int tabIndex) {
		setFantTabIndex(tabIndex);
	}

	// ---------------------------------------------------------------- messages, versions, raw prefs

	public String getLastMsg() {
		return invisPrefs.getString(KEY_LAST_MSG, null);
	}

	public void setLastMsg(String msgId) {
		setInvisPref(KEY_LAST_MSG, msgId);
	}

	public Set<Integer> getMsgsDisplayed() {
		Set<Integer> ids = new HashSet<Integer>();
		// Splits the comma list, trims each piece and keeps the integers: "3, 5,,x" gives {3, 5},
		// and an empty string gives an empty set.
		for (String id : invisPrefs.getString(KEY_MSGS_DISPLAYED, "").split(",")) {
			try {
				if (id.length() > 0) {
					ids.add(Integer.valueOf(id.trim()));
				}
			} catch (NumberFormatException e) {
				// skipped
			}
		}
		return ids;
	}

	public int getPrevAppVersion() {
		// -1 when no previous version is stored.
		return invisPrefs.getInt(KEY_PREV_APP_VERSION, -1);
	}

	public void setPrevAppVersion(int version) {
		invisPrefs.edit().putInt(KEY_PREV_APP_VERSION, version).apply();
	}

	public SharedPreferences getInvisPrefs() {
		return invisPrefs;
	}

	public SharedPreferences getDefaultPrefs() {
		return defaultPrefs;
	}

	public void setInvisPref(String key, String value) {
		// These raw setters commit synchronously to the invisible prefs.
		invisPrefs.edit().putString(key, value).commit();
	}

	public void setPreference(String key, String value) {
		setInvisPref(key, value);
	}

	public void removeInvisPref(String key) {
		invisPrefs.edit().remove(key).commit();
	}

	public void setPrefInt(String key, int value) {
		invisPrefs.edit().putInt(key, value).commit();
	}

	public void setPrefLong(String key, long value) {
		invisPrefs.edit().putLong(key, value).commit();
	}

	/**
	 * Appends the id to the comma list stored under key.
	 */
	public synchronized void addIdToPref(String key, int id) {
		// Synchronized so that two appends cannot overwrite each other; duplicates are not
		// checked. Starting from "", adding 4 gives "4" and then adding 9 gives "4,9", the format
		// getMsgsDisplayed parses.
		String ids = invisPrefs.getString(key, "");
		setInvisPref(key, ids.length() == 0 ? String.valueOf(id) : ids + "," + id);
	}

	/**
	 * Removes one of the old league switches from the default prefs.
	 */
	public void removePref(String key) {
		// An overload of the private map-based removePref; this one acts on the default prefs.
		defaultPrefs.edit().remove(key).apply();
	}

	// ---------------------------------------------------------------- small holders

	/**
	 * The fantasy tab saved for FriendsActivity to restore once.
	 */
	public static class FantasyState {
		private int storedValue;
		private boolean restored;

		public int getStoredValue() {
			return storedValue;
		}

		public void setRestored(boolean restored) {
			this.restored = restored;
		}
	}

	/**
	 * A guide overlay (live SMS offer, promotion); update says whether it is showing.
	 */
	public static class GuideHelper {
		/**
		 * Returns false whatever the value of visible.
		 */
		public boolean update(boolean visible) {
			return false;
		}
	}
}
