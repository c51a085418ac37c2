/*
 * Hosts a contacts list fragment in which the user searches, selects contacts and sends invites by
 * SMS and email. Selection changes come back through onContactSelected, which restyles the send
 * button and shows a count taken from configuration. Sending hands SMS off first without waiting
 * for a result, then sends email with an asynchronous callback. An email failure opens a dialog
 * whose positive choice finishes without a toast, while email success, or having no emails, goes
 * to inviteDone. inviteDone records analytics, returns the selected invitees as the result intent
 * and closes the activity.
 */
package com.talvivel.android.invites;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talvivel.android.R;
import com.talvivel.android.TalvivelAdvanced;
import com.talvivel.android.TalvivelService;
import com.talvivel.android.helpers.Configs;
import com.talvivel.android.helpers.Email;
import com.talvivel.android.helpers.Sms;
import com.talvivel.android.helpers.Utils;
import com.talvivel.android.interfaces.SendEmailsCallback;
import com.talvivel.android.receivers.SmsDeliverReceiver;
import com.talvivel.android.receivers.SmsSentReceiver;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsListActivity extends FragmentActivity implements ContactsListFragment.OnContactsInteractionListener, EmailFailedDialogFragment.EmailFailedDialogListener {

	/**
	 * Becomes true once the search box gets non-empty text. It decides whether the search button
	 * clears the search or opens the keyboard, and it blocks the system search request.
	 */
	boolean _isSearchResultView = false;
	private ProgressDialog _progressDialog;
	private final SmsSentReceiver _smsSentReceiver = new SmsSentReceiver();
	private final SmsDeliverReceiver _smsDeliverReceiver = new SmsDeliverReceiver();

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		if (Utils.hasHoneycomb()) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}

		// Must come before the initializers, which look up views and the list fragment by id in
		// this layout.
		setContentView(R.layout.talvivel_contacts_list);

		initializeSearchTextListener();
		initializeButtonBarStates();
		// Not cancelable, so it stays up until emailDone or the no-email branch dismisses it.
		_progressDialog = new ProgressDialog(this);
		_progressDialog.setMessage(getString(R.string.talvivel_please_wait));
		_progressDialog.setCancelable(false);


		TalvivelAdvanced.trackInviteActivityShown();
	}


	protected void initializeSearchTextListener() {
		EditText searchText = (EditText) findViewById(R.id.talvivel_contacts_list_searchtextbox);
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				ImageView search = (ImageView) findViewById(R.id.talvivel_contacts_list_search);
				// Only switches to the clear icon; emptying the box by typing leaves that icon in
				// place until the search button is pressed.
				if (!s.toString().equals("")) {
					search.setImageResource(R.drawable.talvivel_ic_clear_search_api_holo_light);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				ContactsListFragment listFragment = getContactsListFragment();

				// Empty text becomes null, so deleting every character resets the fragment's query
				// to "".
				String query = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;
				if (query == null) {
					//Clear up the search query.
					listFragment.setSearchQuery("");
				} else {
					_isSearchResultView = true;
					// An unchanged query returns early, so the fragment is not given the same
					// query again.
					if (!(listFragment.getSearchQuery() == null) && listFragment.getSearchQuery().equals(query)) {
						return;
					}
					listFragment.setSearchQuery(s.toString());
				}
			}
		});
	}

	protected void initializeButtonBarStates() {
		onContactSelected(getContactsListFragment().getSelectedCount());
	}

	public void onSearchButtonClicked(View view) {
		ContactsListFragment listFragment = getContactsListFragment();
		EditText searchText = (EditText) findViewById(R.id.talvivel_contacts_list_searchtextbox);
		if (_isSearchResultView) {
			//Close the search pane and show all contacts.
			searchText.setText("");
			ImageButton search = (ImageButton) findViewById(R.id.talvivel_contacts_list_search);
			search.setImageResource(R.drawable.talvivel_ic_search_api_holo_light);
			listFragment.setSearchQuery("");
			_isSearchResultView = false;
		} else {
			//Open the search text field.
			//Give focus to search text view.
			searchText.requestFocus();
			InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void onBackButtonClicked(View view) {
		super.onBackPressed();
	}

	public void onLogoButtonClicked(View view) {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the pair stays balanced and SMS status
		// broadcasts are received only while the activity is resumed.
		registerReceiver(_smsSentReceiver, new IntentFilter("SMS_SENT"));
		registerReceiver(_smsDeliverReceiver, new IntentFilter("SMS_DELIVERED"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(_smsSentReceiver);
		unregisterReceiver(_smsDeliverReceiver);
	}

	@Override
	public void onContactSelected(int i) {
		Button button = (Button) findViewById(R.id.talvivel_contacts_list_invite_button);
		if (i > 0) {
			button.setTextColor(getResources().getColor(R.color.white));
			button.setBackgroundColor(getResources().getColor(R.color.holo_blue));
			// The count is the selection size times a configured multiplier. For example, a
			// multiplier of "10" with 3 selected replaces ${COUNT} with "30". A non-integer
			// multiplier makes parseInt throw.
			button.setText(Configs.getInstance().getConfig("contacts_view.send_button.label_with_count").replace("${COUNT}", Integer.toString(Integer.parseInt(Configs.getInstance().getConfig("contacts_view.send_button.count_multiplier")) * i)));
		} else {
			button.setTextColor(getResources().getColor(R.color.black));
			button.setBackgroundColor(getResources().getColor(R.color.light_gray2));
			button.setText(Configs.getInstance().getConfig("contacts_view.send_button.label"));
		}
	}

	@Override
	public boolean onSearchRequested() {
		boolean pressed = false;

		// While search results are shown, the system search is not started and false is returned.
		if (!_isSearchResultView) {
			pressed = super.onSearchRequested();
		}
		return pressed;
	}

	// Onclick method for Select all button.

	public void onSelectAllClicked(View view) {
		ContactsListFragment listFragment = getContactsListFragment();

		if (listFragment.getTotalCount() == 0) {
			return;
		}

		// Toggles the selection: with 5 of 5 selectable chosen it deselects all, and with 3 of 5
		// chosen it selects all.
		if (listFragment.getSelectedCount() == listFragment.getCurrentSelectableCount()) {
			listFragment.deSelectAllEntries();
		} else {
			listFragment.selectAllEntries();
		}
		onContactSelected(listFragment.getSelectedCount());
		//Send event for analytics.
		TalvivelService.getInstance().trackEvent("user_contacts_list_select_all", null, null, false);
	}


	public void onSendInvitesClicked(View view) {
		ContactsListFragment listFragment = getContactsListFragment();

		// The phone selection map's keys are the numbers that get sent, and its values are the
		// records that go into the analytics metadata.
		Object[] phoneNumbers = listFragment.getSelectedPhones().keySet().toArray();
		if (phoneNumbers.length > 0) {
			_progressDialog.setTitle(R.string.talvivel_sending_sms);
			_progressDialog.show();
			Sms.sendSms(phoneNumbers, Configs.getInstance().getConfig("invite_sms.body"));
			TalvivelService.getInstance().trackInvites(phoneNumbers.length, "sms", false);
			HashMap<String, Object> metadata = new HashMap<String, Object>();
			metadata.put("sms_invitees", listFragment.getSelectedPhones().values());
			TalvivelService.getInstance().trackEvent("user_contacts_list_invite_sms_sent", null, metadata, false);
		}

		// For email the map's values, not its keys, are handed to the sender.
		Object[] emails = listFragment.getSelectedEmails().values().toArray();
		if (emails.length > 0) {
			_progressDialog.setTitle(R.string.talvivel_sending_email);
			_progressDialog.show();
			// Copied into a final local so the anonymous callback can capture it.
			final int numberOfEmailInvitees = emails.length;
			Email.getInstance().sendEmails(emails, new SendEmailsCallback() {
				@Override
				public void sendEmailStatus(boolean message) {
					if (message) {
						TalvivelService.getInstance().trackInvites(numberOfEmailInvitees, "email", false);
						emailDone(true);
					} else {
						emailDone(false);
					}
				}
			});
		} else {
			// With no emails the flow finishes at once with a toast, without waiting for SMS
			// results; this also dismisses the dialog shown for SMS.
			_progressDialog.dismiss();
			inviteDone(true);
		}
	}

	public void emailDone(boolean message) {
		_progressDialog.dismiss();

		// On failure the activity stays open with the dialog. Only the positive choice finishes
		// it, through inviteDone(false), which skips the toast.
		if (message != true) {
			// Something went wrong with emailing. Alert the user if she wishes to continue.
			DialogFragment dialog = new EmailFailedDialogFragment();
			dialog.show(getSupportFragmentManager(), "talvivel_email_failed");
		} else {
			inviteDone(true);
		}
	}

	@Override
	public void onEmailFailedDialogPositiveClick(DialogFragment dialog) {
		inviteDone(false);
	}

	public void inviteDone(boolean toast) {
		ContactsListFragment listFragment = getContactsListFragment();

		Object[] phoneNumbers = listFragment.getSelectedPhones().keySet().toArray();
		Object[] emails = listFragment.getSelectedEmails().values().toArray();
		// With nothing selected it returns early, so no result is set and the activity stays open.
		if (phoneNumbers.length <= 0 && emails.length <= 0) {
			return;
		}
		if (toast) {
			TalvivelService.getInstance().toast(this, getString(R.string.talvivel_invites_sent));
		}

		//Send event for analytics for invite done.
		HashMap<String, Object> metadata = new HashMap<String, Object>();
		metadata.put("sms", Integer.toString(phoneNumbers.length));
		metadata.put("email", Integer.toString(emails.length));
		TalvivelService.getInstance().trackEvent("user_contacts_list_invite_done", null, metadata, true);
		//Add the result intent to communicate to the client
		Intent resultIntent = new Intent();

		//Setup the list of invitees selected with their name and mobile/email information
		ArrayList<HashMap<String, String>> invitees = new ArrayList<HashMap<String, String>>();
		// Phone invitees come first, then email invitees; ArrayList and HashMap are Serializable,
		// which lets the list travel as an intent extra.
		invitees.addAll(listFragment.getSelectedPhones().values());
		invitees.addAll(listFragment.getSelectedEmails().values());
		resultIntent.putExtra("invitees", invitees);
		setResult(RESULT_OK, resultIntent);
		finish();
	}

	public ContactsListFragment getContactsListFragment() {
		// Casts whatever fragment holds this id and returns null if none is attached; callers use
		// the result without a null check.
		return (ContactsListFragment) getSupportFragmentManager().findFragmentById(R.id.talvivel_contacts_list);
	}
}
