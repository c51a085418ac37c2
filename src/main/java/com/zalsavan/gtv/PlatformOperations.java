package com.zalsavan.gtv;

import com.zalsavan.gtv.activity.AbstractActivity;

/**
 * Per-flavour platform setup, chosen by package name (com.zalsavan.mob, .gtv, .amzn). This build
 * has nothing to set up for any of them, so the operations do nothing.
 */
public class PlatformOperations {

	/**
	 * One instance serves every package of this build. ZalsavanService skips the setup when this
	 * returns null.
	 */
	public static PlatformOperations getPlatformOperationsInstance(String packageName) {
		return new PlatformOperations();
	}

	/**
	 * Runs once on the UI thread of the first bound activity.
	 */
	public void initialActivityOnCreate(AbstractActivity activity, boolean webDbOk) {
	}
}
