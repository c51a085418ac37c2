package com.talvivel.android.helpers;

import android.content.pm.PackageManager;

import com.talvivel.android.TalvivelService;

/**
 * Facts about the device and the clock.
 */
public class SystemInfo {

	private static SystemInfo _instance = new SystemInfo();
	public static SystemInfo getInstance() {
		return _instance;
	}
	private SystemInfo() { }

	/**
	 * @return whether the device has telephony, so SMS invites can be sent
	 */
	public boolean canSendSMS() {
		return TalvivelService.getInstance().getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	/**
	 * @return the current time in seconds since the epoch
	 */
	public long getCurrentTimeLong() {
		return System.currentTimeMillis() / 1000L;
	}
}
