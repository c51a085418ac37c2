package com.talvivel.android.helpers;

import android.os.Build;

public class Utils {

	private Utils() { }

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
