/*
 * Turns the result code of each "SMS_SENT" broadcast, one per sent part, into a Talvivel event
 * name. It queues the event without forcing a flush, so these events wait for the auto-flush size
 * or a later flushing event.
 */
package com.talvivel.android.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.talvivel.android.Constants;
import com.talvivel.android.TalvivelService;

/**
 * Tracks the outcome of each sent SMS part ("SMS_SENT" broadcast).
 */
public class SmsSentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String eventName;
		switch (getResultCode()) {
			case Activity.RESULT_OK:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_OK;
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_ERROR_GENERIC_FAILURE;
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_ERROR_NULL_PDU;
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_ERROR_NO_SERVICE;
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_ERROR_RADIO_OFF;
				break;
			// Codes outside OK and the four SmsManager errors listed, including SmsManager's other
			// error codes, fall into the unknown-error event.
			default:
				eventName = Constants.TALVIVEL_EVENT_NAME_SMS_SENT_RESULT_UNKNOWN_ERROR;
		}
		TalvivelService.getInstance().trackEvent(eventName, null, null, false);
	}
}
