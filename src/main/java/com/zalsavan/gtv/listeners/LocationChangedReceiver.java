package com.zalsavan.gtv.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

/**
 * Registered by ZalsavanService for "loc_set", which Locations sends when the current TV location
 * changes provider. The cached games' TV schedules belong to the old provider, so the service is
 * asked to clear them.
 */
public class LocationChangedReceiver extends BroadcastReceiver {

	final ZalsavanService service;

	public LocationChangedReceiver(ZalsavanService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			service.getLogger().info("location changed; clearing tv schedules");
			Intent clear = new Intent(service, ZalsavanService.class);
			clear.setAction("CLEAR_TV_SCHEDULES");
			service.startService(clear);
		} catch (Throwable t) {
			service.getLogger().log(Level.SEVERE, "cannot handle location change: ", t);
		}
	}
}
