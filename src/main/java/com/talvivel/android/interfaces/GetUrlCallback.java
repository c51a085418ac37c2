/*
 * Callback interface that hands one string result to its implementer.
 */
package com.talvivel.android.interfaces;

public interface GetUrlCallback {
	public void handleUrl(String message);
}
