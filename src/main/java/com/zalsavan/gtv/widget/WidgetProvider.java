package com.zalsavan.gtv.widget;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.nobar.InitialActivity;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.LayoutResources;
import unnamed.TeamListHelper;
import unnamed.ViewIds;

/**
 * Handles widget lifecycle broadcasts and the custom actions below. Each handler catches every
 * Throwable and falls back to waking ZalsavanService.
 */
public class WidgetProvider extends AppWidgetProvider {

	private String logTag = getClass().getSimpleName() + ":zalsavan";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled,
			// onDeleted and onDisabled; the custom actions are matched after it.
			super.onReceive(context, intent);
			String action = "";
			// With a null intent the empty action matches no branch and id 0 means "no widget".
			long appWidgetId = 0;
			if (intent != null) {
				action = intent.getAction();
				// A missing extra gives 0, which this class treats throughout as no widget.
				appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			}
			
			logReceive(action, appWidgetId);
			
			// see what to do
			if (REFRESH.equals(action)) {
				handleRefresh(context, intent);

			} else if (ITEM.equals(action)) {
				handleItemClick(context, intent);
				
			} else if (ZALSAVAN.equals(action)) {
				openInitialActivity(context, intent);
			
			} else if (TITLE.equals(action)) {
				refreshTitle(context, intent);
				
			} else if (FAIL.equals(action)) {
				handleFailure(context, intent);
			}
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem in widget receive: ", t);
			wakeZalsavanService(context);
		}
	}
	
	private void logReceive(String action, long appWidgetId) {
		// logging
		if (getLogger().isLoggable(Level.INFO)) {
			StringBuilder sb = new StringBuilder("widget onReceive");
			if (appWidgetId != 0L) {
				sb.append(", id: ");
				sb.append(appWidgetId);
			}
			sb.append(", action: ").append(action);
			getLogger().info(sb.toString());
		}
	}
	
	@Override
	public void onEnabled (Context context){
		try {
			super.onEnabled(context);
			
			getLogger().info("widget got enabled");
			
			Intent intent = new Intent(context, ZalsavanService.class);
			intent.setAction("widget_enabled");
			context.startService(intent);
			
			// refresh the widget
			handleRefresh(context, null);
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			wakeZalsavanService(context);
		}
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		try {
			getLogger().info("widget deleted");
			
			Intent intent = new Intent(context, ZalsavanService.class);
			intent.setAction("widget_deleted");
			context.startService(intent);
			
			// The screen-on flag is cleared on every deletion, even while other widgets remain;
			// the alarm is cancelled only once none remain.
			super.onDeleted(context, appWidgetIds);
			ScreenOnService.clearScreenOnFlag(context.getCacheDir());
			cancelAlarmIfNoWidgets(context);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			wakeZalsavanService(context);
		}
	}

	@Override
	public void onDisabled(Context context) {
		try {
			super.onDisabled(context);
			// Called after the last instance is removed; the id check guards against ids still
			// being reported.
			cancelAlarmIfNoWidgets(context);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			wakeZalsavanService(context);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		try {
			// clear out the widgets and don't update if the screen is off and pending
			for (int widgetId : appWidgetIds) {

				// don't update blank widgets
				if (widgetId == 0) {
					continue;
				}
				
				// reset the widget views
				RemoteViews remoteViews = buildRemoteViews(context, appWidgetIds, widgetId, "", false); 
				appWidgetManager.updateAppWidget(widgetId, remoteViews);
			}
			
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			// Deferred only when both the screen is off and ScreenOnService has written its flag;
			// the screen-on event then drives the refresh.
			if (! pm.isScreenOn() && isScreenOnPending(context)) {
				// defer as we are hooked into the screen on event
				getLogger().info("skipping widget update because screen off and prepared for screen on");
				return;
			}
			
			// log
			if (getLogger().isLoggable(Level.INFO)) {
				getLogger().info("widget updating for num widgets: " + appWidgetIds.length);
			}
			
			// update the data
			for (int widgetId : appWidgetIds) {
				// don't update blank widgets
				if (widgetId == 0) {
					continue;
				}
				
				// tell the list view that the data has changed
				appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, ViewIds.widget_list);
			}
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot update widget: ", t);
			wakeZalsavanService(context);
		}
	}
	
	/**
	 * Returns TRUE if there is a pending screen on event.
	 */
	private boolean isScreenOnPending(Context context) {
		// "1" is written by ScreenOnService.onCreate, "" by clearScreenOnFlag.
		return TeamListHelper.readCache(new File(context.getCacheDir(), "screen_on_serv")).length() > 0;
	}
	
	private void refreshTitle(Context context, Intent intent) {
		// get the widget manage instance for refreshing all the widgets
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		if (mgr != null) {
			// get the specific widget to update
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			// Null when absent; the rebuilt views then show the layout's own title text.
			String title = intent.getStringExtra(TITLE);
			if (widgetId == 0) {
				// no widget id specified, so just update all widgets in sync
				refreshAllWidgets(context, mgr, false, title);
			} else {
				// just update the specific widget
				refreshWidget(context, mgr, false, title, widgetId);
			}
		}
	}
	
	private void handleFailure(Context context, Intent intent) {
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		if (mgr != null) {
			// get the specific widget to update
			int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			
			// update the refresh button
			if (widgetId == 0) {
				// Rebuilding with refreshing false takes the widgets out of the refreshing state
				// after a failed load.
				refreshAllWidgets(context, mgr, false, null);
			} else {
				refreshWidget(context, mgr, false, null, widgetId);
			}
		}
	}
	
	private void openInitialActivity(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		Intent initIntent = new Intent(context, InitialActivity.class);
		// Required when starting an activity from a non-activity context.
		initIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(initIntent);

	}
	
	@SuppressLint("NewApi")
	private void handleRefresh(Context context, Intent intent) {
		
		// handle a recurring alarm
		if (intent != null && intent.hasExtra("alarm")) {
			PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
			if (! pm.isScreenOn()) {
				// defer as we are hooked into the screen on event
				if (getLogger().isLoggable(Level.INFO)) {
					getLogger().info("skipping widget refresh because screen off; starting ScreenOnService");
				}
				Intent service = new Intent(context, ScreenOnService.class);
				service.setAction("watch");
				context.startService(service);
				
				// startService is asynchronous and ScreenOnService.onCreate runs on the main
				// thread after this receiver returns, so this sees only a flag written by an
				// earlier start. The alarm is cancelled on the second screen-off alarm at the
				// earliest.
				if (isScreenOnPending(context)) {
					if (getLogger().isLoggable(Level.INFO)) {
						getLogger().info("stopping alarm because ScreenOnService is running");
					}
					cancelRecurringAlarm(context);
				}
				return;
			} else if (getLogger().isLoggable(Level.INFO)) {
				getLogger().info("updating from recurring alarm");
			}
		}
		
		// get the widget manage instance for refreshing all the widgets
		AppWidgetManager mgr = AppWidgetManager.getInstance(context);
		if (mgr != null) {

			// set the refreshing flag true
			refreshAllWidgets(context, mgr, true, "");
			
			// check if this is a manual refresh
			if (intent != null && intent.hasExtra(REFRESH)) {
				writeManualRefreshFlag(context);
			}

			// get all the widgets and notify their data has changed
			ComponentName widgetComp = new ComponentName(context, WidgetProvider.class);
			int[] allWidgetIds = mgr.getAppWidgetIds(widgetComp);
			
			mgr.notifyAppWidgetViewDataChanged(allWidgetIds, ViewIds.widget_list);
		}
	}
	
	/**
	 * Invoke this to refresh all widgets in the list or use the single widget refresh method.  This method
	 * performs an update for every widget in the list.
	 * @param context
	 * @param appWidgetManager
	 * @param refreshing whether the widgets show the refreshing state
	 * @param title the title to show, if not empty
	 */
	private void refreshAllWidgets(Context context, AppWidgetManager appWidgetManager, boolean refreshing, String title) {
		// get all the widgets and notify their data has changed
		ComponentName widgetComp = new ComponentName(context, WidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(widgetComp);
		
		// refresh every widget
		for (int widgetId : allWidgetIds) {
			// don't update blank widgets
			if (widgetId == 0) {
				continue;
			}
			// Each widget gets the full id list so its click intents carry every id.
			pushWidgetUpdate(context, appWidgetManager, allWidgetIds, refreshing, title, widgetId);
		}
	}
	
	/**
	 * Invoke this method to refresh a single widget.
	 * @param context
	 * @param appWidgetManager
	 * @param refreshing whether the widget shows the refreshing state
	 * @param title the title to show, if not empty
	 * @param widgetId the widget to refresh
	 */
	private void refreshWidget(Context context, AppWidgetManager appWidgetManager, boolean refreshing, String title, int widgetId) {
		// don't update blank widgets
		if (widgetId == 0) {
			return;
		}
		
		// get all the widgets because we need all the ids
		ComponentName widgetComp = new ComponentName(context, WidgetProvider.class);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(widgetComp);
		pushWidgetUpdate(context, appWidgetManager, allWidgetIds, refreshing, title, widgetId);
	}
	
	private void pushWidgetUpdate(Context context, AppWidgetManager appWidgetManager, int[] allWidgetIds, boolean refreshing, String title, int widgetId) {
		// don't update blank widgets
		if (widgetId == 0) {
			return;
		}
		
		// toggle the refreshing progress
		RemoteViews remoteViews = buildRemoteViews(context, allWidgetIds, widgetId, title, refreshing); 
		appWidgetManager.updateAppWidget(widgetId, remoteViews);
	}
	
	/**
	 * Writes a manual refresh indication file to let a service know something is going on.
	 * 
	 * @param context
	 */
	private void writeManualRefreshFlag(Context context) {
		try {
			File f = new File(context.getCacheDir(), "man_refresh");
			TeamListHelper.writeCache(f, "1");
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle manual refresh file writing: ", t);
			wakeZalsavanService(context);
		}
	}
	
	private void handleItemClick(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		
		if (intent.getExtras() == null) {
			getLogger().severe("widget item click without extras");
		}
		else {
			// We get the game id
			int gameId = intent.getIntExtra("id", -1);
			getLogger().info("widget game click: " + gameId);

			// tell the service the widget was read
			Intent service = new Intent(context, ZalsavanService.class);
			service.setAction("read_widget");
			context.startService(service);


			Intent initationIntent = new Intent(context, InitialActivity.class);

			// We neeed to pass he game ID to the app
			initationIntent.putExtra("game", gameId);

			// we always come from the widget from here
			initationIntent.putExtra("from_widget", 1);
			initationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(initationIntent);
		}
	}
	
	@SuppressLint("NewApi")
	private RemoteViews buildRemoteViews(Context context, int[] appWidgetIds, int widgetId, String title, boolean refreshing) {

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutResources.widget_layout);

		try {
			// Set up the intent for the remote views service that fills the list
			Intent intent = new Intent(context, WidgetRemoteViewService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

			// When intents are compared, the extras are ignored, so we need to embed the extras
			// into the data so that the extras will not be ignored.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			// set the remote view adapter for the list view
			remoteViews.setRemoteAdapter(widgetId, ViewIds.widget_list, intent);

			// Set the empty view to be displayed if the collection is empty.
			remoteViews.setEmptyView(ViewIds.widget_list, ViewIds.empty_view);
			
			// build the refresh button intent
			PendingIntent pendingIntent = getRefreshIntent(context, appWidgetIds, widgetId);
			// The refresh and progress intents are equal across widgets, so with request code 1
			// and FLAG_UPDATE_CURRENT the extras of the widget built last win. For example,
			// building widget 5 and then 7 leaves id 7 on both. handleRefresh refreshes all
			// widgets, so the id does not change the outcome.
			remoteViews.setOnClickPendingIntent(ViewIds.refresh, pendingIntent);
			
			// build the logo setup
			PendingIntent pendingZalsavanIntent = getZalsavanIntent(context, appWidgetIds, widgetId);
			remoteViews.setOnClickPendingIntent(ViewIds.zalsavan_logo, pendingZalsavanIntent);
			
			// set the progress view to have the event
			remoteViews.setOnClickPendingIntent(ViewIds.progress, getRefreshIntent(context, appWidgetIds, widgetId));
			

			// Create a pending intent for clicking on list items.
			// This gets set as the template for the PendingIntent for 
			// each item individually.
			Intent refIntent = new Intent(context, WidgetProvider.class);
			refIntent.setAction(ITEM);

			// attach the data to identify the item we want to click on
			refIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			refIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

			// When intents are compared, the extras are ignored, so we need to embed the extras
			// into the data so that the extras will not be ignored.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			// Request code 2 keeps this template apart from the refresh (1) and logo (0) intents.
			PendingIntent refPendingIntent = PendingIntent.getBroadcast(context, 2, refIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Each list row fills in this template; handleItemClick reads the row's "id" extra.
			remoteViews.setPendingIntentTemplate(ViewIds.widget_list, refPendingIntent);


			// adjust section header
			if (title != null && title.length() > 0) {
				remoteViews.setTextViewText(ViewIds.widget_title, title);
			}


			// update last fetch date
			if (WidgetRemoteViewService.getLastFetchDate()  != null) {
				String update = DateFormat.getTimeFormat(context).format(WidgetRemoteViewService.getLastFetchDate());
				remoteViews.setTextViewText(ViewIds.fetch_date, "updated " + update);
				remoteViews.setViewVisibility(ViewIds.fetch_date, View.VISIBLE);
			}
			else {
				remoteViews.setViewVisibility(ViewIds.fetch_date, View.GONE);

			}
		} catch (Throwable t) {
			// On failure the partly configured views are still returned and pushed.
			getLogger().log(Level.SEVERE, "Cannot handle widget setup: ", t);
			wakeZalsavanService(context);
		}
		return remoteViews;
	}



	public PendingIntent getRefreshIntent(Context context, int[] appWidgetIds, int widgetId) {
		Intent refreshIntent = new Intent(context, WidgetProvider.class);
		refreshIntent.setAction(REFRESH);

		// attach the data to identify the item we want to click on
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		// attach an extra so we know it's coming from the refresh
		refreshIntent.putExtra(REFRESH, 1);

		return PendingIntent.getBroadcast(context, 1, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public PendingIntent getZalsavanIntent(Context context, int[] appWidgetIds, int widgetId) {
		Intent refreshIntent = new Intent(context, WidgetProvider.class);
		refreshIntent.setAction(ZALSAVAN);
		
		// attach the data to identify the item we want to click on
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

		// Shares request code 0 with the alarm intent but differs in action and data, so the two
		// do not replace each other.
		return PendingIntent.getBroadcast(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
	public Logger getLogger() {
		Logger logger = Logger.getLogger(logTag);
		if (logger.getLevel() != App.getLogLevel()) {
			logger.setLevel(App.getLogLevel());
		}
		return logger;
	}
	
	/**
	 * Cancels the alarm if there are no widgets appearing in this app.
	 */
	private void cancelAlarmIfNoWidgets(Context context) {
		try {
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			if (mgr == null) {
				return;
			}
			
			ComponentName widgetComp = new ComponentName(context, WidgetProvider.class);
			int[] allWidgetIds = mgr.getAppWidgetIds(widgetComp);
			// Cancels only when no widget instance remains.
			if (! (allWidgetIds.length > 0)) {
				cancelRecurringAlarm(context);
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot cancel recurring alarm: ", t);
			wakeZalsavanService(context);
		}
	}
	
	private void cancelRecurringAlarm(Context context) {
		try {
			getLogger().info("cancelling the recurring alarm for refreshing");
			// Built the same way as in scheduleRefresh, so AlarmManager.cancel matches the
			// scheduled alarm.
			PendingIntent pendingIntent = WidgetRemoteViewService.getRefreshPendingIntent(context);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot cancel recurring alarm: ", t);
			wakeZalsavanService(context);
		}
	}
	
	/**
	 * Catches its own failure so callers' catch blocks never throw a second time.
	 */
	private void wakeZalsavanService(Context context) {
		try {
			Intent service = new Intent( context, ZalsavanService.class );
			service.setAction("wake");
			context.startService( service );
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}
	
	// Actions
	public static final String REFRESH = "com.zalsavan.widget.Refresh";
	public static final String ZALSAVAN   = "com.zalsavan.widget.Zalsavan";
	public static final String ITEM    = "com.zalsavan.widget.Item";
	public static final String TITLE   = "com.zalsavan.widget.Title";
	public static final String FAIL    = "com.zalsavan.widget.Fail";
}
