package com.zalsavan.gtv.listeners;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks for ZalsavanService.
 */
public class NetworkChangedReceiver {

	/**
	 * True when a wired network is connected.
	 */
	public boolean isEthernetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
		return info != null && info.isConnected();
	}
}
