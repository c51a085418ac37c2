/*
 * Entry screen that logs an app-open analytics event, warns when the installed package does not
 * suit the device type, then chooses where to go. A 5-second timer and onContentReady race for
 * startupTimer. Whichever takes it first, under the lock, acts, and the other finds null. If the
 * timer wins the splash starts. If content is ready first, the intent goes to a game, a user
 * profile, the last or default activity, or the splash, and then this screen finishes.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

public class InitialActivity extends AbstractNoActionBarActivity {

	/**
	 * Taken (read, then set to null) under a lock on this activity, so only one of the timer task
	 * and onContentReady acts on it.
	 */
	private Timer startupTimer = new Timer("startup");
	private boolean firstStart = true;
	/**
	 * Lets super.finish run at most once, since both the timer path and onContentReady call
	 * finish.
	 */
	private boolean finishing;
	/**
	 * Guarded by the synchronized rebindService, so the splash starts at most once.
	 */
	private boolean splashShown;
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		try {
			AppsFlyerLib.b(getApp().getAppsFlyerKey());
			AppsFlyerLib.a(getApplicationContext());
			HashMap<String, Object> map = new HashMap<String, Object>();
			AppsFlyerLib.a(getApplicationContext(), "app_opened", map);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem with AppsFlyer event: ", t);
		}
		if (getApp().isGoogleTv()) {
			// On a TV, the mobile package warns; on other devices, the TV package warns unless the
			// device is a TV, and the third package always warns.
			if ("com.zalsavan.mob".equals(getApp().getPackageName())) {
				showMessage("Wrong App!", "This app is for mobile. Please uninstall and use 'Zalsavan for Google TV' app instead!");
			}
		}
		else if ("com.zalsavan.gtv".equals(getApp().getPackageName())) {
			if (!getApp().isTvDevice()) {
				showMessage("Wrong App!", "This app is for Google TV. Please uninstall and use the regular Zalsavan app (for mobile) instead!");
			}
		} else if ("com.zalsavan.amzn".equals(getApp().getPackageName())) {
			showMessage("Wrong App!", "This app is for an Amazon device. Please uninstall and use Zalsavan app (for mobile) instead!");
		}

		// The splash is the fallback when the service has not connected in time; onContentReady
		// cancels this timer and routes the launch itself.
		startupTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Timer timer;
				synchronized (InitialActivity.this) {
					timer = startupTimer;
					startupTimer = null;
				}
				if (timer == null) {
					return;
				}
				timer.cancel();
				isToastCooldownOver();
			}
		}, 5000L);
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (firstStart) {
			firstStart = false;
		} else {
			getLogger().warning("unexpected: reached initialActivity onStart TWICE!");
		}
	}
	
	@Override
	public void onContentReady() {
		try {
			Timer timer;
			synchronized (this) {
				timer = startupTimer;
				startupTimer = null;
			}
			// Null means the timer task already took the timer and went down the splash path, so
			// this call just closes the screen.
			if (timer==null) {
				finish();
				return;
			}
			timer.cancel();
			// Routes are tried in order: game extra, then sender extra, then last activity or
			// splash. An empty branch means that helper has already launched its target.
			if (handleGameLaunch()) {
			} else if (waitForService()) {
			} else {
				if (getService().isReady()) {
					Class<? extends AbstractActivity> activity = getLastActivity();
					getLogger().info("launching directly to last activity: " + activity.getSimpleName());
					launchRecentTask(activity);
				} else {
					getLogger().info("splashing after no data");
					rebindService();
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		finish();
		
	}
	
	
	
	private Class<? extends AbstractActivity> getLastActivity() {
		// The lastActivity extra is cast unchecked; a missing intent, extras or key yields the
		// app's default activity.
		Class<? extends AbstractActivity> activity =
			getIntent() != null && getIntent().getExtras() != null ?
						(Class<? extends AbstractActivity>)
						getIntent().getExtras().get("lastActivity") : null;
		return activity == null ? getApp().getDefaultActivity() : activity;
	}
	
	/**
	 * Handles incoming requests to open a game.
	 */
	private boolean handleGameLaunch() {
		Intent in = getIntent();
		if (in != null) {
			// -1 marks a missing game extra, so a game id of -1 cannot be launched this way.
			int gameId = in.getIntExtra("game", -1);
			if (gameId != -1) {
				getLogger().info("handling game launch: " + gameId);
				launchNotificationGame(in);
				return true;
			}
			
		}
		return false;
	}

	private boolean waitForService() {
		try {
			Intent in = getIntent();
			if (in != null) {
				Bundle bundle = in.getExtras();
				if (bundle != null) {
					String sender = bundle.getString("sender");
					// sender must be numeric; a non-numeric value throws NumberFormatException,
					// which is logged and treated as no sender.
					if (sender != null && sender.length() > 0) {
						getLogger().info("launching profile activity via Initial");
						launchUserProfile(Integer.parseInt(sender));
						return true;
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return false;
	}
	
	
	@Override
	public void onDestroy() {
		try {
			// Cancels the timer if onContentReady never took it, so the 5-second task cannot fire
			// after destroy.
			if (startupTimer!=null) {
				startupTimer.cancel();
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		super.onDestroy();
	}




	
	
	/**
	 * Runs on the timer thread: it starts the splash, then closes this screen.
	 */
	private void isToastCooldownOver() {
		try {
			getLogger().info("splash from 'splash and finish'");
			rebindService();
			finish();
		} catch(Throwable t) {
			getLogger().log(Level.SEVERE, "problem splashing: ", t);
		}
	}

	private synchronized void rebindService() {
		try {
			// guard against starting the splash screen twice
			if (!splashShown) {
				splashShown = true;
				startActivity(createSplashIntent());
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem splashing: ", t);
		}
	}
	@Override
	public synchronized void finish() {
		if (!finishing) {
			finishing = true;
			super.finish();
		}
	}
}
