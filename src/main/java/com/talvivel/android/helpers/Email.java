/*
 * Keeps the sender's name and email in a process-wide singleton and starts a SendEmailsTask that
 * uses them for each batch of recipients. setSenderNameAndEmail should come first; otherwise both
 * sender values go out as null.
 */
package com.talvivel.android.helpers;

import com.talvivel.android.async.SendEmailsTask;
import com.talvivel.android.interfaces.SendEmailsCallback;

public class Email {

	private static Email _instance = new Email();
	public static Email getInstance() {
		return _instance;
	}
	private Email() { }
	
	private String _name = null;
	private String _email = null;
	
	public void setSenderNameAndEmail(String senderName, String senderEmail) {
		_name = senderName;
		_email = senderEmail;
	}
	
	/**
	 * Builds a new task each time, because an AsyncTask runs only once, and returns at once. The
	 * outcome arrives later through the callback.
	 */
	public void sendEmails(Object[] toEmails, SendEmailsCallback callback) {
		SendEmailsTask task = new SendEmailsTask(_email, _name, toEmails, callback);
		task.execute();
	}
}
