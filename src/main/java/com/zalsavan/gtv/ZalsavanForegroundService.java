package com.zalsavan.gtv;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;

import java.util.logging.Level;

/**
 * The service as started with startForegroundService (push alerts and push registration). On API
 * 26 and later it must call startForeground soon after the start, so it shows a notification on
 * the "default" channel first; the handlers leave the foreground state when their work is done.
 */
public class ZalsavanForegroundService extends ZalsavanService {

	private static final int FOREGROUND_NOTIFICATION_ID = 77;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= 26) {
			try {
				getDefaultChannel();
				Notification notification = new Notification.Builder(this, "default")
					.setSmallIcon(getAppInstance().getNotificationIcon())
					.setContentTitle("Gamepulse")
					.build();
				startForeground(FOREGROUND_NOTIFICATION_ID, notification);
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "cannot start foreground: ", t);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
