/*
 * A one-button alert dialog whose confirm button calls back into the host activity, passing this
 * fragment.
 */
package com.talvivel.android.invites;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.talvivel.android.R;

/**
 * Tells the user that the email invites could not be sent; confirming goes on without them.
 * The host activity must implement EmailFailedDialogListener.
 */
public class EmailFailedDialogFragment extends DialogFragment {

	public interface EmailFailedDialogListener {
		public void onEmailFailedDialogPositiveClick(DialogFragment dialog);
	}

	private EmailFailedDialogListener _listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast fails with ClassCastException at attach time when the activity does not
		// implement EmailFailedDialogListener.
		_listener = (EmailFailedDialogListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(R.string.talvivel_email_failed)
				.setPositiveButton(R.string.talvivel_continue, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The listener is the one cast in onAttach, so a click reaches whichever
						// activity the fragment was last attached to.
						_listener.onEmailFailedDialogPositiveClick(EmailFailedDialogFragment.this);
					}
				})
				.create();
	}
}
