/*
 * Sends one text to each given number through the default SmsManager, splitting long bodies into
 * parts. It needs TalvivelService to be set up first, since it uses that service's context. It
 * reports an over-limit list, each malformed number and each send exception as Talvivel events.
 */
package com.talvivel.android.helpers;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;

import com.talvivel.android.Constants;
import com.talvivel.android.Constants.LOG_LEVEL;
import com.talvivel.android.TalvivelService;

import java.util.ArrayList;

/**
 * Sends SMS invites. Each part reports back through the "SMS_SENT" and "SMS_DELIVERED"
 * broadcasts (SmsSentReceiver, SmsDeliverReceiver).
 */
public class Sms {

	private Sms() { }

	/**
	 * Sends the body to every number; more than TALVIVEL_SMS_SEND_LIMIT numbers sends none.
	 */
	public static void sendSms(Object[] phoneNumbers, String body) {
		TalvivelService service = TalvivelService.getInstance();
		// The limit is checked on the raw count before any validation, so malformed numbers count
		// toward it. Over the limit, nothing is sent and one event carries the count.
		if (phoneNumbers.length > Constants.TALVIVEL_SMS_SEND_LIMIT) {
			TalvivelService.log(LOG_LEVEL.WARN, "Sms - " + phoneNumbers.length + " numbers is over the limit of " + Constants.TALVIVEL_SMS_SEND_LIMIT);
			service.trackEvent(Constants.TALVIVEL_EVENT_NAME_SMS_OVER_LIMIT, Integer.toString(phoneNumbers.length), null, false);
			return;
		}

		Context context = service.getContext();
		SmsManager smsManager = SmsManager.getDefault();
		for (Object number : phoneNumbers) {
			String phoneNumber = number.toString();
			// A malformed number is tracked with itself as the value and skipped; the loop goes on
			// with the remaining numbers.
			if (!PhoneNumberUtils.isWellFormedSmsAddress(phoneNumber)) {
				TalvivelService.log(LOG_LEVEL.WARN, "Sms - invalid number " + phoneNumber);
				service.trackEvent(Constants.TALVIVEL_EVENT_NAME_SMS_INVALID_NUMBER, phoneNumber, null, false);
				continue;
			}
			try {
				ArrayList<String> parts = smsManager.divideMessage(body);
				ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
				ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
				for (int i = 0; i < parts.size(); i++) {
					// Each part gets one sent intent and one delivery intent, so each part raises
					// its own broadcasts. All of them share request code 0 and carry no extras, so
					// the receivers learn only the result code.
					sentIntents.add(PendingIntent.getBroadcast(context, 0, new Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE));
					deliveryIntents.add(PendingIntent.getBroadcast(context, 0, new Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE));
				}
				smsManager.sendMultipartTextMessage(phoneNumber, null, parts, sentIntents, deliveryIntents);
			} catch (Exception e) {
				// A failure for one number is logged and tracked, and the loop moves on to the
				// next number.
				TalvivelService.log(LOG_LEVEL.ERROR, "Sms - sending to " + phoneNumber + " failed: " + e);
				service.trackEvent(Constants.TALVIVEL_EVENT_NAME_SMS_SEND_EXCEPTION, e.toString(), null, false);
			}
		}
	}
}
