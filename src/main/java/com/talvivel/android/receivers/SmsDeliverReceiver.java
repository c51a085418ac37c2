/*
 * Turns the result code of each "SMS_DELIVERED" broadcast into a Talvivel event name and queues it
 * without forcing a flush.
 */
package com.talvivel.android.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvivel.android.Constants;
import com.talvivel.android.TalvivelService;

/**
 * Tracks the delivery report of each SMS part ("SMS_DELIVERED" broadcast).
 */
public class SmsDeliverReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String eventName;
		switch (getResultCode()) {
			case Activity.RESULT_OK:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_DELIVER_RESULT_OK;
				break;
			case Activity.RESULT_CANCELED:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_DELIVER_RESULT_CANCELED;
				break;
			// Any code other than RESULT_OK or RESULT_CANCELED is recorded as an unknown error, so
			// every broadcast still produces one event.
			default:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_DELIVER_RESULT_UNKNOWN_ERROR;
		}
		TalvivelService.getInstance().trackEvent(eventName, null, null, false);
	}
}
