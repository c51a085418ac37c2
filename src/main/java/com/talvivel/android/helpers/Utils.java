/*
 * Static helpers: a check for Honeycomb or a later API level, and a close that skips null and
 * swallows IOException.
 */
package com.talvivel.android.helpers;

import android.os.Build;

import java.io.Closeable;
import java.io.IOException;

public class Utils {

	private Utils() { }

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}
