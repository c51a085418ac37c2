package com.zalsavan.gtv.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.ZalsavanService;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import unnamed.DrawableIds;
import unnamed.LoggingBase;
import unnamed.ScreenOnReceiver;
import unnamed.TeamListHelper;

/**
 * This service registers a receiver for screen-on events and wakes the
 * ZalsavanService when something goes wrong.
 */
public class ScreenOnService extends Service {
	
	/**
	 * One logger name shared by every instance of this service.
	 */
	private static String logTag = ScreenOnService.class.getSimpleName() + ":zalsavan";
	
	/**
	 * Null if registration failed; onDestroy checks for null before unregistering.
	 */
	private ScreenOnReceiver screenOnReceiver;
	
	/**
	 * Wakes the ZalsavanService through the given service.
	 * @param service the running screen-on service
	 */
	public static void triggerWake(ScreenOnService service) {
		// The service must be non-null; the wake intent is built from its context.
		service.wakeZalsavan();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only driven through startService.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			getLogger().info("creating ScreenOnService");
			
			// listen for screen on
			try {
				// ACTION_SCREEN_ON is delivered only to receivers registered in code, not ones
				// declared in the manifest, so this service must stay alive for the receiver to
				// work.
				IntentFilter intentFilter = new IntentFilter( Intent.ACTION_SCREEN_ON );
				screenOnReceiver = new ScreenOnReceiver(this, null);
				this.registerReceiver(screenOnReceiver, intentFilter );
				getLogger().info("widget registered screen-on receiver");
			} catch (Throwable t) {
				screenOnReceiver = null;
				App app = (App)getApplication();
				// The failure is logged as severe only when the App is available and does not
				// report isRooted.
				if (app != null && ! app.isRooted()) {
					getLogger().log(Level.SEVERE, "Cannot create screen-on listener: ", t);
				}
				
				// listener failed, start the ZalsavanService
				wakeZalsavan();
				// Returning here skips the notification and the screen_on_serv flag, so
				// WidgetProvider never sees a pending screen-on from this attempt.
				ScreenOnService.this.stopSelf();
				return;
			}
			
			// create an intent to give the user a way to kill this service
			Intent kill = new Intent(this, getClass());
			// onStartCommand matches this "kill" action when the notification is tapped.
			kill.setAction("kill");
			kill.putExtra("from_notification", 1);
			PendingIntent pdt = PendingIntent.getService(this, 0, kill, 0);
			
			// show a foreground notification the user can kill this service from
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				mBuilder
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setSmallIcon(DrawableIds.notification_icon_screen_on)
				.setContentIntent(pdt)
				.setSound(null)
				.setLights(0, 0, 0)
				.setVibrate(new long[] {})
				.setContentTitle("Acme Widget Updater");
				// Notification id 88 stays the same, so repeated creates replace the same
				// notification.
				this.startForeground(88, mBuilder.build());
			}
			
			// set the screen_on flag
			TeamListHelper.writeCache(new File(getCacheDir(), "screen_on_serv"), "1");

		} catch (Throwable t) {
			// Unlike the inner failure, this path does not stop the service.
			getLogger().log(Level.SEVERE, "Cannot register for screen on: ", t);
			wakeZalsavan();
		}
	}
	
	/**
	 * Fallback for every failure here: asks ZalsavanService to take over with a "wake" action.
	 */
	private void wakeZalsavan() {
		Intent service = new Intent( this, ZalsavanService.class );
		service.setAction("wake");
		this.startService( service );
	}
	
	@Override
	public void onDestroy() {
		try {
			if (screenOnReceiver != null) {
				// Unregistering before super.onDestroy keeps the receiver from outliving the
				// service.
				this.unregisterReceiver(screenOnReceiver);
				getLogger().info("widget unregistered screen-on receiver");
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot unregister for screen on: ", t);
			wakeZalsavan();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null) {
				String action = intent.getAction();
				// Only "kill" is handled; the "watch" start sent by WidgetProvider does its work
				// in onCreate and needs nothing here.
				if ("kill".equals(action)) {
					
					// warn in the log and kill the service
					getLogger().warning("screenOnService got kill from user manipulating notification");
					
					// tell the ZalsavanService the notification was killed and stop this service
					Intent killTheNotification = new Intent(this, ZalsavanService.class);
					killTheNotification.setAction("widget_notif_killed");
					this.startService(killTheNotification);
					// stopSelf leads to onDestroy, which unregisters the screen-on receiver.
					this.stopSelf();
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "widget cannot handle start in ScreenOn: ", t);
			wakeZalsavan();
		}
	    // If the process is killed, the system does not recreate the service until the next
	    // startService; the screen_on_serv flag keeps its last value meanwhile.
	    return START_NOT_STICKY;
	}
	
	/**
	 * Clear out the "screen_on_serv" flag file.
	 * @param cacheDir the directory holding the flag file
	 */
	public static void clearScreenOnFlag(File cacheDir) {
		try {
			File screenOnFile = new File(cacheDir, "screen_on_serv");
			// Writes an empty file rather than deleting it; isScreenOnPending treats any length 0
			// content as "not pending".
			TeamListHelper.writeCache(screenOnFile, "");
		} catch (Throwable t) {
			LoggingBase.getStaticLogger(ScreenOnService.class).log(Level.SEVERE, "Cannot handle: ", t);
		}
	}
	
	public Logger getLogger() {
		Logger logger = Logger.getLogger(logTag);
		// Re-synced on every call so a changed App log level applies without recreating the
		// logger.
		if (logger.getLevel() != App.getLogLevel()) {
			logger.setLevel(App.getLogLevel());
		}
		return logger;
	}
}
