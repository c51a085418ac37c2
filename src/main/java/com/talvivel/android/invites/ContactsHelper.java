/*
 * Turns one row of a contacts data cursor into a small string map holding type, name, value and
 * label, taking the email or the phone columns according to the row's MIME type. Numeric type
 * codes from the row become readable labels through two lookup tables. Each table is built on its
 * first use and then kept in a static field shared by all callers. A code missing from a table
 * falls back to the row's custom label, or to "Other" when that label is null.
 */
package com.talvivel.android.invites;

import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.HashMap;

public class ContactsHelper {

	/**
	 * Keys are the decimal string form of the platform type constants, because the cursor column
	 * is read as a string and must match exactly.
	 */
	private static HashMap<String, String> _emailTypes = null;
	private static HashMap<String, String> _phoneTypes = null;

	public ContactsHelper() {
	}

	/**
	 * Reads columns by fixed position, so the cursor must put the name at 2, the MIME type at 4,
	 * the email address, type and label at 5 to 7, and the phone number, type and label at 8 to
	 * 10.
	 */
	public static HashMap<String, String> getContact(Cursor cursor) {
		String mimetype		= cursor.getString(4);
		String name			= cursor.getString(2);
		String emailAddr	= cursor.getString(5);
		String emailType	= cursor.getString(6);
		String emailLabel	= cursor.getString(7);
		String phoneNumber	= cursor.getString(8);
		String phoneType	= cursor.getString(9);
		String phoneLabel	= cursor.getString(10);

		HashMap<String, String> contact = new HashMap<String, String>();
		// Any MIME type other than the email item type counts as phone; a null MIME type throws
		// here.
		String type = mimetype.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE) ? "email" : "phone";
		contact.put("type", type);
		contact.put("name", name);
		contact.put("value", type.equalsIgnoreCase("email") ? emailAddr : phoneNumber);
		// For example, an email row with type "2" (TYPE_WORK) gives "Work", and a phone row with
		// type "0" (custom) and label "Gym" gives "Gym".
		contact.put("label", type.equalsIgnoreCase("email") ? getEmailType(emailType, emailLabel) : getPhoneType(phoneType, phoneLabel));

		return contact;
	}

	public static String getEmailType(String type, String label) {
		if (_emailTypes == null) {
			_emailTypes = new HashMap<String, String>();
			_emailTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_HOME),		"Home");
			_emailTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_WORK),		"Work");
			_emailTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_OTHER),	"Other");
			_emailTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE),	"Mobile");
		}

		// A null type also finds nothing, because HashMap returns null for a missing key, so it
		// falls through to the label.
		String emailType = _emailTypes.get(type);
		if (emailType == null) {
			emailType = label == null ? "Other" : label;
		}
		return emailType;
	}

	public static String getPhoneType(String type, String label) {
		if (_phoneTypes == null) {
			/*
			 * Contacts keep phone type as -
			 *
			 * 1 - Home 
			 * 2 - Mobile 
			 * 3 - Work 
			 * 4 - Work Fax 
			 * 5 - Home Fax 
			 * 6 - Pager 
			 * 7 - Other 
			 * 8 - Callback 
			 * 9 - Car 
			 * 10 - Company Main
			 * 11 - ISDN 
			 * 12 - Main 
			 * 13 - Other Fax 
			 * 14 - Radio 
			 * 15 - Telex 
			 * 16 - TTY TDD 
			 * 17 - Work Mobile 
			 * 18 - Pager 
			 * 19 - Assistant 
			 * 20 - MMS
			 */
			_phoneTypes = new HashMap<String, String>();
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_HOME),				"Home");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE),			"Mobile");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_WORK),				"Work");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK),			"Work Fax");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME),			"Home Fax");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER),				"Pager");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER),				"Other");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK),			"Callback");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_CAR),					"Car");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN),			"Company Main");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_ISDN),				"ISDN");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_MAIN),				"Main");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX),			"Other Fax");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_RADIO),				"Radio");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_TELEX),				"Telex");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD),				"TTY TDD");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE),			"Work Mobile");
			// Work pager and plain pager both map to "Pager", so two different codes produce the
			// same label.
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER),			"Pager");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT),			"Assistant");
			_phoneTypes.put(Integer.toString(ContactsContract.CommonDataKinds.Phone.TYPE_MMS),					"MMS");
		}

		// Unlike the email table, which lists only four codes, this table covers every phone code
		// listed above.
		String phoneType = _phoneTypes.get(type);
		if (phoneType == null) {
			phoneType = label == null ? "Other" : label;
		}
		return phoneType;
	}
}
