/*
 * Serves the widget's list by creating a WidgetViewsFactory for each request, and keeps the
 * widget's data in static fields (game ids, game cache, refreshing and data-ready flags, last
 * fetch date) that the static accessors share across instances. It also schedules the repeating
 * alarm that broadcasts REFRESH to WidgetProvider, and consumes the "man_refresh" flag file that
 * WidgetProvider writes when the refresh button is pressed. The static "...From" and "...Via"
 * methods pass through to private instance methods, so they need a live service instance.
 */
package com.zalsavan.gtv.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.widget.RemoteViewsService;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.data.GameData;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.TeamListHelper;
import unnamed.ToastRunnable;
import unnamed.WidgetViewsFactory;

@SuppressLint("NewApi")
public class WidgetRemoteViewService extends RemoteViewsService {

	/**
	 * These static fields last as long as the process. WidgetProvider reads getLastFetchDate to
	 * show or hide the "updated" time.
	 */
	private static boolean widgetDataReady;
	private static List<Integer> gameIds = new ArrayList<Integer>();
	private static SparseArray<GameData> gameCache = new SparseArray<GameData>();
	private static boolean refreshing;
	private static Date lastFetchDate;
	
	private String logTag = getClass().getSimpleName() + ":zalsavan";
	
	/** main handler */
	private Handler mainHandler;

	@Override
	public void onCreate() {
		try {
			super.onCreate();
			
			// handler for posting to the main thread
			if (getPackageManager() != null) {
				// The handler is only created when getPackageManager is non-null. Without it,
				// postMessage drops every message.
				mainHandler = new Handler(Looper.getMainLooper());
			}
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "widget service onCreate: ", t);
			wakeZalsavan();
		}
	}
	
	public static File widgetDataFile(File cacheDir) {
		if (cacheDir != null) {
			return new File(cacheDir, "widget_data.json");
		}
		return null;
	}

	@Override
	public RemoteViewsService.RemoteViewsFactory onGetViewFactory(Intent intent) {
		// A new factory is created on each call. The intent carries the widget id, and
		// WidgetProvider embeds that id in the data URI so each widget gets a distinct intent.
		return (new WidgetViewsFactory(this, this.getApplicationContext(), intent));

	}
	
	public Logger getLogger() {
		Logger logger = Logger.getLogger(logTag);
		if (logger.getLevel() != App.getLogLevel()) {
			logger.setLevel(App.getLogLevel());
		}
		return logger;
	}
	
	public App getApp() {
		return (App)getApplication();
	}
	
	private void postMessage(String message) {
		if (mainHandler != null) {
			mainHandler.post(new ToastRunnable(this, message));
		}
	}
	
	/**
	 * True if a manual refresh was in progress.
	 */
	private boolean consumeManualRefresh() {
		// The file is a one-shot flag. Non-empty content means a refresh button press is pending,
		// and deleting the file makes a second call return false.
		boolean ans = false;
		try {
			// handle possible manual refresh
			File output = new File(getCacheDir(), "man_refresh");
			String refreshing = TeamListHelper.readCache(output);
			if (refreshing.length() > 0) {
				ans = true;
				
				// consume it
				output.delete();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			wakeZalsavan();
		}
		return ans;
	}
	
	private void scheduleRefresh(boolean refreshing) {
		// set the refreshing alarm for 15min
		PendingIntent pendingIntent = getRefreshPendingIntent(getApp());
		if (pendingIntent != null) {
			AlarmManager alarmManager = (AlarmManager)getApp().getSystemService(Context.ALARM_SERVICE);
			// Cancelling first makes repeated calls replace the schedule rather than stack up.
			// This works because getRefreshPendingIntent builds the same intent every time.
			alarmManager.cancel(pendingIntent);
			
			// decide interval
			long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
			if (refreshing) {
				// The interval is 1 minute while refreshing and 15 minutes otherwise. The first
				// alarm fires one interval from now. ELAPSED_REALTIME alarms do not wake a
				// sleeping device.
				interval = 1 * 60l * 1000l; // 1min
			}
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
		}
	}
	
	public static PendingIntent getRefreshPendingIntent(Context context) {
		PendingIntent ans = null;
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		if (mgr != null) {
			Intent intent = new Intent(context, WidgetProvider.class);
			intent.setAction(WidgetProvider.REFRESH);
			// WidgetProvider.handleRefresh uses the "alarm" extra to start ScreenOnService instead
			// of refreshing while the screen is off. WidgetProvider.cancelRecurringAlarm rebuilds
			// this same intent to cancel the alarm.
			intent.putExtra("alarm", 1);

			// When intents are compared, the extras are ignored, so we need to embed the extras
			// into the data so that the extras will not be ignored.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			ans = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		// This is null when there is no AppWidgetManager, in which case scheduleRefresh does not
		// schedule anything.
		return ans;
	}
	
	public static Date setLastFetchDate(Date date) {
		return lastFetchDate = date;
	}
	
	public static List setGameIds(List ids) {
		// The list passed in is stored by reference, not copied.
		return gameIds = ids;
	}
	
	public static void triggerWake(WidgetRemoteViewService widgetRemoteViewService) {
		widgetRemoteViewService.wakeZalsavan();
	}
	
	private void wakeZalsavan() {
		Intent service = new Intent( this, ZalsavanService.class );
		service.setAction("wake");
		this.startService( service );
	}
	
	public static void scheduleRefreshFrom(WidgetRemoteViewService wrvs, boolean fresh) {
		wrvs.scheduleRefresh(fresh);
	}
	
	public static boolean setRefreshing(boolean _refreshing) {
		return refreshing = _refreshing;
	}
	
	public static boolean consumeManualRefreshFrom(WidgetRemoteViewService wrvs) {
		return wrvs.consumeManualRefresh();
	}
	
	public static boolean setWidgetDataReady(boolean ready) {
		return widgetDataReady = ready;
	}
	
	public static void postMessageVia(WidgetRemoteViewService wrvs, String string) {
		wrvs.postMessage(string);
	}
	
	public static List getGameIds() {
		return gameIds;
	}
	
	public static SparseArray getGameCache() {
		return gameCache;
	}
	
	public static boolean isRefreshing() {
		return refreshing;
	}
	
	/**
	 * This returns the same field as getLastFetchDate.
	 */
	public static Date getFetchDate() {
		return lastFetchDate;
	}
	
	public static boolean isWidgetDataReady() {
		return widgetDataReady;
	}
	
	public static Date getLastFetchDate() {
		return lastFetchDate;
	}
}
