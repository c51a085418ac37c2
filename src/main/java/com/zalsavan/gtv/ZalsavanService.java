/*
 * Runs as an Android service that keeps the app's in-memory state and answers the IService calls
 * made by activities and helper tasks. That state covers cached games, sport and league metadata,
 * favorite teams, fantasy data, message queues and game counts. onStartCommand dispatches on the
 * intent action, and most branches start a helper task on a new thread, holding the wake lock only
 * while the thread is launched. Pushed alerts are filtered and deduplicated, then posted as system
 * notifications, optional toasts and Samsung rich-notification SDK watch notifications. Lifetime
 * follows the bound-activity list: when it empties, resetKillTimer schedules a timer task. The
 * public static methods at the end give helper tasks outside this class access to private members
 * and methods.
 */
package com.zalsavan.gtv;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.richnotification.Srn;
import com.samsung.android.sdk.richnotification.SrnAction;
import com.samsung.android.sdk.richnotification.SrnAction.CallbackIntent;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.actions.SrnHostAction;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.UserProfileActivity;
import com.zalsavan.gtv.activity.nobar.InitialActivity;
import com.zalsavan.gtv.data.AlertSettings;
import com.zalsavan.gtv.data.FantasySettingsCustomizations;
import com.zalsavan.gtv.data.FantasySite;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.FetchRequest.FORCING;
import com.zalsavan.gtv.data.FetchRequest.REQ_TYPE;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.data.OnlineResourceCategory;
import com.zalsavan.gtv.listeners.LocationChangedReceiver;
import com.zalsavan.gtv.listeners.NetworkChangedReceiver;
import com.zalsavan.gtv.settings.SettingsSoundsActivity.TOAST_TYPE;
import com.zalsavan.gtv.settings.SettingsSoundsActivity.VIB_TYPE;
import com.zalsavan.gtv.view.GecCircleView;
import com.zalsavan.gtv.widget.WidgetRemoteViewService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.auth.RequestToken;

import unnamed.FantasySyncTask;
import unnamed.FetchListener;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.TypedAlertHandler;
import unnamed.OneTimeInitTask;
import unnamed.PlatformInitTask;
import unnamed.ActivityInitTask;
import unnamed.ServiceFetchStarter;
import unnamed.ToastDisplayTask;
import unnamed.CookieRetryFetchRequest;
import unnamed.PeriodicServiceTimerTask;
import unnamed.ServiceRefreshTask;
import unnamed.MediaSelectionListenerTask;
import unnamed.ThreadRestartTask;
import unnamed.ChannelRefreshTask;
import unnamed.RegistrationTask;
import unnamed.UploadPrefsTask;
import unnamed.UploadFantasyPrefsTask;
import unnamed.DeleteFantasyTeamTask;
import unnamed.PushRegistrationTask;
import unnamed.PushUnregistrationTask;
import unnamed.PushGameAlertTask;
import unnamed.ActivityRefHolder;
import unnamed.ItemOrderComparator;
import unnamed.ServiceBinder;
import unnamed.ScoreOrderComparator;
import unnamed.StreamLink;
import unnamed.ScheduleSlot;
import unnamed.FantasyTeam;
import unnamed.UserList;
import unnamed.FantasyTeamRef;
import unnamed.DateSelection;
import unnamed.GameRequest;
import unnamed.League;
import unnamed.LeagueListing;
import unnamed.RankedItem;
import unnamed.SportEvent;
import unnamed.Franchise;
import unnamed.TvProviderObserver;
import unnamed.WidgetFetchRequest;
import unnamed.DevicePrefsCheckRequest;
import unnamed.DeviceRegisterRequest;
import unnamed.FantasyCompetitionsRequest;
import unnamed.FantasyTeamDeleteRequest;
import unnamed.FantasyPrefsFetchRequest;
import unnamed.FantasyTeamPrefsUploadRequest;
import unnamed.FantasyTeamsRequest;
import unnamed.GameDatesRequest;
import unnamed.GamesErrorListener;
import unnamed.GamesResponseListener;
import unnamed.GamesVolleyRequest;
import unnamed.GamesRequest;
import unnamed.GameCountTask;
import unnamed.MessagesTask;
import unnamed.PingTask;
import unnamed.PrefsSyncTask;
import unnamed.PrefsUploadTask;
import unnamed.ProfileSyncTask;
import unnamed.SportInfoRequest;
import unnamed.TeamsRequest;
import unnamed.LoggingBase;
import unnamed.TeamListHelper;
import unnamed.TaskExecutor;
import unnamed.CrashHandler;
import unnamed.ChannelList;
import unnamed.ServiceTimerTracker;
import unnamed.GcmRegistrar;

/**
 * Besides the Service lifecycle callbacks, most public methods here are IService reads over the
 * maps below, and several of them only delegate to a sibling method under another name.
 */
public class ZalsavanService extends Service implements IService {
	/**
	 * Set in onCreate; runHousekeeping prunes old games only once the service has been up for more
	 * than 12 hours.
	 */
	private long startTime;
	/**
	 * Appended by bindActivity and pruned by attachActivity. Its size decides whether
	 * resetKillTimer cancels or starts the kill timer. The list itself is not synchronized, so
	 * readers iterate over a copy.
	 */
	private final ArrayList<ActivityRefHolder> boundActivities = new ArrayList<ActivityRefHolder>();
	/**
	 * Game id to parsed game. Filled by storeGameData and readWidgetCache, pruned by
	 * removeOldGames, and cleared entirely by resumeSync after an out-of-memory error.
	 */
	private final Map<Integer, GameData> gameCache = new ConcurrentHashMap<Integer, GameData>();
	/**
	 * Message id to message. Because it is a TreeMap, a repeated id replaces the earlier entry.
	 * getCurrentMessage sorts the values and returns the first one.
	 */
	private final Map<Integer, RankedItem> messages = Collections.synchronizedMap(new TreeMap<Integer, RankedItem>());
	/**
	 * Server clock minus client clock, in milliseconds, taken from the last parsed "timestamp".
	 * For example, server 12:00:05 against client 12:00:00 gives 5000, and getLastRefresh then
	 * reports times 5 seconds ahead of the device.
	 */
	private long serverTimeOffset = 0;
	private boolean syncInProgress;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the service, which is
	 * the main thread. Toasts and delayed startup tasks are therefore posted through it.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Set to true by fetchPrefsFromServer; refreshAll skips the download while it is true.
	 */
	private boolean prefsSyncing;
	private TvProviderObserver contentObserver;
	/**
	 * When non-null, getCurrentMessage returns this ahead of every queued message. It is set by
	 * removeKey.
	 */
	private RankedItem perpetualMessage;
	private RequestToken requestToken;
	/**
	 * Handed to every client by onBind.
	 */
	private final IBinder binder = new ServiceBinder(this);
	private LocationChangedReceiver locationReceiver;
	/**
	 * applySportInfo replaces this map and the five after it by swapping in new references rather
	 * than merging. A caller that fetched a map before a refresh keeps reading the old data.
	 */
	private SparseArray<SportEvent> sportInfoById = new SparseArray<SportEvent>();
	private Map<String, League> leagueBySplg = new HashMap<String, League>();
	private Map<Integer, League> leaguesById = new HashMap<Integer, League>();
	private Map<Integer, LeagueListing> groupsById = new HashMap<Integer, LeagueListing>();
	private Map<Integer, OnlineResourceCategory> resourceCategories = new HashMap<Integer, OnlineResourceCategory>();
	private Map<Integer, AlertSettings> alertSettings = new HashMap<Integer, AlertSettings>();
	private boolean ethernetConnected;
	/**
	 * Favorite team id to team details. It is replaced in full by loadTeamsCache and isConnected,
	 * and trimmed to the current favorites by onTeamsUpdated.
	 */
	private final Map<Integer, Franchise> teamCache = new ConcurrentHashMap<Integer, Franchise>();
	/**
	 * Single permit, so at most one fetchSportInfoFromServer runs at a time. runHousekeeping reads
	 * availablePermits so that it skips its refresh instead of waiting for one already in
	 * progress.
	 */
	private final Semaphore sportInfoPermit = new Semaphore(1);
	/**
	 * Each lock below serializes one family of server calls. cacheLock covers push registration
	 * and device registration; prefsLock covers prefs upload; notifyLock and syncLock cover the
	 * two fantasy-team requests. notifyUniqueLock covers the read-modify-write of the
	 * remembered-id lists kept in preferences.
	 */
	private final Object cacheLock = new Object();
	private final Object prefsLock = new Object();
	private final Object notifyLock = new Object();
	private final Object syncLock = new Object();
	private final Object notifyUniqueLock = new Object();
	/**
	 * Counts keyed by league id, with negative keys for aggregates: -7 all, -1 my sports, -2
	 * teams, -5 friends. storeCounts replaces the whole map.
	 */
	private Map<Integer, Integer> notifyCounts = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Time of the last storeCounts. getFavoriteCount skips a new count fetch for 60 seconds after
	 * it.
	 */
	private long lastLiveFetch;
	private Map<Integer, List<StreamLink>> eventsByGame = new HashMap<Integer, List<StreamLink>>();
	private Map<Integer, FantasySettingsCustomizations> fantasySettings = new HashMap<Integer, FantasySettingsCustomizations>();
	/**
	 * storeTeams replaces this with a synchronized view of the caller's map.
	 */
	private Map<Integer, FantasyTeam> fantasyTeams = new ConcurrentHashMap<Integer, FantasyTeam>();
	/**
	 * Tournament id to site id to site.
	 */
	private final Map<Integer, Map<Integer, FantasySite>> fantasySites = new ConcurrentHashMap<Integer, Map<Integer, FantasySite>>();
	/**
	 * Tournament id to entry id to entry. getGameEntry searches across all tournaments.
	 */
	private final Map<Integer, Map<Integer, FantasyTeamRef>> fantasyPlayers = new ConcurrentHashMap<Integer, Map<Integer, FantasyTeamRef>>();
	private final Map<Integer, UserList> fantasyScores = new ConcurrentHashMap<Integer, UserList>();
	private final Object teamFetchLock = new Object();
	private Thread fetchThread;
	private Thread channelThread;
	/**
	 * Ticket counter for uploadPrefs, so that an upload queued behind a newer one skips itself.
	 */
	private AtomicInteger uploadSequence = new AtomicInteger(0);
	private ServiceTimerTracker wakelockTimer;
	/**
	 * Partial wake lock created in onCreate. Every acquire in this class is paired with a release
	 * in a finally block, apart from clearAll, which only releases.
	 */
	private PowerManager.WakeLock wakeLock;
	private boolean startupDone;
	/**
	 * Returned by isPushEnabled, and set only by applySportInfo.
	 */
	private boolean sportInfoLoaded;
	/**
	 * Memoizes a successful isFantasyEnabled so later calls return without disk or network access.
	 */
	private boolean teamsLoaded;
	/**
	 * Set at the end of onDestroy and read by helpers through isShuttingDown.
	 */
	private boolean destroyed;
	private ChannelList channelCache;
	private int platformInitAttempts;
	private boolean libsLoaded;
	/**
	 * Stays -1 until refresh runs; wasRefreshSuccessful treats only 0 as success.
	 */
	private int refreshStatus = -1;
	private String logTag = getClass().getSimpleName() + ":zalsavan";
	private Timer killTimer;

	/**
	 * Keys of the map returned by getTeamsByCategory: active leagues go under GROUP_CURRENT and
	 * the rest under GROUP_OTHER.
	 */
	public final static Integer GROUP_CURRENT = 0;
	public final static Integer GROUP_OTHER = 1;
	/**
	 * The four rating views of a game notification layout. setGecIcon shows exactly one of them
	 * when the status drawable is recognized.
	 */
	private final static int gecIconIds[] = {
			ViewIds.gec_dull, ViewIds.gec_ok, ViewIds.gec_good, ViewIds.gec_great
	};

	/**
	 * Hides every rating view except the given one. The caller makes the given view visible
	 * itself.
	 */
	private static void showOnlyGecIcon(RemoteViews layout, int gecIconId) {
		for (int cur : gecIconIds) {
			if (cur != gecIconId) {
				layout.setViewVisibility(cur, View.GONE);
			}
		}
	}

	/**
	 * Static, so the channel is created once per process and shared by any later service instance.
	 */
	private static NotificationChannel defaultChannel;

	/**
	 * Notification ids cycle from 1 up to this value. onCreate raises it to 10 on API 26 and
	 * above.
	 */
	private static int notificationIdLimit = 3;

	/**
	 * Builds the "default" channel that the API 26+ builders name. The user's sound and vibration
	 * choices are applied before createNotificationChannel, because once a channel exists the app
	 * can no longer change its sound or vibration.
	 */
	private void createDefaultChannel() {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel channel = new NotificationChannel("default",
					"Gamepulse", NotificationManager.IMPORTANCE_DEFAULT);
			channel = applyChannelSound(getAppInstance(), channel);
			channel.setDescription("App Notifications");
			notificationManager.createNotificationChannel(channel);
			defaultChannel = channel;
		}
	}

	/**
	 * Creates the channel lazily. Below API 26 nothing is created, so the value stays null.
	 */
	public NotificationChannel getDefaultChannel() {
		if (defaultChannel == null) {
			createDefaultChannel();
		}
		Log.e("Gamepulse", "default notification channel: " + defaultChannel);
		return defaultChannel;
	}

	/**
	 * Creates the wake lock and starts the kill timer right away. No activity is bound yet, so the
	 * timer is armed until the first bindActivity cancels it.
	 */
	@Override
	public void onCreate() {
		try {
			super.onCreate();
			startTime = System.currentTimeMillis();
			getLogger().info("Service created at " + new Date());
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GamepulseWakeLock");
			resetKillTimer();
			if (Build.VERSION.SDK_INT >= 26) {
				notificationIdLimit = 10;
			}
		} catch (OutOfMemoryError oom) {
			resumeSync();
		} catch (Throwable t) {
			if (CrashHandler.isOutOfMemory(t)) {
				resumeSync();
			} else {
				getLogger().log(Level.SEVERE, "service onCreate: ", t);
			}
		}
	}

	/**
	 * runOneTimeStartup is guarded by startupDone, so rebinding is cheap once startup has
	 * succeeded.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		runOneTimeStartup();
		return binder;
	}

	/**
	 * The action names are matched exactly, and an unknown action does nothing beyond marking the
	 * app backgrounded. START_NOT_STICKY means the system does not recreate the service with a
	 * null intent after killing it. A null intent can still arrive and is only logged.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String INTENT_GAME_ALERT = "com.zalsavan.game_alert";
		final String INTENT_UNREGISTER_PUSH = "com.zalsavan.unregister_push";
		final String INTENT_REGISTER_PUSH = "com.zalsavan.register_push";
		final String INTENT_UPLOAD_PREFS = "UPLOAD_PREFS";
		final String INTENT_UPLOAD_FANTASY_PREFS = "UPLOAD_FANTASY_PREFS";
		final String INTENT_DELETE_FANTASY_TEAM = "DELETE_FANTASY_TEAM";
		final String INTENT_UPDATE_ZALSAVAN_PUSH = "UPDATE_ZALSAVAN_PUSH";
		final String INTENT_CLEAR_CACHED_GAMES = "CLEAR_TV_SCHEDULES";
		final String INTENT_SYNC_TEAMS = "SYNC_FANTASY_TEAMS";
		final String INTENT_TOAST_OOM = "ToastOom";
		try {
			App application = getAppInstance();
			// Every start marks the app as backgrounded; onDestroy and stopIfIdle clear that mark.
			application.setBackgrounded(true);
			if (intent == null) {
				getLogger().info("service start with empty intent");
			} else {
				String action = intent.getAction();
				if ("wake".equals(action)) {
					getLogger().info("got wakeup");
					stopForeground(true);
				} else if (INTENT_GAME_ALERT.equals(action)) {
					// shouldHandleAlert drops an alert whose msg_id has been seen before, so a
					// redelivered push does not post twice.
					if (shouldHandleAlert(intent)) {
						startGameAlert(intent);
					}
				} else if ("TYPED_ALERT".equals(action)) {
					if (shouldHandleAlert(intent)) {
						startTypedAlert(intent);
					}
				} else if (INTENT_UNREGISTER_PUSH.equals(action)) {
					startUnregisterGooglePush();
				} else if (INTENT_REGISTER_PUSH.equals(action)) {
					startRegGooglePush();
				} else if (INTENT_UPLOAD_PREFS.equals(action)) {
					startUploadPrefs();
				} else if (INTENT_UPLOAD_FANTASY_PREFS.equals(action)) {
					// -1 is the default when the extra is missing, so a team id of -1 can never be
					// uploaded or deleted through this path.
					int teamId = intent.getIntExtra("team_id", -1);
					if (teamId == -1) {
						getLogger().log(Level.SEVERE, "Trying to upload fantasy prefs without team_id");
					} else {
						startUploadFantasyPrefs(teamId);
					}
				} else if (INTENT_DELETE_FANTASY_TEAM.equals(action)) {
					int teamId = intent.getIntExtra("team_id", -1);
					if (teamId == -1) {
						getLogger().log(Level.SEVERE, "Trying to delete fantasy team without team_id");
					} else {
						startDeleteFantasyTeam(teamId);
					}
				} else if (INTENT_UPDATE_ZALSAVAN_PUSH.equals(action)) {
					startZalsavanPush();
				} else if (INTENT_CLEAR_CACHED_GAMES.equals(action)) {
					try {
						// Iterates over a copy of the values so the loop is unaffected by
						// concurrent writes to the cache.
						for (GameData g : new ArrayList<GameData>(gameCache.values())) {
							g.clearBroadcasts();
						}
					} catch (Throwable t) {
						getLogger().log(Level.SEVERE, "cannot clear tv schedules: ", t);
					}
				} else if ("updateTeams".equals(action)) {
					startUpdateTeams();
					stopForeground(true);
				} else if ("upd_teams".equals(action)) {
					onTeamsUpdated();
					stopForeground(true);
				} else if (INTENT_SYNC_TEAMS.equals(action)) {
					syncFantasyTeams();
				} else if ("ethernet_conn".equals(action)) {
					ethernetConnected = true;
					stopForeground(true);
				} else if ("network_disconn".equals(action)) {
					onNetworkDisconnected();
					stopForeground(true);
				} else if (INTENT_TOAST_OOM.equals(action)) {
					showOomToast();
					stopForeground(true);
				} else if ("read_widget".equals(action)) {
					readWidgetCache();
					stopForeground(true);
				} else if ("widget_enabled".equals(action)) {
					application.trackEventWithValue("miscellaneous", "widget_installed", "", 0L);
					stopForeground(true);
				} else if ("widget_deleted".equals(action)) {
					application.trackEventWithValue("miscellaneous", "widget_deleted", "", 0L);
					stopForeground(true);
				} else if ("widget_notif_killed".equals(action)) {
					showMessageToast("Updater for Gamepulse Widget");
					stopForeground(true);
				}
			}
		} catch (OutOfMemoryError oom) {
			stopForeground(true);
			Runtime.getRuntime().gc();
			getLogger().severe("OoM with service start: " + oom);
			resumeSync();
		} catch (Throwable t) {
			stopForeground(true);
			getLogger().log(Level.SEVERE, "Error in service start: ", t);
		}
		return START_NOT_STICKY;
	}

	/**
	 * The toast shows only when the previous state was connected, so repeated disconnect intents
	 * produce one message.
	 */
	private void onNetworkDisconnected() {
		try {
			boolean wasConnected = ethernetConnected;
			ethernetConnected = false;
			wakeLock.acquire();
			if (wasConnected) {
				Toast.makeText(this, "Network disconnected", Toast.LENGTH_LONG).show();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Removes from teamCache every team that is no longer a favorite. For example, with cached ids
	 * {3, 7} and favorites {7}, team 3 is dropped. Keys are copied before iterating so removal is
	 * safe.
	 */
	private void onTeamsUpdated() {
		try {
			wakeLock.acquire();
			getLogger().info("received team update");
			Set<Integer> favTeamIds = getAppInstance().getFavTeamIds();
			for (Integer teamId : new HashSet<Integer>(teamCache.keySet())) {
				if (!favTeamIds.contains(teamId)) {
					Franchise franchise = teamCache.get(teamId);
					if (franchise != null) {
						getLogger().info("removing team from cache: " + franchise);
					}
					teamCache.remove(teamId);
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Starts the fantasy sync off the calling thread. If starting it fails, a -1 result is
	 * broadcast so listeners waiting on "fantasy_sync" still get an answer.
	 */
	public void syncFantasyTeams() {
		try {
			wakeLock.acquire();
			getLogger().info("received fantasy team sync");
			FantasySyncTask task = new FantasySyncTask(this);
			Thread t = new Thread(task);
			t.start();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
			broadcastFantasyResult(-1);
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Same shape as the other start methods below: the task runs on a named thread, and the wake
	 * lock is held only until that thread starts.
	 */
	private void startUpdateTeams() {
		try {
			wakeLock.acquire();
			ThreadRestartTask task = new ThreadRestartTask(this);
			Thread t = new Thread(task, "handleUpdateTeams");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Runs RegistrationTask on its own thread.
	 */
	private void startZalsavanPush() {
		try {
			wakeLock.acquire();
			RegistrationTask task = new RegistrationTask(this);
			Thread t = new Thread(task, "handleZalsavanPush");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Runs UploadPrefsTask; per the static accessors at the end, this can reach uploadPrefs, which
	 * skips superseded uploads.
	 */
	private void startUploadPrefs() {
		try {
			wakeLock.acquire();
			UploadPrefsTask task = new UploadPrefsTask(this);
			Thread t = new Thread(task, "handleUploadPrefs");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * The team id has already been checked against the missing value -1 in onStartCommand.
	 */
	private void startUploadFantasyPrefs(int teamId) {
		try {
			wakeLock.acquire();
			UploadFantasyPrefsTask task = new UploadFantasyPrefsTask(this, teamId);
			Thread t = new Thread(task, "handleUploadFantasyPrefs");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	private void startDeleteFantasyTeam(int teamId) {
		try {
			wakeLock.acquire();
			DeleteFantasyTeamTask task = new DeleteFantasyTeamTask(this, teamId);
			Thread t = new Thread(task, "handleDeleteFantasyTeam");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * GCM registration runs in PushRegistrationTask; unregistration is the method after this one.
	 */
	private void startRegGooglePush() {
		try {
			wakeLock.acquire();
			PushRegistrationTask task = new PushRegistrationTask(this);
			Thread t = new Thread(task, "handleRegGooglePush");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	private void startUnregisterGooglePush() {
		try {
			wakeLock.acquire();
			PushUnregistrationTask task = new PushUnregistrationTask(this);
			Thread t = new Thread(task, "handleUnregisterGooglePush");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * The whole intent is handed to the task, which reads the push extras from it.
	 */
	private void startGameAlert(Intent intent) {
		try {
			wakeLock.acquire();
			PushGameAlertTask task = new PushGameAlertTask(this, intent);
			Thread t = new Thread(task, "handleGameAlert");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Handles the "TYPED_ALERT" action after the same duplicate check as game alerts.
	 */
	private void startTypedAlert(Intent intent) {
		try {
			wakeLock.acquire();
			TypedAlertHandler task = new TypedAlertHandler(this, intent);
			Thread t = new Thread(task, "handleTypedAlert");
			t.start();
		} catch (Throwable t) {
			stopForeground(true);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * "Share" maps to the "Friend Checkin" label in categoryNames for the watch mirror.
	 */
	private void showShareAlert(String friend, String text, String gameId) {
		getLogger().info("received share alert: " + text);
		postTypedAlert(text, gameId, friend, "Share");
	}

	/**
	 * Picks the click target in priority order: a game id opens that game, otherwise a friend
	 * opens the friend view, otherwise the home screen opens. gameId must be numeric; parseInt is
	 * not guarded here, so a bad value throws to the caller.
	 */
	private void postTypedAlert(String text, String gameId, String friend, String type) {
		Intent intent;
		if (gameId != null) {
			intent = buildGameIntent(Integer.parseInt(gameId));
			// Putting the sender in the action makes intents from different senders compare
			// unequal, because Intent equality ignores extras.
			intent.setAction("sender" + friend);
			intent.putExtra("sender", friend);
		} else if (friend != null) {
			intent = buildFriendIntent(friend);
		} else {
			getLogger().info("incoming typed notification lacks click info, giving home page click: " + text);
			intent = buildHomeIntent();
		}
		postTypedNotification(text, intent, type);
	}

	/**
	 * Posts a one-line custom-layout notification, mirrors it to a connected watch and optionally
	 * shows a toast. Any failure is logged and swallowed, so a caller never sees an exception.
	 */
	private void postTypedNotification(String text, Intent intent, String type) {
		try {
			RemoteViews layout;
			if (Build.VERSION.SDK_INT >= 11) {
				layout = new RemoteViews(getPackageName(), LayoutResources.notification_typed);
			} else {
				layout = new RemoteViews(getPackageName(), LayoutResources.notification_typed_sdk8);
			}
			String cleanText = cleanNotificationText(text);
			layout.setTextViewText(ViewIds.line1, cleanText);
			// Stays null on Google TV so no ticker text is shown there.
			String tickerText = null;
			if (!getAppInstance().isGoogleTv()) {
				tickerText = cleanText;
			}
			int iconId = getAppInstance().getNotificationIcon();
			Notification notification;
			// The same number serves as the PendingIntent request code and the notification id.
			// With a limit of 3, a fourth alert reuses id 1 and replaces the first notification
			// along with its click target.
			int notifyId = nextNotificationId();
			// On API 26 and above, sound and vibration come from the "default" channel, so the
			// builder sets none of them.
			if (Build.VERSION.SDK_INT >= 26) {
				Notification.Builder builder = new Notification.Builder(this, "default");
				builder.setTicker(tickerText)
					.setWhen(System.currentTimeMillis())
					.setShowWhen(true)
					.setAutoCancel(true)
					.setOnlyAlertOnce(true)
					.setSmallIcon(iconId)
					.setCustomContentView(layout)
					.setContentText(tickerText);
				if (intent != null) {
					builder.setContentIntent(PendingIntent.getActivity(this, notifyId,
						intent, PendingIntent.FLAG_UPDATE_CURRENT));
				} else {
					getLogger().severe("notify without intent: " + cleanText);
				}
				notification = builder.build();
			} else {
				// setDefaults(-1) asks for every default; applySoundAndVibration then overwrites
				// that with the user's choices.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
				builder.setTicker(tickerText)
				  .setWhen(System.currentTimeMillis())
				  .setDefaults(-1)
				  .setAutoCancel(true)
				  .setOnlyAlertOnce(true)
				  .setSmallIcon(iconId)
				  .setContent(layout);
				// On Google TV this sets the defaults to 0, so nothing plays or vibrates;
				// elsewhere it applies the chosen sound, vibration and lights.
				applySoundAndVibration(getAppInstance(), builder);
				if (intent != null) {
					builder.setContentIntent(PendingIntent.getActivity(this, notifyId,
						intent, PendingIntent.FLAG_UPDATE_CURRENT));
				} else {
					getLogger().severe("notify without intent: " + cleanText);
				}
				if (!getAppInstance().isGoogleTv()) {
					applySoundAndVibration(getAppInstance(), builder);
				}
				notification = builder.build();
			}
			// Very old platforms ignore setContent, so the layout is assigned to the notification
			// directly.
			if (Build.VERSION.SDK_INT < 11) {
				notification.contentView = layout;
			}
			// Runs before the system notification is posted, and does nothing if no watch is
			// connected.
			notifyWatchCategory(type, cleanText, intent);
			try {
				NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Makes sure the channel exists before notifying, since an API 26+ notification on
				// a missing channel is not shown.
				if (Build.VERSION.SDK_INT >= 26) {
					getDefaultChannel();
				}
				notificationMgr.notify(notifyId, notification);
				// Persisted only after notify succeeds. If notify throws a SecurityException, the
				// next call computes the same id again.
				getAppInstance().setLastNotifyId(notifyId);
				getLogger().info("posted typed notification with ticker: " + cleanText);
			} catch (SecurityException se) {
				getLogger().warning("Cannot notify: " + se);
			}
			TOAST_TYPE toastPref = getAppInstance().getToastType();
			if (TOAST_TYPE.NONE != toastPref) {
				showMessageToast(cleanText);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Folds line breaks into one line. replaceAll takes regular expressions, so the period is
	 * escaped to match only itself. The colon patterns run first, so a line ending in ':' is joined with no
	 * period added; "a:\nb" becomes "a:b".
	 */
	private String cleanNotificationText(String text) {
		// The period-based patterns run before the bare break patterns, so an existing period is
		// not doubled: "Go.\r\nWin" becomes "Go. Win", and "Go\nWin" becomes "Go. Win".
		return text.replaceAll(":\n", ":").replaceAll(":\r\n", ":").replaceAll("\\.\n\r", ". ")
			.replaceAll("\\.\r\n", ". ").replaceAll("\\.\n", ". ").replaceAll("\\.\r", ". ")
			.replaceAll("\n\r", ". ").replaceAll("\r\n", ". ").replaceAll("\n", ". ")
			.replaceAll("\r", ". ");
	}

	/**
	 * gameId is null, so the click opens the friend view for the sender.
	 */
	private void showInviteAlert(String friend, String text) {
		getLogger().info("received invite alert: " + text);
		postTypedAlert(text, null, friend, "Invite");
	}

	/**
	 * friend must be a numeric user id; parseInt throws otherwise, and this method does not catch
	 * it. The action is set to the id so intents for different users stay distinct.
	 */
	private void showFollowAlert(String friend, String text) {
		int friendId = Integer.parseInt(friend);
		getLogger().info("received follow alert: " + text);
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.setAction("" + friendId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.putExtra("userId", friendId);
		intent.putExtra("isNotification", Boolean.TRUE);
		postTypedNotification(text, intent, "Follow");
	}

	/**
	 * synchronized, so two binds cannot run startup at the same time. startupDone is set only
	 * after every step has passed, so if any step throws, the next onBind runs the whole sequence
	 * again.
	 */
	private synchronized void runOneTimeStartup() {
		if (!startupDone) {
			getLogger().info("doOnetimeStartupFromUser");
			try {
				App application = getAppInstance();
				application.trackDefaultHit();
				OneTimeInitTask task = new OneTimeInitTask(this);
				// OneTimeInitTask runs on its own thread, so onBind returns without waiting for
				// it.
				new Thread(task).start();
				if (application.isGoogleTv()) {
					startMediaProviderRead();
				}
				logLaunch();
				IntentFilter filter = new IntentFilter("loc_set");
				locationReceiver = new LocationChangedReceiver(this);
				// Only senders holding this permission can deliver "loc_set". The receiver is
				// unregistered in onDestroy, and while it exists the kill timer waits 60 seconds
				// instead of 15.
				registerReceiver(locationReceiver, filter, "com.zalsavan.permission.local.broadcast", null);
				if (application.isGoogleTv()) {
					// On Google TV the current Ethernet state is read once here; later changes
					// arrive as the "ethernet_conn" and "network_disconn" actions.
					boolean hasEthernet = new NetworkChangedReceiver().isEthernetConnected(this);
					setEthernetConnected(hasEthernet);
				}
				startupDone = true;
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "startup error: ", t);
			}
		}
	}

	private void logLaunch() {
		getAppInstance().trackScreen("/launch");
	}

	/**
	 * Needs a live bound activity, because platform setup runs on that activity's UI thread. When
	 * none is found it retries through PlatformInitTask every 5 seconds.
	 */
	private void initPlatform() {
		try {
			PlatformOperations platformOperations = PlatformOperations.getPlatformOperationsInstance(getPackageName());
			if (platformOperations != null) {
				boolean done = false;
				for (ActivityRefHolder ref : new ArrayList<ActivityRefHolder>(boundActivities)) {
					if (ref.getActivityRef() == null) {
						continue;
					}
					// Holders keep weak references, so an activity that has been collected yields
					// null and is skipped.
					AbstractActivity act = ref.getActivityRef().get();
					if (act != null) {
						runPlatformInit(platformOperations, act);
						done = true;
						break;
					}
				}
				// The counter is compared before it is incremented. Calls that see 0 through 6
				// schedule another retry, and the call that sees 7 logs 8 loops and stops. That
				// gives up to 7 retries, about 35 seconds.
				if (!done) {
					// retry in 5 seconds, giving up after a few attempts
					if (platformInitAttempts++ > 6) {
						getLogger().info("no activities with which to initialize platform after " + platformInitAttempts + " loops");
						return;
					}
					PlatformInitTask task = new PlatformInitTask(this);
					getMainHandler().postDelayed(task, 5000);
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem initializing platform: ", t);
		}
	}

	/**
	 * Init errors are logged here so they do not propagate into the retry logic.
	 */
	private void runPlatformInit(final PlatformOperations platformOperations, final AbstractActivity act) {
		try {
			act.runOnUiThread(new ActivityInitTask(this, platformOperations, act));
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem initializing platform: ", t);
		}
	}

	/**
	 * Posts ServiceFetchStarter to the main handler after 12 hours (43,200,000 ms); it fires only
	 * if this process is still alive then.
	 */
	private void scheduleEndgameAlarms() {
		try {
			mainHandler.postDelayed(new ServiceFetchStarter(this), 12 * 60 * 60 * 1000);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem starting endgame alarms: ", t);
		}
	}

	/**
	 * Holds cacheLock so registration never overlaps with syncGameSettings or another
	 * registration.
	 */
	private void registerGcmPush() {
		synchronized (cacheLock) {
			getAppInstance().registerGcmPush();
		}
	}

	private void registerGcmPushAgain() {
		synchronized (cacheLock) {
			getAppInstance().registerGcmPush();
		}
	}

	/**
	 * Loads sport info from the disk cache only when it is not already loaded. An empty string
	 * means there is no cache, and a failed parse leaves everything unloaded. Errors are logged at
	 * info level because a missing or corrupt cache is expected.
	 */
	public synchronized void loadSportInfoCache() {
		try {
			if (!isPushEnabled()) {
				String json = readSportInfoCache();
				if (json.length() == 0) {
					getLogger().info("cannot read sportinfo cache");
				} else {
					getLogger().info("reading sportinfo cache");
					SportInfoRequest req = new SportInfoRequest(getAppInstance());
					if (req.parseJson(json)) {
						applySportInfo(req);
					}
				}
			}
		} catch (Throwable t) {
			getLogger().info("sportinfo cache unreadable");
		}
	}

	/**
	 * Returns true both when no teams cache exists and when it parses. Returns false only when
	 * reading or parsing throws, which tells isFantasyEnabled to fetch from the server.
	 */
	private synchronized boolean loadTeamsCache() {
		boolean rv;
		try {
			rv = true;
			if (getAppInstance().hasTeamsCache()) {
				String json = readTeamsCache();
				try {
					TeamsRequest request = new TeamsRequest(getAppInstance());
					request.setStatus(0);
					List<Franchise> teams = request.parseTeams(json);
					// teamCache is replaced only on a successful parse, so a bad file leaves the
					// previous contents.
					if (request.isSuccess()) {
						teamCache.clear();
						for (Franchise team : teams) {
							teamCache.put(team.getId(), team);
						}
					}
					getLogger().info("from cache found teams: " + teams.size());
					rv = true;
				} catch (Throwable t) {
					getLogger().info("must replace teams");
					rv = false;
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "Error using cached teams: " + t);
			rv = false;
		}
		return rv;
	}

	/**
	 * TeamListHelper.readCache returns the file's text; the callers here treat an empty result as
	 * no cache.
	 */
	private String readSportInfoCache() {
		return TeamListHelper.readCache(getAppInstance().getSportCacheDir());
	}

	private String readTeamsCache() {
		return TeamListHelper.readCache(getAppInstance().getTeamsCacheDir());
	}

	/**
	 * Always false, so getCurrentMessage relies only on the 12-hour gap, and removeAlert always
	 * records the viewed time.
	 */
	private boolean isMessageDisplayed() {
		return false;
	}

	@Override
	public int getSelectedTab() {
		return fetchSportInfoFromServer(false);
	}

	/**
	 * Returns the request's status: 0 applies the new data, anything else leaves the current maps
	 * alone. A forced refresh (isDataRefresh) fetches even when data is already loaded. The permit
	 * is released in finally, so a throwing request cannot block later fetches.
	 */
	private int fetchSportInfoFromServer(boolean isDataRefresh) {
		int rv = -1;
		try {
			sportInfoPermit.acquire(1);
		} catch (InterruptedException e) {
			getLogger().log(Level.WARNING, "fetch sportinfo acquire interruption: ");
			return rv;
		}
		try {
			if (isDataRefresh || !isPushEnabled()) {
				SportInfoRequest req = new SportInfoRequest(getAppInstance());
				rv = req.execute2();
				if (rv == 0) {
					applySportInfo(req);
				}
			} else {
				rv = 0;   // already loaded
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Error contacting server for sportsinfo: ", t);
		} finally {
			sportInfoPermit.release();
		}
		return rv;
	}

	/**
	 * Every map is replaced before sportInfoLoaded is set, so a thread that sees the flag also
	 * finds the new maps.
	 */
	private void applySportInfo(SportInfoRequest req) {
		sportInfoById = req.getSports();
		leagueBySplg = req.getLeaguesBySlug();
		leaguesById = req.getLeaguesById();
		groupsById = req.getLeagueGroups();
		resourceCategories = req.getResourceCategories();
		alertSettings = req.getAlertSettings();
		eventsByGame = req.getSponsoredLeagues();
		fantasySettings = req.getFantasySettings();
		sportInfoLoaded = true;
		req.logSeasonLeagues(this);
	}

	/**
	 * Each call takes a ticket before waiting on the lock. For example, three calls take tickets
	 * 1, 2 and 3; whichever holds ticket 1 or 2 finds the counter at 3 and skips, and only ticket
	 * 3 uploads.
	 */
	private void uploadPrefs() {
		int requestNum = uploadSequence.incrementAndGet();
		synchronized (prefsLock) {
			try {
				if (uploadSequence.intValue() > requestNum) {
					getLogger().info("skipping upload because superseded");
				} else {
					PrefsUploadTask task = new PrefsUploadTask(getAppInstance());
					task.execute2();
				}
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem with prefs up: ", t);
			}
		}
	}

	/**
	 * Runs FantasyTeamPrefsUploadRequest synchronously under notifyLock. It is reached through the
	 * static startUploadFantasyPrefs.
	 */
	private void uploadAlertSettings(int teamId) {
		synchronized (notifyLock) {
			try {
				FantasyTeamPrefsUploadRequest request = new FantasyTeamPrefsUploadRequest(getAppInstance(), teamId, mainHandler);
				request.execute2();
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
			}
		}
	}

	/**
	 * Runs FantasyTeamDeleteRequest synchronously under syncLock. It is reached through the static
	 * deleteFantasyTeam.
	 */
	private void uploadFantasyTeamPrefs(int teamId) {
		synchronized (syncLock) {
			try {
				FantasyTeamDeleteRequest request = new FantasyTeamDeleteRequest(getAppInstance(), teamId);
				request.execute2();
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
			}
		}
	}

	/**
	 * Returns the request status, or -1 after an exception. In that case the app is also marked as
	 * needing registration, so runPeriodicTasks tries again later.
	 */
	public int syncGameSettings() {
		int rv;
		synchronized (cacheLock) {
			try {
				DeviceRegisterRequest task = new DeviceRegisterRequest(getAppInstance());
				rv = task.execute2();
			} catch (Throwable t) {
				getAppInstance().markZalsavanRegNeeded();
				getLogger().log(Level.SEVERE, "problem: ", t);
				rv = -1;
			}
		}
		return rv;
	}

	/**
	 * Joins the first two parts with an underscore, for example {"football", "nfl"} gives
	 * "football_nfl". With fewer than two parts the index error is caught and "" is returned.
	 */
	public String joinSplgKey(String[] parts) {
		String rv;
		try {
			rv = parts[0] + "_" + parts[1];
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
			rv = "";
		}
		return rv;
	}

	/**
	 * Runs MessagesTask synchronously on the calling thread.
	 */
	private void refreshLeagueGroups() {
		MessagesTask task = new MessagesTask(getAppInstance(), this);
		task.execute2();
	}

	@Override
	public void logEvent(int id, int category, String message) {
		messages.put(id, new RankedItem(message, id, category));
		getLogger().info("added message id: " + id);
	}

	@Override
	public synchronized Date parseDate(JSONObject json) {
		Date serverDate = null;
		try {
			if (json.has("timestamp")) {
				String timestamp = json.getString("timestamp");
				serverDate = GameData.parseDate(timestamp);
				Date clientDate = new Date();
				serverTimeOffset = serverDate.getTime() - clientDate.getTime();
			} else {
				getLogger().severe("no server timestamp!");
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return serverDate;
	}

	/**
	 * shouldRunHousekeeping always returns true, so pending log records are mailed and cleared
	 * whenever any exist.
	 */
	private void maybeSyncFavorites() {
		if (shouldRunHousekeeping()) {
			App app = getAppInstance();
			if (app.hasLogRecords()) {
				app.mailLogs();
				app.clearLogRecords();
			}
		}
	}

	private boolean shouldRunHousekeeping() {
		return true;
	}

	/**
	 * The cleanup runs in two separate try blocks, so a failure while cancelling timers or the
	 * observer still lets the location receiver be unregistered. Id 99 is cancelled so that
	 * notification does not outlive the service.
	 */
	@Override
	public void onDestroy() {
		final int GCM_ERROR_NOTIFICATION_ID = 99;
		try {
			NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.cancel(GCM_ERROR_NOTIFICATION_ID);
			if (wakelockTimer != null) {
				wakelockTimer.cancelTimer();
				wakelockTimer = null;
			}
			if (killTimer != null) {
				killTimer.cancel();
				killTimer.purge();
				killTimer = null;
			}
			if (contentObserver != null) {
				getContentResolver().unregisterContentObserver(contentObserver);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Error unregistering providerListener: ", t);
		}
		try {
			if (locationReceiver != null) {
				unregisterReceiver(locationReceiver);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Error unregistering loc: ", t);
		}
		getAppInstance().setBackgrounded(false);
		super.onDestroy();
		destroyed = true;
		getLogger().log(Level.INFO, "Service destroyed at " + new Date());
	}

	private boolean isDebugMode() {
		return false;
	}

	/**
	 * Parses the comma list stored under "notificationMem". A non-numeric entry ends parsing at
	 * that point, and the ids read so far are returned.
	 */
	private Set<Integer> loadRecentNotificationIds() {
		final String LIST_KEY = "notificationMem";
		Set<Integer> rv = new HashSet<Integer>();
		try {
			Set<String> ids = readIdSet(LIST_KEY);
			for (String id : ids) {
				rv.add(Integer.parseInt(id));
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return rv;
	}

	private Set<String> loadUniqueNotifyIds() {
		final String LIST_KEY = "notifyUnique";
		return readIdSet(LIST_KEY);
	}

	/**
	 * Empty items are dropped, so a missing key, stored as "", gives an empty set instead of a set
	 * holding "". isDebugMode returns false, so the clearing branch does not run.
	 */
	private Set<String> readIdSet(String key) {
		Set<String> rv = new HashSet<String>();
		try {
			if (isDebugMode()) {
				getAppInstance().setInvisPref(key, "");
			}
			String ids = getAppInstance().getInvisPrefs().getString(key, "");
			String[] items = ids.split(",");
			for (String item : items) {
				if (item.length() > 0) {
					rv.add(item);
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return rv;
	}

	/**
	 * Maintenance pass, reached through the static loadLeagues. Each step is independent and
	 * failures are logged rather than thrown.
	 */
	private void runHousekeeping() {
		try {
			getLogger().info("doing housekeeping");
			if (getAppInstance().isSignedIn()) {
				if (getAppInstance().needsPrefsUpload()) {
					startUploadPrefs();
				} else {
					refreshAll();
				}
			}
			// A reg check more than 24 hours old (86,400,000 ms) starts ServiceRefreshTask on a
			// new thread.
			long lastRefresh = getAppInstance().getLastRegCheckTime();
			if (System.currentTimeMillis() - lastRefresh > 24 * 60 * 60 * 1000L) {
				startBackgroundRefresh();
			}
			try {
				// Waits a random 0 to 1499 ms before the synchronous server calls that follow.
				Thread.sleep(new Random().nextInt(1500));
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "Cannot refresh teams: ", t);
			}
			refreshLeagueGroups();
			maybeSyncFavorites();
			// if older than 3 hours, refresh sports info
			File sportInfoFile = getAppInstance().getSportCacheDir();
			// Example: a sport cache last written 4 hours ago is older than the 3-hour cutoff
			// (10,800,000 ms), so it is refreshed. One written 2 hours ago is kept.
			if (sportInfoFile != null && sportInfoFile.exists()
					&& sportInfoFile.lastModified() < System.currentTimeMillis() - 3 * 60 * 60 * 1000) {
				if (sportInfoPermit.availablePermits() > 0) {
					getLogger().info("refreshing old sportinfo...");
					fetchSportInfoFromServer(true);
				}
			}
			// if older than 2 days, refresh teams
			if (getAppInstance().getFavTeamIds().size() > 0) {
				File teamsFile = getAppInstance().getTeamsCacheDir();
				if (teamsFile.exists() &&
						teamsFile.lastModified() < System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L) {
					getLogger().info("refreshing old team info...");
					isConnected();
				}
			}
			// after 12 hours of service uptime, clean up old games from cache
			if (System.currentTimeMillis() - startTime > 12 * 60 * 60 * 1000L) {
				removeOldGames();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Error: ", t);
		}
	}

	/**
	 * Ids are collected first and removed in a second pass, so the loop never reads entries it is
	 * removing. The reference date is the server-adjusted clock.
	 */
	private void removeOldGames() {
		try {
			List<Integer> removalIds = new ArrayList<Integer>();
			Date refreshDate = getLastRefresh();
			for (Integer gameId : new ArrayList<Integer>(gameCache.keySet())) {
				GameData game = gameCache.get(gameId);
				if (isGameStale(game, 7, refreshDate)) {
					removalIds.add(gameId);
				}
			}
			for (Integer gameId : removalIds) {
				GameData removed = gameCache.remove(gameId);
				getLogger().info("removed old game " + gameId + ", " + removed.getLocalGameDate2() + ", " + removed.getAlertText());
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Starts at true, so a game whose date cannot be read is treated as stale and pruned. The
	 * absolute value means games dated more than maxDays ahead are pruned as well. Example: with
	 * maxDays 7, a difference of 8 days is stale, while 6 days is kept.
	 */
	private boolean isGameStale(GameData g, int maxDays, Date refreshDate) {
		boolean rv = true;
		try {
			Date gameDate = g.getLocalGameDate2();
			Calendar gameCal = new GregorianCalendar();
			gameCal.setTime(gameDate);
			Calendar clientCal = getAppInstance().getCalendar();
			clientCal.setTime(refreshDate);
			// check if g happened over max days ago
			int diff = GameData.dayOfYearDifference(clientCal, gameCal);
			if (Math.abs(diff) > maxDays) {
				rv = true;
			} else {
				rv = false;
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return rv;
	}

	@Override
	public void resumeSync() {
		try {
			gameCache.clear();
			getAppInstance().handleOutOfMemory();
		} catch (Throwable t) {
			getLogger().severe("cannot handle oom");
		}
	}

	/**
	 * Reapplies App.getLogLevel on each call, so a level change takes effect on the next log line.
	 */
	public Logger getLogger() {
		Logger logger = Logger.getLogger(logTag);
		if (logger.getLevel() != App.getLogLevel()) {
			logger.setLevel(App.getLogLevel());
		}
		return logger;
	}

	/**
	 * Parses the game, rates it against the favorite teams and, unless shouldNotify vetoes, posts
	 * the notification, a toast and a watch mirror. A game chosen from the TV (fromTvSelection)
	 * skips the veto. Null or empty JSON does nothing.
	 */
	private void notifyGame(JSONObject json, boolean fromTvSelection, String text) {
		if (json != null && json.length() != 0) {
			try {
				GameData game = new GameData(json, getAppInstance());
				TreeSet<Integer> favTeams = getAppInstance().getFavTeamIds();
				int gecScore = game.getGecInt2(favTeams);
				String gecText = String.valueOf(gecScore);
				int gameId = game.getId();
				if (!fromTvSelection && !shouldNotify(gecScore, game)) {
				} else {
					RemoteViews expandedRemoteView = new RemoteViews(getPackageName(), LayoutResources.notification_game_eq);
					expandedRemoteView.setTextViewText(ViewIds.line1, text);
					setGecIcon(game, expandedRemoteView, gecText, teamCache);
					String tickerText;
					if (!getAppInstance().isGoogleTv()) {
						tickerText = text;
					} else {
						tickerText = null;
					}
					// A negative rating means none, so the text is shown unchanged. Otherwise it
					// is appended, for example "Jets at Bills" with 85 becomes "Jets at Bills
					// Rating: 85".
					String contentText;
					if (gecScore < 0) {
						contentText = text;
					} else {
						contentText = text + " Rating: " + gecText;
					}
					// Used as both the request code and the id, as in postTypedNotification, so
					// each id slot holds its own click intent.
					int notifyId = nextNotificationId();
					PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId, buildGameIntent(gameId),
							PendingIntent.FLAG_UPDATE_CURRENT);
					int iconId = getAppInstance().getNotificationIcon();
					Notification notification;
					if (Build.VERSION.SDK_INT >= 26) {
						Notification.Builder builder = new Notification.Builder(this, "default");
						builder.setContentIntent(contentIntent)
							.setTicker(tickerText)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setCustomContentView(expandedRemoteView)
							.setOnlyAlertOnce(true)
							.setShowWhen(true)
							.setSmallIcon(iconId)
							.setContentText(contentText);

						notification = builder.build();
					} else {
						NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
						builder.setContentIntent(contentIntent)
							.setTicker(tickerText)
							.setWhen(System.currentTimeMillis())
							.setAutoCancel(true)
							.setContent(expandedRemoteView)
							.setOnlyAlertOnce(true)
							.setDefaults(-1)
							.setSmallIcon(iconId)
							.setContentText(contentText);

						// Below API 26 the user's sound and vibration settings go on the
						// notification; above it they come from the channel.
						applySoundAndVibration(getAppInstance(), builder);

						notification = builder.build();
					}
					if (Build.VERSION.SDK_INT < 11) {
						notification.contentView = expandedRemoteView;
					}
					try {
						NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						if (Build.VERSION.SDK_INT >= 26) {
							getDefaultChannel();
						}
						notificationMgr.notify(notifyId, notification);
						getAppInstance().setLastNotifyId(notifyId);
						getLogger().info("posted notification with ticker: " + text);
					} catch (Throwable t) {
						getLogger().warning("Cannot notify: " + t);
					}
					TOAST_TYPE toastPref = getAppInstance().getToastType();
					if (TOAST_TYPE.NONE != toastPref) {
						showGameToast(text, gecText, game, favTeams);
					}
					// Mirrors the alert to a watch; this call does nothing further if no watch is
					// connected.
					notifySamsungWatch(text, gameId, game, gecScore);
				}
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "Cannot handle notify: ", t);
			}
		}
	}

	/**
	 * SsdkUnsupportedException means the device cannot use the SDK, so nothing is sent and nothing
	 * is logged. stop runs in finally, so a manager that was started is always stopped, even when
	 * notify throws.
	 */
	private void notifySamsungWatch(String gameText, int gameId, GameData game, int gecScore) {
		try {
			try {
				new Srn().initialize(this);
				SrnRichNotificationManager manager = new SrnRichNotificationManager(this);
				if (manager.isConnected()) {
					final SrnRichNotification notification =
							buildSamsungNotification(gameText, gameId, game, gecScore);
					try {
						manager.start();
						manager.notify(notification);
					} finally {
						manager.stop();
					}
				} else {
					getLogger().log(Level.INFO, "Cannot notify Samsung watch because it is disconnected.");
				}
			} catch (SsdkUnsupportedException wearableSdkException) {
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle Samsung notify: ", t);
		}
	}

	public SrnRichNotification buildSamsungNotification(String gameText, int gameId, GameData game, int gecScore) {
		String gecSuffix = " " + gecScore + "/100";
		String reading = game.getRatingPrefix() + gecSuffix;
		String type = "Game";
		if (isPushEnabled()) {
			League league = leagueBySplg.get(game.getSportLeagueKey());
			if (league != null) {
				type = league.getSport().getCategoryName();
			}
		}
		String subheader = "Exciting " + type;
		String host = "zalsavan://game/" + gameId;
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(host));
		i.putExtra("game", gameId);
		return buildRichNotification(gameText, reading, subheader, i);
	}

	/**
	 * Both watch paths go through this method: header image, subheader and body in a standard
	 * template, a spoken readout and a single launch action.
	 */
	private SrnRichNotification buildRichNotification(String gameText, String reading, String subheader, Intent intent) {
		// set background image
		Bitmap backgroundImage =
				BitmapFactory.decodeResource(this.getResources(),
						DrawableIds.header_image);
		SrnImageAsset backgroundImageAsset =
				new SrnImageAsset(this, "app_icon", backgroundImage);

		SrnStandardTemplate backgroundTemplate = new SrnStandardTemplate();
		backgroundTemplate.setBackgroundImage(backgroundImageAsset);
		backgroundTemplate.setSubHeader(subheader);
		backgroundTemplate.setBody(gameText);

		SrnRichNotification notification = new SrnRichNotification(this);
		notification.setReadout(reading, gameText);
		notification.setPrimaryTemplate(backgroundTemplate);
		addWatchActions(notification, intent);
		return notification;
	}

	/**
	 * Adds one host action that fires the given intent as an activity on the phone and shows a
	 * short toast on the watch, then sets the alert to sound plus vibration.
	 */
	private void addWatchActions(SrnRichNotification notification, Intent intent) {
		Bitmap hostActionimage =
				BitmapFactory.decodeResource(this.getResources(),
						DrawableIds.action_icon);
		SrnImageAsset hostActionimageAsset =
				new SrnImageAsset(this, "web_icon", hostActionimage);
		SrnHostAction action = new SrnHostAction("Launch Gamepulse");
		action.setIcon(hostActionimageAsset);
		action.setToast("Opened on phone...");
		action.setCallbackIntent(CallbackIntent.getActivityCallback(intent));
		ArrayList<SrnAction> actions = new ArrayList<SrnAction>();
		actions.add(action);
		notification.addActions(actions);
		notification.setAlertType(SrnRichNotification.AlertType.SOUND_AND_VIBRATION,
				SrnRichNotification.PopupType.NORMAL);
	}

	/**
	 * Maps an alert type, as passed to postTypedNotification, to the label used on the watch. An
	 * unlisted type gets an empty label.
	 */
	private static final String[][] categoryNames = {
		{ "GameReminder", "Game Reminder" },
		{ "ScoreEvent", "Score" },
		{ "ScoreUpdate", "Score Update" },
		{ "Invite", "Friend Invite" },
		{ "Share", "Friend Checkin" },
		{ "Follow", "Friend Follow" },
		{ "GameAlert", "Exciting Game" },
		{ "FSPlayer", "Fantasy Update" },
		{ "FSShare", "Smack Talk" },
		{ "FSTeam", "Fantasy Update" },
	};

	/**
	 * Looks the type up in categoryNames and uses the label as both readout and subheader.
	 * Otherwise it follows the same connect, notify and stop sequence as notifySamsungWatch.
	 */
	private void notifyWatchCategory(String category, String text, Intent intent) {
		try {
			try {
				new Srn().initialize(this);
				SrnRichNotificationManager manager = new SrnRichNotificationManager(this);
				if (manager.isConnected()) {
					String reading = "";
					for (String [] categoryEntry : categoryNames) {
						if (categoryEntry[0].equals(category)) {
							reading = categoryEntry[1];
							break;
						}
					}
					final SrnRichNotification notification =
							buildRichNotification(text, reading , reading, intent);
					try {
						manager.start();
						manager.notify(notification);
					} finally {
						manager.stop();
					}
				} else {
					getLogger().log(Level.INFO, "Cannot notify Samsung watch because it is disconnected.");
				}
			} catch (SsdkUnsupportedException wearableSdkException) {
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle Samsung setRouteCondition: ", t);
		}
	}

	/**
	 * Turns the user's settings into builder defaults. Google TV gets no defaults at all. A null
	 * sound means the default sound, "" means silence, and any other value other than the system
	 * default URI is a custom sound. Lights always use the default.
	 */
	public static void applySoundAndVibration(final App app, NotificationCompat.Builder builder) {
		boolean useDefaultSound = false;
		boolean useDefaultVibration = false;
		if (app.isGoogleTv()) {
			builder.setDefaults(0);
		} else {
			String alertSound = app.getAlertSound();
			if (alertSound == null) {
				useDefaultSound = true;
			} else if (!alertSound.equals("")) {
				if (alertSound.equals("content://settings/system/notification_sound")) {
					useDefaultSound = true;
				} else {
					// Preset to true so that if parsing or setting the custom URI throws, the
					// default sound is used instead.
					useDefaultSound = true;
					try {
						builder.setSound(Uri.parse(alertSound), AudioManager.STREAM_NOTIFICATION);
						useDefaultSound = false;
					} catch (Throwable t) {
					}
				}
			}
			// USE_DEFAULT adds DEFAULT_VIBRATE, NO_VIB adds nothing, and any other type sets its
			// own pattern. Both the pattern and the default need the VIBRATE permission.
			final VIB_TYPE theVibType = app.getVibType();
			if (theVibType == VIB_TYPE.USE_DEFAULT) {
				useDefaultVibration = true;
			} else {
				if (theVibType == VIB_TYPE.NO_VIB) {
					useDefaultVibration = false;
				} else {
					if (app.hasPermission(Manifest.permission.VIBRATE)) {
						builder.setVibrate(theVibType.getPattern());
					}
				}
			}
			// Example: sound "" with NO_VIB gives DEFAULT_LIGHTS alone; a null sound with
			// USE_DEFAULT, when permitted, gives lights, sound and vibrate.
			int defaults = Notification.DEFAULT_LIGHTS;
			if (useDefaultSound) {
				defaults |= Notification.DEFAULT_SOUND;
			}
			if (app.hasPermission(Manifest.permission.VIBRATE)) {
				if (useDefaultVibration) {
					defaults |= Notification.DEFAULT_VIBRATE;
				}
			}
			builder.setDefaults(defaults);
		}
	}

	/**
	 * Channel version of applySoundAndVibration. It must run before the channel is created,
	 * because the app cannot change sound or vibration afterwards. On Google TV it turns off
	 * sound, vibration and lights.
	 */
	public static NotificationChannel applyChannelSound(final App app, NotificationChannel channel) {
		if (Build.VERSION.SDK_INT >= 26) {
			if (app.isGoogleTv()) {
				channel.setSound(null, null);
				channel.enableVibration(false);
				channel.enableLights(false);
			} else {
				boolean hasVibration = false;
				String alertSound = app.getAlertSound();
				// Only a custom URI replaces the channel's sound. Null, empty and the system
				// default URI all leave the sound the channel was constructed with.
				if (alertSound != null) {
					if (!alertSound.equals("")) {
						if (!alertSound.equals("content://settings/system/notification_sound")) {
							Uri channelSound = Uri.parse(alertSound);
							AudioAttributes.Builder audioAttributesBuilder = new AudioAttributes.Builder();
							audioAttributesBuilder.setUsage(AudioAttributes.USAGE_NOTIFICATION);
							channel.setSound(channelSound, audioAttributesBuilder.build());
						}
					}
				}
				final VIB_TYPE theVibType = app.getVibType();
				if (theVibType == VIB_TYPE.USE_DEFAULT) {
					hasVibration = true;
				} else {
					if (theVibType == VIB_TYPE.NO_VIB) {
						hasVibration = false;
					} else {
						if (app.hasPermission(Manifest.permission.VIBRATE)) {
							channel.setVibrationPattern(theVibType.getPattern());
						}
					}
				}
				if (app.hasPermission(Manifest.permission.VIBRATE)) {
					if (hasVibration) {
						channel.enableVibration(true);
					}
				}
			}
		}
		return channel;
	}

	/**
	 * Reads the last posted id and advances it, wrapping past the limit. With a limit of 3 the
	 * sequence runs 1, 2, 3, 1. The new id is not stored here; the callers store it after a
	 * successful notify.
	 */
	private int nextNotificationId() {
		int lastId = getAppInstance().getLastNotifyId();
		lastId += 1;
		if (lastId > notificationIdLimit) {
			lastId = 1;
		}
		return lastId;
	}

	/**
	 * Gate for pushed game alerts. It returns false when game alerts are off, when the game was
	 * already notified, when the user has no favorites at all, or when filtering by teams with no
	 * favorite teams. The mismatch checks further down only call markPrefsUploaded and log, then
	 * reach the final return true, which is also returned after any exception.
	 */
	private boolean shouldNotify(int gecScore, GameData game) {
		try {
			if (!getAppInstance().isGameAlertsEnabled()) {
				getLogger().info("ignoring alert because game alerts are off");
				getAppInstance().markPrefsUploaded();
				return false;
			}
			// A perfect score of 100 skips the duplicate check, so such a game can alert again
			// after an earlier lower-rated alert.
			if (gecScore < 100) {
				// Checking and recording under one lock means two alert threads cannot both pass
				// for the same game id.
				synchronized (notifyUniqueLock) {
					final Set<Integer> recentNotificationIds = loadRecentNotificationIds();
					if (recentNotificationIds.contains(game.getId())) {
						getLogger().info("ignoring pushed game that we already notified: " + game.getId());
						return false;
					}
					// Stored in the list capped at 100 ids, so the oldest games drop out of
					// duplicate protection first.
					rememberNotificationId(game.getId());
				}
			}
			Set<Integer> alertTeamIds = getAppInstance().getFavLeagueIds();
			Set<Integer> favAlerts = getAppInstance().getFavLeagueGroupIds();
			Set<Integer> myTeams = getAppInstance().getFavTeamIds();
			if (alertTeamIds.isEmpty() && favAlerts.isEmpty() && myTeams.isEmpty()) {
				getAppInstance().markPrefsUploaded();
				getLogger().info("pushed game " + game.getId() + " " + game.getAlertText() + " should not be received since NO leagues, groups, or teams selected. Ignoring and flagging for re-registering");
				return false;
			}
			// A score below the minimum only triggers markPrefsUploaded and a warning for
			// signed-out users; the check continues either way.
			int minGecScore = getAppInstance().getMinGec();
			if (gecScore < minGecScore && !getAppInstance().isSignedIn()) {
				getAppInstance().markPrefsUploaded();
				getLogger().warning("pushed game " + game.getId() + " " + game.getAlertText() + " below min gec: " + minGecScore + ", flagging for re-registering");
			}
			// A game with one of the user's favorite teams always passes, whatever filter is
			// selected.
			if (game.hasTeamIds() && (myTeams.contains(game.getHomeTeamId()) || myTeams.contains(game.getAwayTeamId()))) {
				return true;
			}
			if (App.ALERTS_FILTER.ALERTS_FILTER_ALL == getAppInstance().getAlertsFilter()) {
				if (!isPushEnabled()) {
					// without sport info, show it
					return true;
				}
				// Only a cached copy of the game carries the league and group data needed for this
				// check. Without one, nothing is logged and the method falls through to the final
				// return.
				GameData cachedGame = getGameData(game.getId());
				if (cachedGame == null) {
				} else {
					boolean shouldNotify = false;
					if (cachedGame.containsLeague(new HashSet<League>(getAllTeams()))) {
						shouldNotify = true;
					} else if (cachedGame.isInLeagueGroup(getAppInstance().getFavLeagueGroupIds())) {
						shouldNotify = true;
					} else if (myTeams.contains(cachedGame.getHomeTeamId()) ||
							myTeams.contains(cachedGame.getAwayTeamId())) {
						shouldNotify = true;
					}
					if (!shouldNotify) {
						getAppInstance().markPrefsUploaded();
						getLogger().warning("pushed game " + game.getId() + " " +
								game.getAlertText() + " with splg: " + game.getSportLeagueKey() + " for game outside of 'my sport': " +
								getAppInstance().getFavLeagueIdsString() +
								" or my league-groups: " + getAppInstance().getFavLeagueGroupIdsString() + " , flagging for re-registering");
					}
				}
			} else if (App.ALERTS_FILTER.ALERTS_FILTER_TEAM == getAppInstance().getAlertsFilter()) {
				if (myTeams.size() == 0) {
					getLogger().info("ignoring alert, flagging for re-reg because using team-only filtering and have NO favorite teams");
					getAppInstance().markPrefsUploaded();
					return false;
				}
				boolean shouldNotify = false;
				GameData cachedGame = null;
				// Prefers the team ids carried by the pushed game. If it has none, the cached game
				// is checked, and if that is missing too, the alert is allowed.
				if (game.hasTeamIds()) {
					if (myTeams.contains(game.getHomeTeamId()) || myTeams.contains(game.getAwayTeamId())) {
						shouldNotify = true;
					}
					cachedGame = game;
				} else {
					cachedGame = getGameData(game.getId());
					if (cachedGame != null) {
						if (myTeams.contains(cachedGame.getAwayTeamId()) ||
								myTeams.contains(cachedGame.getHomeTeamId())) {
							shouldNotify = true;
						}
					} else {
						shouldNotify = true;
					}
				}
				if (!shouldNotify) {
					getAppInstance().markPrefsUploaded();
					String detail = (cachedGame != null)
							? " with h_id: " + cachedGame.getHomeTeamId() + " and a_id: " +
								cachedGame.getAwayTeamId()
							: "";
					getLogger().warning("pushed game " + game.getId() + " " +
							game.getAlertText() + detail + " for game outside of 'my teams'" +
							": " + getAppInstance().getFavTeamIdsString() + ", flagging for " +
							"re-registering");
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot check notification: ", t);
		}
		return true;
	}

	/**
	 * The action is the game id, so intents for different games compare unequal and their
	 * PendingIntents do not merge. NEW_TASK is required to start an activity from a service
	 * context.
	 */
	private Intent buildGameIntent(int gameId) {
		Intent i = new Intent(this, InitialActivity.class);
		i.setAction("" + gameId);
		i.putExtra("game", gameId);
		i.putExtra("isNotification", Boolean.TRUE);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return i;
	}

	/**
	 * Opens the start screen with the sender extra; "friend" plus the sender name makes the action
	 * unique per sender.
	 */
	private Intent buildFriendIntent(String friend) {
		Intent i = new Intent(this, InitialActivity.class);
		i.setAction("friend" + friend);
		i.putExtra("sender", friend);
		i.putExtra("isNotification", Boolean.TRUE);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return i;
	}

	/**
	 * Fallback target with no action or extras beyond the notification marker, used when an alert
	 * has neither a game nor a friend.
	 */
	private Intent buildHomeIntent() {
		Intent i = new Intent(this, InitialActivity.class);
		i.putExtra("isNotification", Boolean.TRUE);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return i;
	}

	/**
	 * Maps the game's status drawable to one of the four rating views, shows the score text in it
	 * and returns the drawable id. The keys of teamCache serve as the favorite-team set. An
	 * unrecognized drawable falls back to gec_dull without hiding the other views.
	 */
	public static int setGecIcon(GameData g, RemoteViews layout,
								 String gecText, Map<Integer, Franchise> teamCache) {
		int visId = g.getStatusDrawable(false, teamCache.keySet());
		int iconId = ViewIds.gec_dull;
		if (visId == DrawableIds.gray_dot_small) {
			iconId = ViewIds.gec_dull;
			showOnlyGecIcon(layout, iconId);
		} else if (visId == DrawableIds.yellow_dot_small) {
			iconId = ViewIds.gec_ok;
			showOnlyGecIcon(layout, iconId);
		} else if (visId == DrawableIds.orange_dot_small) {
			iconId = ViewIds.gec_good;
			showOnlyGecIcon(layout, iconId);
		} else if (visId == DrawableIds.red_dot_small) {
			iconId = ViewIds.gec_great;
			showOnlyGecIcon(layout, iconId);
		}
		layout.setViewVisibility(iconId, View.VISIBLE);
		layout.setTextViewText(iconId, gecText);
		return visId;
	}

	/**
	 * Inflates the toast layout, fills in the text and a rating circle colored for the user's
	 * teams, then hands it to the main thread for display.
	 */
	private void showGameToast(String msgPrint, String gecText, final GameData game,
							   final Set<Integer> teamPrefs) {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(LayoutResources.toast_game_eq, null);
			if (layout != null) {
				final TextView textView = (TextView) layout.findViewById(ViewIds.line1);
				textView.setText(msgPrint);
				final GecCircleView gecView = (GecCircleView) layout.findViewById(ViewIds.game_gec);
				gecView.setCircleColor(game.getGecColor(teamPrefs));
				gecView.setText(gecText);
				postToast(layout);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem toasting: ", t);
		}
	}

	private void showMessageToast(String msg) {
		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(LayoutResources.toast_msg, null);
			if (layout != null) {
				final TextView textView = (TextView) layout.findViewById(ViewIds.msg);
				// Trims the message because text from alerts can end in the ". " that
				// cleanNotificationText leaves.
				textView.setText(msg != null ? msg.trim() : msg);
				postToast(layout);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem toasting: ", t);
		}
	}

	/**
	 * Posting through mainHandler lets worker threads show toasts, since a Toast needs a thread
	 * with a Looper.
	 */
	private void postToast(View layout) {
		mainHandler.post(new ToastDisplayTask(this, layout));
	}

	private void rememberNotificationId(int gameId) {
		addToIdList(String.valueOf(gameId), "notificationMem");
	}

	/**
	 * Keeps the stored comma list at no more than 100 ids. When it is full, it drops leading
	 * entries until there is room, then appends the new id. Example: with 100 stored, the first is
	 * removed and the new one appended, leaving 100. Duplicates are not checked here; the callers
	 * test membership before calling.
	 */
	private void addToIdList(String id, String key) {
		final int MAX_REMEMBERED = 100;
		try {
			String ids = getAppInstance().getInvisPrefs().getString(key, "");
			if (ids.length() != 0) {
				String[] itemArray = ids.split(",");
				while (itemArray.length >= MAX_REMEMBERED) {
					// Cuts everything up to and including the first comma, which removes the
					// oldest id.
					ids = ids.substring(ids.indexOf(",") + 1);
					itemArray = ids.split(",");
				}
				ids = ids + "," + id;
			} else {
				ids = id;
			}
			getAppInstance().setInvisPref(key, ids);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}

	private void rememberUniqueNotify(String id) {
		addToIdList(id, "notifyUnique");
	}

	@Override
	public void clearTeam(int teamIndex) {
	}

	public Handler getMainHandler() {
		return mainHandler;
	}

	/**
	 * CACHED_ONLY answers synchronously from gameCache and invokes the callback before returning.
	 * Any other forcing queues a network fetch whose callback runs later. After an error the
	 * callback still fires once with whatever the request holds.
	 */
	@Override
	public GameRequest createFetchTask(FetchRequest fetchRequest) {
		GameRequest gr = new GameRequest(fetchRequest);
		try {
			if (fetchRequest.getForcing().equals(FORCING.CACHED_ONLY)) {
				fillFromCache(gr);
				FetchListener listenFor = fetchRequest.getCallback();
				if (listenFor != null) {
					try {
						listenFor.onConcludeFetch(gr);
					} catch (Throwable t) {
						getLogger().log(Level.SEVERE, "Cannot handle: ", t);
					}
				}
			} else {
				submitFetch(fetchRequest);
			}
		} catch (OutOfMemoryError oom) {
			Runtime.getRuntime().gc();
			getLogger().severe("OoM with 'games': " + oom);
			resumeSync();
			FetchListener listenFor = fetchRequest.getCallback();
			if (listenFor != null) {
				listenFor.onConcludeFetch(gr);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "cannot get games: ", t);
			try {
				// Page -1 marks the request as failed for the callback.
				gr.setPage(-1);
				FetchListener listenFor = fetchRequest.getCallback();
				if (listenFor != null) {
					listenFor.onConcludeFetch(gr);
				}
			} catch (Throwable t2) {
				getLogger().log(Level.SEVERE, "problem w/ callback after prev games failure: ", t2);
			}
		}
		return gr;
	}

	/**
	 * Queues the games request on Volley; its callback runs when the response arrives. The
	 * returned request's status is 0 unless building it failed.
	 */
	@Override
	public GamesRequest submitFetch(FetchRequest fetchRequest) {
		String query = fetchRequest.getQuery();
		if (query != null) {
			// Rewrites the filter into the server's query form with getKeyValue; an unparseable
			// custom filter becomes null.
			query = getKeyValue(query);
			fetchRequest.setQuery(query);
		}
		CookieRetryFetchRequest spiceGrRequest = new CookieRetryFetchRequest(
				this, getAppInstance(), fetchRequest, this, true);
		GamesResponseListener listener = new GamesResponseListener(spiceGrRequest);
		GamesErrorListener errorListener = new GamesErrorListener(spiceGrRequest);
		GamesVolleyRequest fetchDateRequest = new GamesVolleyRequest(spiceGrRequest,
				listener, errorListener);
		// Adding to the queue returns at once; the listeners receive the response or error on
		// Volley's delivery thread.
		getAppInstance().getVolleyQueue().add(fetchDateRequest);
		return spiceGrRequest;
	}

	/**
	 * Rebuilds the request's id list from gameCache only, applying the status filter, the date
	 * window and the shared-only rule. Games that throw during the checks are skipped one by one
	 * rather than failing the whole fill.
	 */
	public void fillFromCache(GameRequest gr) {
		try {
			gr.setActive(true);
			gr.setPage(0);
			List<Integer> matches = gr.getGameIds();
			matches.clear();
			Date qStart = gr.getRequest().getStartDate();
			Date qEnd = gr.getRequest().getEndDate();
			boolean shared = gr.getRequest().getType().equals(REQ_TYPE.SHARED);
			Set<Integer> gameIds = new HashSet<Integer>();
			for (Integer gid : new HashSet<Integer>(gameCache.keySet())) {
				GameData game = gameCache.get(gid);
				if (game != null) {
					try {
						IService.API_REQUEST_GAME_STATUS status = gr.getRequest().getGameStatus();
						// Any status other than these three applies no status filter.
						switch (status) {
							case COMPLETED:
								if (!game.isCompleted()) {
									continue;
								}
								break;
							case LIVE:
								if (!game.isInProgress()) {
									continue;
								}
								break;
							case UPCOMING:
								if (!game.isUpcoming()) {
									continue;
								}
						}
						// Games in progress are kept whatever the date window. For a window of 1
						// to 2 March, an upcoming game on 3 March is dropped, but a live game that
						// started on 28 February stays.
						if (!game.isInProgress() && qStart != null && qEnd != null) {
							Date gameDate = game.getLocalGameDate2();
							if (gameDate.before(qStart) || gameDate.after(qEnd)) {
								continue;
							}
						}
						if (shared && !game.hasFriendThuuzes()) {
							continue;
						}
						gameIds.add(gid);
					} catch (Throwable t) {
						getLogger().info("skipping game, problem: " + t);
					}
				}
			}
			// For any query other than the all filter, mergeIds copies gameIds into a fresh set,
			// which then replaces it.
			if (!App.filterAll.equals(gr.getRequest().getQuery())) {
				Set<Integer> filteredIds = new HashSet<Integer>();
				mergeIds(gameIds, filteredIds);
				gameIds = filteredIds;
			}
			gr.getGameIds().addAll(gameIds);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Problem filling from cache: ", t);
		}
	}

	/**
	 * Translates a UI filter key into the query sent to the server. "all" and null become the all
	 * filter. The my filter becomes a comma list of favorite league keys followed by favorite
	 * group keys. A custom key is parsed and rejoined, and the result is null when it cannot be
	 * parsed.
	 */
	@Override
	public String getKeyValue(final String key) {
		String rv;
		String key2 = key;
		if ("all".equals(key2) || key2 == null) {
			key2 = App.filterAll;
		}
		if (App.filterMy.equals(key2)) {
			StringBuilder leagueKeys = joinLeagueKeys(getAllTeams());
			appendGroupKeys(leagueKeys, getAlerts());
			rv = leagueKeys.toString();
		} else if (App.filterTeams.equals(key2)) {
			rv = App.filterTeams;
		} else if (App.filterFriends.equals(key2)) {
			rv = App.filterFriends;
		} else if (App.filterAll.equals(key2)) {
			rv = App.filterAll;
		} else {
			String[] parts = getAppInstance().parseFilter(key2);
			if (parts == null) {
				rv = null;
			} else {
				rv = getAppInstance().joinNameParts(parts);
			}
		}
		return rv;
	}

	/**
	 * A HashSet removes duplicate leagues, so the order of the keys follows the set. The trailing
	 * comma is cut, so two leagues give "k1,k2" and an empty list gives "".
	 */
	public StringBuilder joinLeagueKeys(List<League> teams) {
		Set<League> leagues = new HashSet<League>(teams);
		StringBuilder rv = new StringBuilder();
		for (League hat : leagues) {
			String[] parts = {hat.getSport().getSport(), hat.getSlug()};
			rv.append(getAppInstance().joinNameParts(parts));
			rv.append(",");
		}
		if (rv.length() > 0) {
			rv.setLength(rv.length() - 1);
		}
		return rv;
	}

	/**
	 * Appends "leagueKey.title" for each group, adding a separating comma first only if the
	 * builder already has text. For example, "k1" plus one group becomes "k1,k2.Title". The
	 * trailing comma is then cut.
	 */
	public void appendGroupKeys(StringBuilder commaString, List<LeagueListing> groups) {
		boolean hasLeagues = (groups.size() > 0) ? true : false;
		if (hasLeagues && commaString.length() > 0) {
			commaString.append(",");
		}
		for (LeagueListing group : groups) {
			League hat = group.getLeague();
			String[] parts = {hat.getSport().getSport(), hat.getSlug()};
			commaString.append(getAppInstance().joinNameParts(parts));
			commaString.append(".");
			commaString.append(group.getTitle());
			commaString.append(",");
		}
		if (hasLeagues) {
			commaString.setLength(commaString.length() - 1);
		}
	}

	/**
	 * After a live fetch, marks as completed any cached game that is still flagged in progress but
	 * was not among the returned ids. Only games inside the filter the fetch used are touched.
	 * Nothing happens for single-game requests, non-live requests, requests outside the time
	 * window, or the all, friends and null filters.
	 */
	@Override
	public void fetchForIds(Set<Integer> gameIds, FetchRequest fetchRequest) {
		try {
			if (fetchRequest == null || gameIds == null) {
			} else if (fetchRequest.getGameId() != null) {
			} else if (!fetchRequest.isLiveRequest()) {
			} else if (!fetchRequest.isWithinWindow(getLastRefresh())) {
			} else {
				// retract any seeming live games that are no longer returned from server
				String filter = fetchRequest.getQuery();
				if ("all".equals(filter)) {
					filter = App.filterAll;
				}
				Set<Integer> leagueIds = null;
				Set<Integer> groupIds = null;
				Set<Integer> teamIds = null;
				if (App.filterMy.equals(filter)) {
					leagueIds = getAppInstance().getFavLeagueIds();
					groupIds = getAppInstance().getFavLeagueGroupIds();
				} else if (App.filterTeams.equals(filter)) {
					// if filtering by 'my teams', retract live status for games with any of 'my teams'
					teamIds = getAppInstance().getFavTeamIds();
				} else if (App.filterFriends.equals(filter) ||
						null == filter ||
						App.filterAll.equals(filter)) {
					return;
				} else {
					// this is a custom filter; we need to get the league key
					String[] parts = getAppInstance().parseFilter(getAppInstance().getFilter());
					if (parts == null || parts.length < 2) {
						return;
					}
					League hat = findTeamByName(parts[0], parts[1]);
					if (hat == null) {
						return;
					}
					leagueIds = new HashSet<Integer>();
					leagueIds.add(hat.getId());
				}
				final boolean showAll = (leagueIds == null && groupIds == null && teamIds == null);
				// Loops over a copy of the values; markCompleted changes games in place, so
				// nothing is removed from the cache.
				final List<GameData> cloned = new ArrayList<GameData>(gameCache.values());
				for (GameData g : cloned) {
					if (g.isInProgress()) {
						if (!gameIds.contains(g.getId())) {
							if (showAll) {
								g.markCompleted();
							} else {
								// Each test that marks a game moves straight to the next game, so
								// one game is marked at most once.
								if (null != leagueIds) {
									League league = findTeamByName(
											g.getSport(), g.getLeague());
									if (league != null) {
										if (leagueIds.contains(league.getId())) {
											g.markCompleted();
											continue;
										}
									}
								}
								if (groupIds != null) {
									int[] lgIds = g.getLeagueGroupIds();
									if (lgIds != null) {
										boolean removed = false;
										for (int lg : lgIds) {
											if (groupIds.contains(lg)) {
												g.markCompleted();
												removed = true;
												break;
											}
										}
										if (removed) {
											continue;
										}
									}
								}
								if (null != teamIds) {
									if (teamIds.contains(g.getHomeTeamId()) ||
											teamIds.contains(g.getAwayTeamId())) {
										g.markCompleted();
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem clearing live: " + t, t);
		}
	}

	@Override
	public App getAppInstance() {
		// The cast relies on the manifest naming App as the application class.
		return (App) getApplication();
	}

	@Override
	public GameData getGameData(Integer gameId) {
		return gameCache.get(gameId);
	}

	/**
	 * Tries to load sport info in up to three steps: the disk cache first, then the server, then
	 * the server once more. It returns whether the data ended up loaded, so callers can go on with
	 * offline data when the network is down.
	 */
	@Override
	public boolean isAlertsOn() {
		if (!isPushEnabled()) {
			// if sport info not available, try again
			// may need to retry in case device is offline
			loadSportInfoCache();
			String logMessage;
			if (!isPushEnabled()) {
				getSelectedTab();
			}
			if (!isPushEnabled()) {
				logMessage = "sportinfo problem; retrying";
				getLogger().warning(logMessage);
				getSelectedTab();
			}
		}
		boolean rv = isPushEnabled();
		if (!rv) {
			getLogger().warning("sportinfo problem; giving up");
		}
		return rv;
	}

	/**
	 * Returns true straight away once a previous call succeeded. Otherwise it loads the disk cache
	 * and checks that every favorite team is present. If the cache is incomplete or failed, it
	 * downloads, trying the network at most twice.
	 */
	@Override
	public boolean isFantasyEnabled() {
		try {
			if (teamsLoaded) {
				return true;
			}
			teamsLoaded = loadTeamsCache();
			String logMessage;
			if (teamsLoaded) {
				boolean foundAll = true;
				for (Integer teamId : getAppInstance().getFavTeamIds()) {
					if (getFavoriteEntry(teamId) == null) {
						foundAll = false;
						break;
					}
				}
				if (foundAll) {
					logMessage = "";
				} else {
					// A cache missing any favorite counts as not loaded, which leads to a download
					// at the check below.
					teamsLoaded = false;
					logMessage = "getting teams missing from cache";
				}
			} else {
				teamsLoaded = isConnected();
				logMessage = "my team fetch problem; retrying";
			}
			if (!teamsLoaded) {
				getLogger().info(logMessage);
				teamsLoaded = isConnected();
			}
			if (!teamsLoaded) {
				logMessage = "my team fetch problem; giving up";
				getLogger().warning(logMessage);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return teamsLoaded;
	}

	/**
	 * Despite its name, this downloads the favorite teams. With no favorites it clears teamCache
	 * and reports success without a request. On success it replaces teamCache and rewrites the
	 * teams cache file, so loadTeamsCache sees the new data next time.
	 */
	@Override
	public boolean isConnected() {
		boolean rv = false;
		try {
			synchronized (teamFetchLock) {
				String teamIds = getAppInstance().getFavTeamIdsString();
				if (teamIds == null || teamIds.length() == 0) {
					teamCache.clear();
					rv = true;
				} else {
					TeamsRequest request = new TeamsRequest(getAppInstance(), teamIds);
					request.execute2();
					rv = request.isSuccess();
					if (request.isSuccess()) {
						getLogger().info("downloaded teams: " + request.getTeams().size());
						teamCache.clear();
						for (Franchise team : request.getTeams()) {
							teamCache.put(team.getId(), team);
						}
						request.saveTeamsJson(request.getResponse().toString());
						for (Integer teamId : new HashSet<Integer>(
								getAppInstance().getFavTeamIds())) {
							if (teamCache.get(teamId) == null) {
								getLogger().info("favorite team id: " + teamId +
										" not found in RAM cache after fetch");
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return rv;
	}

	@Override
	public Date getLastRefresh() {
		// Returns the device time shifted by the last server offset, not the time of any refresh.
		return new Date(System.currentTimeMillis() + serverTimeOffset);
	}

	@Override
	public Date getServerTime() {
		return getLastRefresh();
	}

	@Override
	public Map<Integer, Integer> getGameCounts() {
		// Returns a copy so callers cannot change the stored counts.
		return new HashMap<Integer, Integer>(notifyCounts);
	}

	@Override
	public Map<Integer, Integer> getLiveCounts() {
		return getGameCounts();
	}

	/**
	 * Returns the count for a filter. The all filter or no fields reads key -7, my reads -1, teams
	 * reads -2 and friends reads -5. "-9" sums leagues outside the user's favorites, "-8" sums
	 * leagues inactive on the server date, and anything else is treated as a sport and league key
	 * pair. A missing count is returned as 0.
	 */
	@Override
	public int countGames(String[] fields) {
		Integer rv = 0;
		if (fields == null || fields.length == 0 || App.filterAll.equals(fields[0])) {
			rv = getGameCounts().get(-7);
		} else if (App.filterMy.equals(fields[0])) {
			rv = getScheduledCount();
		} else if (String.valueOf(-9).equals(fields[0])) {
			Map<Integer, Integer> countMap = getGameCounts();
			Set<Integer> awayLeagueIds = getAppInstance().getFavLeagueIds();
			// Leagues that have favorite groups count as favorites too, so "-9" leaves them out.
			for (LeagueListing group : getAlerts()) {
				awayLeagueIds.add(group.getLeague().getId());
			}
			for (League team : getFavoriteTeamsList()) {
				if (!awayLeagueIds.contains(team.getId())) {
					Integer count = countMap.get(team.getId());
					rv += (null == count) ? 0 : count;
				}
			}
		} else if (App.filterTeams.equals(fields[0])) {
			rv = getLiveCount();
		} else if (App.filterFriends.equals(fields[0])) {
			rv = getFantasyCount();
		} else if (String.valueOf(-8).equals(fields[0])) {
			List<League> teams = getFavoriteTeamsList();
			Date refreshDate = getLastRefresh();
			for (League team : teams) {
				if (!team.isActiveOn(refreshDate)) {
					Integer count = notifyCounts.get(team.getId());
					if (count != null) {
						rv += count;
					}
				}
			}
		} else {
			// joinSplgKey gives "" for fewer than two fields; the lookup then finds no league and
			// the count stays 0.
			String splgKey = joinSplgKey(fields);
			if (splgKey == null) {
			} else {
				League team = leagueBySplg.get(splgKey);
				if (team != null) {
					rv = getGameCounts().get(team.getId());
				}
			}
		}
		return rv == null ? 0 : rv;
	}

	private Integer getLiveCount() {
		Integer rv = notifyCounts.get(-2);
		return rv == null ? 0 : rv;
	}

	public boolean hasPendingMessages() {
		return perpetualMessage != null || messages.size() > 0;
	}

	/**
	 * The perpetual message always comes first. Otherwise a queued message is returned only if
	 * none has been viewed, or the last view was at least 12 hours ago; for example, after a view
	 * at 08:00 nothing shows before 20:00. The smallest message in natural order wins.
	 */
	public RankedItem getCurrentMessage() {
		RankedItem rv = null;
		try {
			if (perpetualMessage != null) {
				rv = perpetualMessage;
			} else if (!messages.isEmpty()) {
				long lastMessageTime = getAppInstance().getInvisPrefs()
						.getLong("lastMessageViewed", -1);
				if (lastMessageTime == -1 || System.currentTimeMillis() - 12 * 3600 * 1000 >= lastMessageTime || isMessageDisplayed()) {
					List<RankedItem> messageList = new ArrayList<RankedItem>(messages.values());
					Collections.sort(messageList);
					rv = messageList.get(0);
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			rv = null;
		}
		return rv;
	}

	/**
	 * Id 0 is ignored, and removeKey stores the perpetual message with id 0, so this never clears
	 * it. Removing a message records the time, which starts the 12-hour gap in getCurrentMessage.
	 */
	@Override
	public void removeAlert(int messageId) {
		if (messageId != 0) {
			messages.remove(messageId);
			if (!isMessageDisplayed()) {
				getAppInstance().setPrefLong("lastMessageViewed", System.currentTimeMillis());
				getAppInstance().addIdToPref("MSGS_DISPLAYED", messageId);
				getLogger().info("setting last msg displayed to: " + messageId);
				getAppInstance().setInvisPref("last_msg", "" + messageId);
			}
		}
	}

	/**
	 * Returns the league's name, "My Sports" for "my_sports", and "" for anything else.
	 */
	@Override
	public String lookupValue(String splg) {
		String rv = "";
		League league = leagueBySplg.get(splg);
		if (league != null) {
			rv = league.getName();
		} else if ("my_sports".equals(splg)) {
			rv = "My Sports";
		}
		return rv;
	}

	/**
	 * Builds game JSON from push extras. Sport and league are written first with defaults and
	 * again after the splg lookup, so a missing or non-numeric splg still leaves both fields set.
	 * An exception skips every later field, including scores and rankings, yet a GameData is still
	 * built from what was written.
	 */
	private GameData createGameFromIntent(Intent intent, String gameId) {
		JSONObject g = new JSONObject();
		String league = "nfl";
		String sport = "football";
		try {
			DateTime clientDate = new DateTime();
			String requestDate = GameData.getDateFormatter().print(clientDate);
			g.put("request_utc_timestamp", requestDate);
			g.put("date", requestDate);
			g.put("id", gameId);
			String homeTeam = intent.getStringExtra("home");
			g.put("home_team_short_name", homeTeam);
			g.put("home_team", homeTeam);
			g.put("home_team_id", intent.getStringExtra("home_team_id"));
			String awayTeam = intent.getStringExtra("away");
			g.put("away_team_short_name", awayTeam);
			g.put("away_team", awayTeam);
			g.put("away_team_id", intent.getStringExtra("away_team_id"));
			g.put("gex", intent.getStringExtra("gex"));
			g.put("gex_teaser", intent.getStringExtra("gex_teaser"));
			g.put("rating", intent.getStringExtra("rating"));
			g.put("status", intent.getStringExtra("status"));
			g.put("sport", sport);
			g.put("league", league);

			// The extra holds a numeric league id, and parseInt throws on null or non-numeric
			// input.
			int splgIndex = Integer.parseInt(intent.getStringExtra("splg"));
			League season = leaguesById.get(splgIndex);
			if (season != null) {
				league = season.getSlug();
				SportEvent sportEvent = season.getSport();
				if (sportEvent != null) {
					sport = sportEvent.getSport();
				}
			}
			g.put("sport", sport);
			g.put("league", league);

			if (intent.hasExtra("scores")) {
				g.put("scores", new JSONArray(intent.getStringExtra("scores")));
			}
			if (intent.hasExtra("rankings")) {
				g.put("rankings", new JSONArray(intent.getStringExtra("rankings")));
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem creating game from incoming intent: ", t);
		}
		return new GameData(g, getAppInstance());
	}

	/**
	 * Id -1 is a validation push, so it is logged without a notification. Other games go to
	 * notifyGame, which applies shouldNotify.
	 */
	private void handlePushedGame(int id, GameData game, String text) {
		getLogger().info("pushed game id: " + id);
		try {
			if (id == -1) {
				getLogger().info("received validation alert");
			} else {
				notifyGame(game.getJson(), false, text);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "cannot handle pushed alert: ", t);
		}
	}

	@Override
	public boolean isPushEnabled() {
		return sportInfoLoaded;
	}

	@Override
	public boolean isInitialized() {
		return isPushEnabled();
	}

	/**
	 * Ready means either games or counts are cached. The result is also recorded on the app
	 * through setSyncRequested.
	 */
	@Override
	public boolean isReady() {
		boolean rv = gameCache.size() > 0
				|| notifyCounts.size() > 0;
		getAppInstance().setSyncRequested(rv);
		return rv;
	}

	@Override
	public SportEvent getGame(int index) {
		return sportInfoById.get(index);
	}

	@Override
	public League getTeamByIndex(int index) {
		return leaguesById.get(index);
	}

	@Override
	public League getLeague(int leagueId) {
		return getTeamByIndex(leagueId);
	}

	@Override
	public LeagueListing getAlertById(int alertIndex) {
		return groupsById.get(alertIndex);
	}

	@Override
	public LeagueListing getLeagueGroup(int groupId) {
		return getAlertById(groupId);
	}

	@Override
	public AlertSettings getAlertSettings(int alertIndex) {
		return alertSettings.get(alertIndex);
	}

	/**
	 * Puts the SparseArray values into a TreeSet, which sorts them by natural order and drops any
	 * two that compare equal.
	 */
	@Override
	public List<SportEvent> getAllGames() {
		TreeSet<SportEvent> sorted = new TreeSet<SportEvent>();
		for (int i = 0; i < sportInfoById.size(); i++) {
			sorted.add(sportInfoById.get(sportInfoById.keyAt(i)));
		}
		return new ArrayList<SportEvent>(sorted);
	}

	@Override
	public List<SportEvent> getSports() {
		return getAllGames();
	}

	/**
	 * Leagues of one sport that have a display order, sorted with ScoreOrderComparator. With
	 * fromUpcomingOnly, only those active on the server-adjusted date are kept.
	 */
	@Override
	public List<League> getTeamsByLeague(int index, boolean fromUpcomingOnly) {
		List<League> rv = new ArrayList<League>();
		try {
			for (League team : new ArrayList<League>(leaguesById.values())) {
				if (team.hasDisplayOrder() &&
						(!fromUpcomingOnly || team.isActiveOn(getLastRefresh()))) {
					if (team.getSport().getId() == index) {
						rv.add(team);
					}
				}
			}
			Collections.sort(rv, new ScoreOrderComparator());
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return rv;
	}

	/**
	 * Like getTeamsByLeague without the activity filter, and sorted by the leagues' natural order.
	 */
	@Override
	public List<League> getTeamsForLeague(int index) {
		List<League> rv = new ArrayList<League>();
		try {
			for (League team : new ArrayList<League>(leaguesById.values())) {
				if (team.hasDisplayOrder()) {
					if (team.getSport().getId() == index) {
						rv.add(team);
					}
				}
			}
			Collections.sort(rv);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return rv;
	}

	@Override
	public List<League> getLeaguesForSport(int sportId) {
		return getTeamsForLeague(sportId);
	}

	/**
	 * Every league with a display order, across all sports and whether or not it is a favorite.
	 */
	@Override
	public List<League> getFavoriteTeamsList() {
		List<League> rv = new ArrayList<League>();
		try {
			for (League team : new ArrayList<League>(leaguesById.values())) {
				if (team.hasDisplayOrder()) {
					rv.add(team);
				}
			}
			Collections.sort(rv);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return rv;
	}

	/**
	 * Groups belonging to the given league, in their natural order; it works on a copy of
	 * groupsById.
	 */
	@Override
	public List<LeagueListing> getAlertsFor(int leagueId) {
		List<LeagueListing> rv = new ArrayList<LeagueListing>();
		for (LeagueListing group : new ArrayList<LeagueListing>(groupsById.values())) {
			if (group.getLeague().getId() == leagueId) {
				rv.add(group);
			}
		}
		Collections.sort(rv);
		return rv;
	}

	/**
	 * Splits the displayable leagues by activity on the server date into two lists. Both are
	 * always present, even if empty.
	 */
	@Override
	public Map<Integer, List<League>> getTeamsByCategory() {
		Map<Integer, List<League>> rv = new HashMap<Integer, List<League>>();
		List<League> active = new ArrayList<League>();
		List<League> remainder = new ArrayList<League>();
		for (League team : new ArrayList<League>(leaguesById.values())) {
			if (team.hasDisplayOrder()) {
				if (team.isActiveOn(getLastRefresh())) {
					active.add(team);
				} else {
					remainder.add(team);
				}
			}
		}
		Collections.sort(active, new ScoreOrderComparator());
		Collections.sort(remainder, new ScoreOrderComparator());
		rv.put(GROUP_CURRENT, active);
		rv.put(GROUP_OTHER, remainder);
		return rv;
	}

	/**
	 * Keys in leagueBySplg are the sport and league joined by an underscore.
	 */
	@Override
	public League findTeamByName(String category, String splgTitle) {
		String splg = category + "_" + splgTitle;
		return leagueBySplg.get(splg);
	}

	@Override
	public League lookupSportText(String sport, String league) {
		return findTeamByName(sport, league);
	}

	/**
	 * Shows the notification for a cached game chosen on the TV, bypassing shouldNotify. The game
	 * must be in gameCache; a missing id throws here.
	 */
	@Override
	public void setSelectedTab(int gameId) {
		GameData g = getGameData(gameId);
		String notifyText = g.getNotificationTitle() + " " + g.getNotificationBody() + " "
				+ g.getNotificationDetail(getAppInstance().getFavTeamIds());
		notifyGame(g.getJson(), true, notifyText);
	}

	/**
	 * Pings only when global alerts are on, and at most once per 10 minutes (600,000 ms). Status
	 * -11 marks the app as needing Google registration and registers again right away.
	 */
	private void pingGoogle() {
		if (getAppInstance().isGlobalAlerts()) {
			long lastPing = getAppInstance().getLastPingTime();
			if (System.currentTimeMillis() - 10 * 60 * 1000 < lastPing) {
				// last ping within 10m
				getLogger().info("ignoring ping within 10min of last");
			} else {
				PingTask ping = new PingTask(getAppInstance());
				ping.execute2();
				int rv = ping.getStatus();
				getAppInstance().markPing();
				if (rv == -11) {
					getLogger().warning("re-registering with google after ping request finds no reg on Gamepulse");
					getAppInstance().markGoogleRegNeeded();
					registerGcmPush();
				}
			}
		}

	}

	/**
	 * Only restarts the kill timer when no bound records remain; the return value is the base
	 * class's.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		boolean rv = super.onUnbind(intent);
		if (boundActivities.size() == 0) {
			resetKillTimer();
		}
		return rv;
	}

	/**
	 * synchronized so that starting and cancelling the timer cannot interleave. With bound
	 * activities it only cancels. Otherwise it dispatches analytics and replaces the timer: 15
	 * seconds, or 60 once runOneTimeStartup has registered the location receiver.
	 * PeriodicServiceTimerTask runs once when the timer expires.
	 */
	private synchronized void resetKillTimer() {
		try {
			if (boundActivities.size() > 0) {
				if (killTimer != null) {
					getLogger().info("active binds; clearing kill timer");
					killTimer.cancel();
					killTimer.purge();
					killTimer = null;
				}
			} else {
				getAppInstance().dispatchAnalytics();
				if (killTimer != null) {
					killTimer.cancel();
					killTimer.purge();
					killTimer = null;
				}
				killTimer = new Timer("killer");
				final int killTimerSeconds = 15;
				final int LOCATION_KILL_TIMER_SECONDS = 60;
				long killTimerMillis = killTimerSeconds * 1000;
				if (hasLocationReceiver()) {
					killTimerMillis = LOCATION_KILL_TIMER_SECONDS * 1000;
				}
				getLogger().info("starting kill timer for " + (killTimerMillis / 1000) + " seconds");
				killTimer.schedule(new PeriodicServiceTimerTask(this), killTimerMillis);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot reset kill timer: ", t);
		}
	}

	/**
	 * Restarts the countdown if activities are bound or the wake-lock timer has work pending.
	 * Otherwise it runs the periodic registration tasks when the last check is over 24 hours old,
	 * flushes logs and analytics, and stops the service.
	 */
	private synchronized void stopIfIdle() {
		final long REFRESH_MILLIS = 24 * 3600 * 1000;
		try {
			int activities = boundActivities.size();
			if (activities > 0) {
				resetKillTimer();
			} else if (wakelockTimer != null && wakelockTimer.hasPending()) {
				getLogger().info("resetting kill timer because wakelockTimer active");
				resetKillTimer();
			} else {
				long lastRefreshMillis = getAppInstance().getLastRegCheckTime();
				if (System.currentTimeMillis() - lastRefreshMillis > REFRESH_MILLIS) {
					runPeriodicTasks(true);
				}
				App application = getAppInstance();
				if (application.hasLogRecords()) {
					application.mailLogs();
					application.clearLogRecords();
				}
				application.stopTracking();
				application.setBackgrounded(false);
				getLogger().info("calling service.stopSelf");
				stopSelf();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Problem with killer timeout", t);
		}
	}

	private void startBackgroundRefresh() {
		ServiceRefreshTask task = new ServiceRefreshTask(this);
		new Thread(task).start();
	}

	/**
	 * Keeps push registration current. With global alerts off, it only repeats registerGcmPush
	 * when a GCM id exists. With them on, a missing Google or server registration is redone first.
	 * Only when neither was needed are prefs checked with the server, and only if that check
	 * leaves both flags clear is a ping sent.
	 */
	private void runPeriodicTasks(final boolean uploadPings) {
		try {
			boolean verifiedReg = true;
			if (!getAppInstance().isGlobalAlerts()) {
				if (getAppInstance().getGcmRegId() != null) {
					registerGcmPushAgain();
				}
			} else {
				if (getAppInstance().needsGoogleReg() || !GcmRegistrar.isRegistered(getAppInstance())) {
					registerGcmPush();
					verifiedReg = false;
				} else {
					if (getAppInstance().needsZalsavanReg()) {
						syncGameSettings();
						verifiedReg = false;
					}
				}
				if (verifiedReg) {
					DevicePrefsCheckRequest prefsCheckTask = new DevicePrefsCheckRequest(getAppInstance());
					prefsCheckTask.execute2();
					if (getAppInstance().needsZalsavanReg() || getAppInstance().needsGoogleReg()) {
						verifiedReg = false;
					}
				}
				if (uploadPings) {
					if (verifiedReg) {
						pingGoogle();
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Favorite league ids that are unknown to the loaded sport info are skipped, so the list is
	 * empty until sport info loads.
	 */
	@Override
	public List<League> getAllTeams() {
		List<League> rv = new ArrayList<League>();
		for (Integer teamId : getAppInstance().getFavLeagueIds()) {
			League t = leaguesById.get(teamId);
			if (t != null) {
				rv.add(t);
			}
		}
		return rv;
	}

	/**
	 * Skips groups that are missing, hidden, or lack a league, slug or title; && binds tighter
	 * than ||, so the test reads as (present and hidden) or incomplete. The set removes
	 * duplicates, and the result order is not defined.
	 */
	@Override
	public List<LeagueListing> getAlerts() {
		Set<LeagueListing> rv = new HashSet<LeagueListing>();
		for (Integer groupId : getAppInstance().getFavLeagueGroupIds()) {
			LeagueListing g = getAlertById(groupId);
			if (g != null && g.isHidden() || g == null || g.getLeague() == null ||
					g.getLeague().getSlug() == null || g.getTitle() == null) {
			} else {
				rv.add(g);
			}
		}
		return new ArrayList<LeagueListing>(rv);
	}

	@Override
	public Franchise getFavoriteEntry(Integer index) {
		return teamCache.get(index);
	}

	/**
	 * Active, displayable leagues that are not among the user's favorites. The leagues of favorite
	 * groups are also excluded, except for groups whose id already appears in the favorite league
	 * set. The result is sorted with ItemOrderComparator.
	 */
	@Override
	public List<League> getFavoriteTeams() {
		List<League> rv = new ArrayList<League>();
		try {
			Set<Integer> teamIds = new HashSet<Integer>(leaguesById.keySet());
			Set<Integer> allFavTeamIds = getAppInstance().getFavLeagueIds();
			if (getAppInstance().hasFavLeagueGroups()) {
				for (Integer zoneId : getAppInstance().getFavLeagueGroupIds()) {
					if (!allFavTeamIds.contains(zoneId)) {
						LeagueListing zone = getAlertById(zoneId);
						if (zone != null) {
							allFavTeamIds.add(zone.getLeague().getId());
						}
					}
				}
			}
			teamIds.removeAll(allFavTeamIds);
			Date refreshDate = getLastRefresh();
			for (Integer teamId : teamIds) {
				League team = getTeamByIndex(teamId);
				if (team != null) {
					if (team.hasDisplayOrder() && team.isActiveOn(refreshDate)) {
						rv.add(team);
					}
				}
			}
			Collections.sort(rv, new ItemOrderComparator(this));
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return rv;
	}

	/**
	 * Makes sure sport info is loaded, then asks the server for the dates with games in the range.
	 * It runs synchronously and returns null on failure or when sport info cannot be loaded. The
	 * friends query switches to the SHARED request type.
	 */
	@Override
	public DateSelection loadGameList(Date from, Date to, String queryKey, boolean isBrowse) {
		DateSelection rv = null;
		try {
			if (!isPushEnabled()) {
				if (!isAlertsOn()) {
					return null;
				}
			}
			FetchRequest dateRequest = new FetchRequest(from, to, isBrowse);
			GameDatesRequest remoteDates;
			if (App.filterFriends.equals(queryKey)) {
				getLogger().info("shared dates request");
				dateRequest.setType(REQ_TYPE.SHARED);
				remoteDates = new GameDatesRequest(getAppInstance(), dateRequest, this, true);
			} else {
				remoteDates = new GameDatesRequest(getAppInstance(), dateRequest, this);
			}
			remoteDates.execute2();
			if (remoteDates.isSuccess()) {
				rv = remoteDates.getDates();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return rv;
	}

	/**
	 * Binding the same activity twice adds two records; each attachActivity call removes one.
	 * Binding cancels the kill timer.
	 */
	public void bindActivity(AbstractActivity act) {
		if (act != null) {
			try {
				act.setBindRequested(true);
				boundActivities.add(new ActivityRefHolder(this, act));
				resetKillTimer();
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
			}
		}
	}

	/**
	 * Removes the most recent record for act, scanning newest first. Records whose activity has
	 * been collected are pruned along the way until the match is found. The kill timer starts once
	 * the list is empty.
	 */
	@Override
	public void attachActivity(Activity act) {
		try {
			ArrayList<ActivityRefHolder> clone = new ArrayList<ActivityRefHolder>(boundActivities);
			Collections.reverse(clone);
			boolean exists = false;
			for (ActivityRefHolder binder : clone) {
				AbstractActivity binding = binder.getActivityRef().get();
				if (binding == null) {
					getLogger().warning("unexpected housekeeping: removing bound activity record with expired ref: " + binder.getActivityName());
					boundActivities.remove(binder);
				} else if (act == binding) {
					boundActivities.remove(binder);
					exists = true;
					break;
				}
			}
			if (boundActivities.size() == 0) {
				resetKillTimer();
			}
			if (!exists) {
				getLogger().warning("cannot unbind activity: " + act.getClass().getSimpleName());
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Error removing binding: ", t);
		}
	}

	/**
	 * Matches on simple class name, so two activity classes with the same simple name would count
	 * as the same.
	 */
	@Override
	public boolean isRunning(Class type) {
		String className = type.getSimpleName();
		boolean rv = false;
		for (ActivityRefHolder holder : new ArrayList<ActivityRefHolder>(boundActivities)) {
			if (holder.getActivityName().equals(className)) {
				rv = true;
				break;
			}
		}
		return rv;
	}

	@Override
	public boolean isActivityActive(Class type) {
		return isRunning(type);
	}

	@Override
	public List<OnlineResourceCategory> getCategories() {
		ArrayList<OnlineResourceCategory> categoryList = new ArrayList<OnlineResourceCategory>(resourceCategories.values());
		Collections.sort(categoryList);
		return categoryList;
	}

	@Override
	public void storeGameData(Integer gameId, GameData parseGame) {
		gameCache.put(gameId, parseGame);
	}

	/**
	 * Starts reading the TV media provider on a thread, only on Google TV and only while no
	 * content observer has been stored through setMediaListener.
	 */
	public void startMediaProviderRead() {
		if (contentObserver == null) {
			if (getAppInstance().isGoogleTv()) {
				try {
					Thread t = new Thread(new MediaSelectionListenerTask(this), "media_provider_read");
					t.start();
				} catch (Throwable t) {
					getLogger().log(Level.SEVERE, "problem adding media selection listener: ", t);
				}
			}
		}
	}

	/**
	 * For signed-in users, downloads prefs, profile and fantasy prefs in that order on the calling
	 * thread.
	 */
	private void fetchPrefsFromServer() {
		if (getAppInstance().isSignedIn()) {
			try {
				prefsSyncing = true;
				getLogger().info("calling for prefs download because we are syncing");
				PrefsSyncTask prefsSync = new PrefsSyncTask(true, getAppInstance());
				prefsSync.execute2();
				ProfileSyncTask profileSync = new ProfileSyncTask(getAppInstance());
				profileSync.execute2();
				FantasyPrefsFetchRequest prefsTask = new FantasyPrefsFetchRequest(getAppInstance());
				prefsTask.execute2();
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem attempting prefs download: ", t);
			}
		}
	}

	public int getFantasyCount() {
		Integer rv = notifyCounts.get(-5);
		return rv == null ? 0 : rv;
	}

	public int getScheduledCount() {
		Integer rv = notifyCounts.get(-1);
		return rv == null ? 0 : rv;
	}

	/**
	 * Returns the first record whose class name and game id both match. The search stops at that
	 * record even if its activity has been collected, in which case the result is null.
	 */
	@Override
	public Activity findActivity(Class type, int gameId) {
		try {
			String className = type.getSimpleName();
			for (ActivityRefHolder holder : new ArrayList<ActivityRefHolder>(boundActivities)) {
				if (holder.getActivityName().equals(className)) {
					if (gameId == holder.getGameId()) {
						if (holder.getActivityRef() != null) {
							return holder.getActivityRef().get();
						}
						break;
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return null;
	}

	@Override
	public AbstractActivity findActivityByClass(Class type) {
		try {
			String className = type.getSimpleName();
			for (ActivityRefHolder holder : new ArrayList<ActivityRefHolder>(boundActivities)) {
				if (holder.getActivityName().equals(className)) {
					if (holder.getActivityRef() != null) {
						return holder.getActivityRef().get();
					}
					break;
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return null;
	}

	/**
	 * Sets the perpetual message with id 0, which getCurrentMessage returns ahead of all others.
	 */
	@Override
	public void removeKey(String messageText) {
		getLogger().info("adding perpetual message: " + messageText);
		perpetualMessage = new RankedItem(messageText, 0, 1);
	}

	/**
	 * Adds the team to teamCache and to the teams file. The file's JSON array is written at index
	 * team.getId() with org.json's put(int, Object), which pads with nulls: team 5 in an empty
	 * array gives six slots, with nulls at 0 to 4.
	 */
	@Override
	public void addFavorite(Franchise team) {
		try {
			teamCache.put(team.getId(), team);
			JSONObject json;
			JSONArray array;
			String existing = readTeamsCache();
			if (existing.length() > 0) {
				json = new JSONObject(existing);
				array = json.getJSONArray("teams");
			} else {
				json = new JSONObject();
				array = new JSONArray();
				json.put("teams", array);
			}
			array.put(team.getId(), team.getJson());
			TeamsRequest request = new TeamsRequest(getAppInstance());
			request.saveTeamsJson(json.toString());
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem caching fav team: ", t);
		}
	}

	@Override
	public Map<Integer, Franchise> getFavoriteEntries() {
		return new HashMap<Integer, Franchise>(teamCache);
	}

	/**
	 * Releases the wake lock once. The platform throws if the lock is not held, and that error is
	 * only logged.
	 */
	@Override
	public synchronized void clearAll() {
		try {
			wakeLock.release();
		} catch (Throwable t) {
			getLogger().log(Level.WARNING, "cannot release wake lock: " + t);
		}
	}

	@Override
	public FantasyTeam getTeamStats(int teamId) {
		return fantasyTeams.get(teamId);
	}

	/**
	 * Collections.synchronizedMap wraps rather than copies, so the caller's map stays shared with
	 * this service.
	 */
	@Override
	public void storeTeams(Map<Integer, FantasyTeam> tourneys) {
		fantasyTeams = Collections.synchronizedMap(tourneys);
	}

	@Override
	public TreeSet<FantasyTeam> getTeamsSorted() {
		return new TreeSet<FantasyTeam>(fantasyTeams.values());
	}

	@Override
	public FantasySite getFantasySite(int siteId, int tourId) {
		Map<Integer, FantasySite> sites = fantasySites.get(tourId);
		return sites == null ? null : sites.get(siteId);
	}

	@Override
	public void storeFantasySites(Integer tournament, Map<Integer, FantasySite> siteArray) {
		fantasySites.put(tournament, Collections.synchronizedMap(siteArray));
	}

	@Override
	public TreeSet<FantasySite> getSitesSorted(int tourId) {
		Map<Integer, FantasySite> siteMap = fantasySites.get(tourId);
		TreeSet<FantasySite> siteSet = new TreeSet<FantasySite>();
		if (siteMap != null) {
			siteSet.addAll(siteMap.values());
		}
		return siteSet;
	}

	/**
	 * Returns the first match across tournaments; the order follows the ConcurrentHashMap, which
	 * is not defined.
	 */
	@Override
	public FantasyTeamRef getGameEntry(int gameId) {
		for (Map<Integer, FantasyTeamRef> playerMap : fantasyPlayers.values()) {
			FantasyTeamRef player = playerMap.get(gameId);
			if (player != null) {
				return player;
			}
		}
		return null;
	}

	/**
	 * A null map clears fantasyScores and leaves fantasyPlayers as it was.
	 */
	@Override
	public synchronized void storeGames(Integer tournament, Map<Integer, FantasyTeamRef> pg) {
		if (pg == null) {
			fantasyScores.clear();
		} else {
			fantasyPlayers.put(tournament, pg);
		}
	}

	@Override
	public Map<Integer, FantasyTeamRef> getGamesMap(int tourId) {
		Map<Integer, FantasyTeamRef> games = fantasyPlayers.get(tourId);
		return games == null ? new HashMap<Integer, FantasyTeamRef>() :
				new HashMap<Integer, FantasyTeamRef>(games);
	}

	/**
	 * Looks up the site, uses its competition id to pick the entry map, and keeps only entries for
	 * this site, sorted by their natural order.
	 */
	@Override
	public TreeSet<FantasyTeamRef> getGamesForRange(int siteId, int tourId) {
		TreeSet<FantasyTeamRef> rv = new TreeSet<FantasyTeamRef>();
		FantasySite site = getFantasySite(siteId, tourId);
		if (site != null) {
			Map<Integer, FantasyTeamRef> matches = getGamesMap(site.getCompetitionId());
			for (Integer matchId : matches.keySet()) {
				FantasyTeamRef match = matches.get(matchId);
				if (match.getSiteId() == (siteId)) {
					rv.add(match);
				}
			}
		}
		return rv;
	}

	@Override
	public UserList getFavoriteEvent(int index) {
		return fantasyScores.get(index);
	}

	@Override
	public void setGameState(int gameId, UserList bp) {
		fantasyScores.put(gameId, bp);
	}

	/**
	 * Clears every fantasy cache except the teams and broadcasts result 0.
	 */
	@Override
	public void resetAll() {
		fantasyScores.clear();
		fantasySites.clear();
		fantasyPlayers.clear();
		broadcastFantasyResult(0);
	}

	/**
	 * Removes one site from a tournament, together with its entries, their scores and any stored
	 * team prefs, then broadcasts 0. Both tournament maps must exist, since neither lookup is
	 * null-checked.
	 */
	@Override
	public void updateSortOrder(int siteId, int tournamentId) {
		final Map<Integer, FantasySite> siteMap = fantasySites.get(tournamentId);
		for (Integer candidate : new ArrayList<Integer>(siteMap.keySet())) {
			if (candidate == siteId) {
				siteMap.remove(candidate);
			}
		}
		final Map<Integer, FantasyTeamRef> matchMap = fantasyPlayers.get(tournamentId);
		for (Integer candidate: new ArrayList<Integer>(matchMap.keySet())) {
			if (matchMap.get(candidate).getSiteId() == siteId) {
				matchMap.remove(candidate);
				fantasyScores.remove(candidate);
				if (getAppInstance().getFantasyTeamPref(candidate) != null) {
					getAppInstance().removeFantasyTeamPref(candidate);
				}
			}
		}
		broadcastFantasyResult(0);
	}

	/**
	 * Keeps the caller's map by reference and stamps the time, which gates getFavoriteCount for 60
	 * seconds.
	 */
	@Override
	public void storeCounts(Map<Integer, Integer> stats) {
		notifyCounts = stats;
		lastLiveFetch = System.currentTimeMillis();
	}

	@Override
	public RequestToken getRequestToken() {
		return requestToken;
	}

	@Override
	public void saveRequestToken(RequestToken token) {
		this.requestToken = token;
	}

	@Override
	public Map<Integer, List<StreamLink>> getSponsors() {
		return eventsByGame;
	}

	/**
	 * Channels expire after 4 hours (14,400,000 ms). An empty or expired list starts an
	 * asynchronous refresh, and the current, possibly empty, list is returned without waiting.
	 */
	@Override
	public Map<String, String> getPreferenceMap() {
		try {
			boolean expired = System.currentTimeMillis() >
					getSessionInfo().getLastRefresh() + 14400000L;
			if (getSessionInfo().isEmpty() || expired) {
				refreshChannels();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return getSessionInfo().getChannels();
	}

	/**
	 * A non-null channelThread means a refresh is already underway; it stays set until something
	 * calls setChannelTask. Expiry is checked again here because another caller may have refreshed
	 * in the meantime.
	 */
	private synchronized void refreshChannels() {
		if (channelThread != null) {
			getLogger().info("channel refresh already in progress; skipping redundant request");
		} else {
			boolean expired = System.currentTimeMillis() >
					getSessionInfo().getLastRefresh() + 14400000L;
			if (getSessionInfo().isEmpty() || expired) {
				getLogger().info("refreshing channel cache.");
				channelThread = new Thread(new ChannelRefreshTask(this));
				channelThread.start();
			} else {
				getLogger().info("skipping channel refresh; already filled and current");
			}
		}
	}

	/**
	 * Created lazily on first use and kept for the life of the service.
	 */
	@Override
	public ChannelList getSessionInfo() {
		if (channelCache == null) {
			channelCache = new ChannelList(getAppInstance(), this);
		}
		return channelCache;
	}

	/**
	 * Customizations are keyed by the team's local id, not by teamId. An unknown team gives null.
	 */
	@Override
	public FantasySettingsCustomizations getCustomizations(int teamId) {
		FantasySettingsCustomizations rv;
		FantasyTeam team = getTeamStats(teamId);
		if (team != null) {
			int productId = team.getLocalId();
			rv = fantasySettings.get(productId);
		} else {
			rv = null;
		}
		return rv;
	}

	/**
	 * Season index to slot across all leagues. A later league with the same index overwrites an
	 * earlier one.
	 */
	@Override
	public Map<Integer, ScheduleSlot> getTeamsMap() {
		Map<Integer, ScheduleSlot> lookup = new HashMap<Integer, ScheduleSlot>();
		for (League team : leaguesById.values()) {
			for (ScheduleSlot calendar : team.getSeasons()) {
				lookup.put(calendar.getIndex(), calendar);
			}
		}
		return lookup;
	}

	public void setEthernetConnected(boolean isConnected) {
		this.ethernetConnected = isConnected;
	}

	private boolean hasLocationReceiver() {
		return locationReceiver != null;
	}

	/**
	 * A null result is left alone, a null source clears the result, and otherwise the source ids
	 * are added to the result.
	 */
	@Override
	public void mergeIds(Set<Integer> source, Set<Integer> result) {
		if (result == null) {
		} else {
			if (source == null) {
				result.clear();
			} else {
				try {
					result.addAll(source);
				} catch (Throwable t) {
					getLogger().log(Level.SEVERE, "problem: ", t);
				}
			}
		}
	}

	/**
	 * Returns one league for a parseable filter that names a known league, and an empty list
	 * otherwise.
	 */
	@Override
	public List<League> getLeagues(String filter) {
		List<League> rv = new ArrayList<League>();
		String[] parts = getAppInstance().parseFilter(filter);
		if (parts == null || parts.length < 2) {
			getLogger().severe("bad splg: " + filter);
		} else {
			League hat = findTeamByName(parts[0], parts[1]);
			if (hat != null) {
				rv.add(hat);
			}
		}
		return rv;
	}

	@Override
	public void refreshAll() {
		try {
			if (!prefsSyncing) {
				fetchPrefsFromServer();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Fetches sport info from the server again; wasRefreshSuccessful reports how it went.
	 */
	@Override
	public void refresh() {
		// 0 means the fetch succeeded and the new data was applied.
		refreshStatus = fetchSportInfoFromServer(true);
	}

	@Override
	public boolean wasRefreshSuccessful() {
		return refreshStatus == 0;
	}

	/**
	 * Within 60 seconds of the last storeCounts it returns 0 without a request. Otherwise it runs
	 * GameCountTask synchronously and returns its status, or -1 after an exception.
	 */
	@Override
	public int getFavoriteCount() {
		int rv = 0;
		try {
			if (System.currentTimeMillis() - lastLiveFetch
					< 60000L) {
				getLogger()
						.info("skipping live fetch since last fetch was within cache lifetime");
			} else {
				GameCountTask task = new GameCountTask(getAppInstance(), this);
				task.execute2();
				rv = task.getStatus();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem counting live: ", t);
			rv = -1;
		}
		return rv;
	}

	@Override
	public boolean isSyncing() {
		return teamsLoaded;
	}

	/**
	 * Sent with the local broadcast permission, so only receivers holding it are told. The codes
	 * used in this class are 0 for updated data, -1 for failure and -404 for nothing to sync.
	 */
	private void broadcastFantasyResult(int resultCode) {
		try {
			Intent intent = new Intent("fantasy_sync");
			intent.putExtra("result", resultCode);
			getAppInstance().sendBroadcast(intent, "com.zalsavan.permission.local.broadcast");
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem broadcasting fantasy: ", t);
		}
	}

	/**
	 * Fetches the competition list, then requests each enabled fantasy team in parallel. It waits
	 * up to 60 seconds (60000 ms) and cancels whatever is still running. No enabled teams, or a
	 * false addBaseParams, broadcasts -404; a failed list fetch broadcasts -1.
	 */
	private void runFantasySync() {
		try {
			FantasyCompetitionsRequest request = new FantasyCompetitionsRequest(getAppInstance(), this);
			request.execute2();
			if (request.isSuccess()) {
				if (!request.addBaseParams()) {
					broadcastFantasyResult(-404);
				} else {
					boolean requestedAny = false;
					TaskExecutor executor = new TaskExecutor();
					try {
						for (FantasyTeam team : new ArrayList<FantasyTeam>(
								fantasyTeams.values())) {
							if (team.isEnabled()) {
								FantasyTeamsRequest teamRequest = new FantasyTeamsRequest(
										getAppInstance(), this, team.getId());
								executor.submitTask(teamRequest);
								requestedAny = true;
							}
						}
						executor.shutdownAndAwait(60000L);
					} catch (Throwable t) {
						getLogger().log(Level.SEVERE, "problem syncing fantasy: ", t);
					} finally {
						executor.cancelAll();
					}
					if (!requestedAny) {
						broadcastFantasyResult(-404);
					}
				}
			} else {
				broadcastFantasyResult(-1);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
			broadcastFantasyResult(-1);
		}
	}

	private void showOomToast() {
		try {
			wakeLock.acquire();
			String message = "Out of Memory." +
					" Please exit via the back button." +
					" Either reboot or kill other apps, and try again in a couple minutes.";
			// Two long toasts queue one after the other, so the message stays on screen twice as
			// long.
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem toasting oom: ", t);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Merges games from the widget's cache file into gameCache. A game is stored if it is not
	 * cached yet, or if its date is later than the cached copy's. The counter logs how many were
	 * stored.
	 */
	private void readWidgetCache() {
		try {
			int overwriteCount = 0;
			wakeLock.acquire();
			File widgetFile = WidgetRemoteViewService.widgetDataFile(getCacheDir());
			boolean widgetPresent = widgetFile == null ? false : widgetFile.exists();
			if (widgetPresent) {
				WidgetFetchRequest request = new WidgetFetchRequest(null, getAppInstance());
				final String json = TeamListHelper.readCache(widgetFile);
				if (json.length() > 0) {
					request.setFromNetwork(false);
					request.parseResponse(new JSONObject(json));
					request.setStatus(0);
					for (Integer gameId : request.getGameCache().keySet()) {
						GameData cachedGame = getGameData(gameId);
						GameData newGame = request.getGameCache().get(gameId);
						if (cachedGame == null) {
							storeGameData(gameId, newGame);
							overwriteCount += 1;
						} else {
							Date cachedDate = cachedGame.getDate();
							Date newDate = newGame.getDate();
							// If either date is null the cached game is kept, so incomplete widget
							// data cannot replace it.
							if (cachedDate != null && newDate != null && cachedDate.before(newDate)) {
								storeGameData(gameId, newGame);
								overwriteCount++;
							}
						}
					}
					getLogger().info("read " + overwriteCount + " games from widget cache");
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem updating widget: ", t);
		} finally {
			wakeLock.release();
		}
	}

	/**
	 * Logs the zone and type, then rejects a repeated msg_id. An alert without msg_id is always
	 * handled.
	 */
	private boolean shouldHandleAlert(Intent intent) {
		boolean rv = true;
		final String zone = intent.getStringExtra("zone");
		final String alertType = intent.getStringExtra("type");
		if (zone != null) {
			StringBuilder builder = new StringBuilder("received push from zone: ").append(zone);
			if (alertType != null) {
				builder.append(", alert with type: ").append(alertType);
			}
			getLogger().warning(builder.toString());
		}
		final String msgId = intent.getStringExtra("msg_id");
		if (msgId != null) {
			// Checking and recording under one lock means two copies of the same push cannot both
			// get through.
			synchronized (notifyUniqueLock) {
				final Set<String> alreadyNotified = loadUniqueNotifyIds();
				if (alreadyNotified.contains(msgId)) {
					getLogger().warning("dropping dup alert: " +
							LoggingBase.logAllStringExtras(intent));
					rv = false;
				} else {
					rememberUniqueNotify(msgId);
				}
			}
		}
		return rv;
	}


	// Static hand-ons to the members above, for the helper tasks in package unnamed.

	public static PowerManager.WakeLock getServiceLock(ZalsavanService service) {
		return service.wakeLock;
	}

	public static Object getNotifyLock(ZalsavanService service) {
		return service.notifyLock;
	}

	public static Handler getHandler(ZalsavanService service) {
		return service.mainHandler;
	}

	public static Thread getRestartThread(ZalsavanService service) {
		return service.fetchThread;
	}

	public static void setRestartThread(ZalsavanService service, Thread thread) {
		service.fetchThread = thread;
	}

	public static TvProviderObserver getMediaListener(ZalsavanService service) {
		return service.contentObserver;
	}

	public static void setMediaListener(ZalsavanService service, TvProviderObserver observer) {
		service.contentObserver = observer;
	}

	public static boolean isLibsLoaded(ZalsavanService service) {
		return service.libsLoaded;
	}

	public static void setLibsLoaded(ZalsavanService service, boolean loaded) {
		service.libsLoaded = loaded;
	}

	public static void setChannelTask(ZalsavanService service, Thread thread) {
		service.channelThread = thread;
	}

	public static boolean isShuttingDown(ZalsavanService service) {
		return service.destroyed;
	}

	/**
	 * Runs runHousekeeping on the calling thread; it makes synchronous server calls and sleeps, so
	 * it must not run on the main thread.
	 */
	public static void loadLeagues(ZalsavanService service) {
		service.runHousekeeping();
	}

	/**
	 * Posts ServiceFetchStarter to run after 12 hours.
	 */
	public static void loadSports(ZalsavanService service) {
		service.scheduleEndgameAlarms();
	}

	public static void initPlatform(ZalsavanService service) {
		service.initPlatform();
	}

	/**
	 * Run by the kill timer.
	 */
	public static void refreshGames(ZalsavanService service) {
		service.stopIfIdle();
	}

	public static void runPeriodicTasks(ZalsavanService service, boolean uploadPings) {
		service.runPeriodicTasks(uploadPings);
	}

	public static void runFantasySync(ZalsavanService service) {
		service.runFantasySync();
	}

	public static void uploadPrefs(ZalsavanService service) {
		service.uploadPrefs();
	}

	/**
	 * Runs FantasyTeamPrefsUploadRequest under notifyLock.
	 */
	public static void startUploadFantasyPrefs(ZalsavanService service, int teamId) {
		service.uploadAlertSettings(teamId);
	}

	/**
	 * Runs FantasyTeamDeleteRequest under syncLock.
	 */
	public static void deleteFantasyTeam(ZalsavanService service, int teamId) {
		service.uploadFantasyTeamPrefs(teamId);
	}

	public static GameData createGameFromIntent(ZalsavanService service, Intent intent, String gameId) {
		return service.createGameFromIntent(intent, gameId);
	}

	/**
	 * Passes the game's JSON to notifyGame, so shouldNotify applies; id -1 is only logged.
	 */
	public static void handlePushedGame(ZalsavanService service, int id, GameData game, String text) {
		service.handlePushedGame(id, game, text);
	}

	public static void showShareAlert(ZalsavanService service, String friend, String text, String gameId) {
		service.showShareAlert(friend, text, gameId);
	}

	public static void showInviteAlert(ZalsavanService service, String friend, String text) {
		service.showInviteAlert(friend, text);
	}

	public static void showFollowAlert(ZalsavanService service, String friend, String text) {
		service.showFollowAlert(friend, text);
	}

	/**
	 * The type selects the watch label from categoryNames.
	 */
	public static void notifyTypedGame(ZalsavanService service, String text, String gameId, String friend, String type) {
		service.postTypedAlert(text, gameId, friend, type);
	}

	public static void postTypedNotification(ZalsavanService service, String text, Intent intent, String type) {
		service.postTypedNotification(text, intent, type);
	}

}
