/*
 * Sends emails through the API on a background thread and reports the Boolean outcome to an
 * optional callback on the UI thread. Sender and recipients are captured when the task is built,
 * so the background call reads no outside state.
 */
package com.talvivel.android.async;

import android.os.AsyncTask;

import com.talvivel.android.helpers.Api;
import com.talvivel.android.interfaces.SendEmailsCallback;

public class SendEmailsTask extends AsyncTask<Void, Void, Boolean> {

	final private String _fromEmail;
	final private String _fromName;
	/**
	 * The element type of the recipients is left to Api.sendEmails, which receives the array
	 * unchanged.
	 */
	final private Object[] _toEmails;
	final private SendEmailsCallback _callback;
	
	public SendEmailsTask(String fromEmail, String fromName, Object[] toEmails, SendEmailsCallback callback) {
		_fromEmail = fromEmail;
		_fromName = fromName;
		_toEmails = toEmails;
		_callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		return Api.getInstance().sendEmails(_fromEmail, _fromName, _toEmails);
	}
	
	protected void onPostExecute(Boolean success) {
		if (_callback != null) {
			// The result stays boxed, so a null from the API reaches the callback as null rather
			// than false.
			_callback.sendEmailStatus(success);
		}
	}

}
