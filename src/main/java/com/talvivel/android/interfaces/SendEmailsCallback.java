/*
 * Callback interface that reports one success-or-failure flag to its implementer.
 */
package com.talvivel.android.interfaces;

public interface SendEmailsCallback {
	public void sendEmailStatus(boolean message);
}
