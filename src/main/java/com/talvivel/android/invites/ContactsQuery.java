package com.talvivel.android.invites;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.provider.ContactsContract;

import com.talvivel.android.helpers.SystemInfo;
import com.talvivel.android.helpers.Utils;

/**
 * This interface defines constants for the Cursor and CursorLoader. It's mostly a list of indices
 * for a returned Cursor. These are used to choose which columns are processed by the CursorAdapter
 * and to return the correct column if a Cursor is passed to a helper method.
 *
 * When using different return values from the Contacts Provider, it's a best practice to make sure
 * that the column order is easily identified and used independent of actual column order so you
 * can reorder columns later if needed. Don't try to position the columns in any specific order.
 */
public interface ContactsQuery {
	
	/**
	 * These indices must follow the order of the array in buildProjection. Reordering that array
	 * without updating them makes bindView read the wrong columns.
	 */
	int ID 						= 0;
	int LOOKUP_KEY 				= 1;
	int DISPLAY_NAME 			= 2;
	int PHOTO_THUMBNAIL_DATA 	= 3;
	int MIME_TYPE 				= 4;
	/**
	 * EMAIL_* and PHONE_* (5 to 7 and 8 to 10) both read DATA1 to DATA3. The row's MIME type
	 * decides which set applies.
	 */
	int EMAIL_ADDRESS 			= 5;
	int EMAIL_TYPE				= 6;
	int EMAIL_LABEL				= 7;
	int PHONE_NUMBER 			= 8;
	int PHONE_TYPE				= 9;
	int PHONE_LABEL				= 10;
	/**
	 * Points at the same column as SORT_ORDER, so AlphabetIndexer sections line up with the row
	 * order.
	 */
	int SORT_KEY 				= 11;

    // An identifier for the loader
    final static int					QUERY_ID 		= 1;

    // A content URI for the Contacts table
    @SuppressLint("InlinedApi")
	final static Uri CONTENT_URI = (Utils.hasHoneycomb()) ? ContactsContract.Data.CONTENT_URI : ContactsContract.Data.CONTENT_URI;
    /**
     * Both branches give Data.CONTENT_URI, so this is the same on every platform.
     */
    final static Uri FILTER_URI = (Utils.hasHoneycomb()) ? ContactsContract.Data.CONTENT_URI : ContactsContract.Data.CONTENT_URI;

    // Specifies the sort order for the query.
    @SuppressLint("InlinedApi")
    final static String SORT_ORDER = "display_name_alt";

    // The query projection (columns to fetch from the provider)
    @SuppressLint("InlinedApi")
	final static String[] PROJECTION = buildProjection();
	
	/*
     * The column offsets for the projection used by the main query, set in an array for later
     * use. The index numbers for each column start at 0, and correspond to the order of the
     * columns in the projection.
     */
	private static String[] buildProjection() {
		// Querying the Data table returns one row per email or phone entry, so a contact with two
		// emails shows twice. Before Honeycomb, column 3 holds Data.CONTACT_ID, which
		// loadContactPhotoThumbnail then appends to the Contacts URI.
		String[] ret = {
	    	ContactsContract.Data._ID,
	    	(Utils.hasHoneycomb()) ? ContactsContract.Contacts.LOOKUP_KEY : "lookup", // lookupKey
	        (Utils.hasHoneycomb()) ? ContactsContract.Contacts.DISPLAY_NAME : "display_name", // displayName
	        (Utils.hasHoneycomb()) ? ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI : ContactsContract.Data.CONTACT_ID, // picture
	        ContactsContract.Data.MIMETYPE, // mimeType

	        // email fields
	        ContactsContract.Data.DATA1,    // emailAddress
	        ContactsContract.Data.DATA2,    // emailType
	        ContactsContract.Data.DATA3,    // emailLabel

	        // phone number fields
	        ContactsContract.Data.DATA1,    // phoneNumber
	        ContactsContract.Data.DATA2,    // phoneType
	        ContactsContract.Data.DATA3,    // phoneLabel

	    	"display_name_alt" // sortKey
		};
		
		return ret;
	}
	
	/*
     * Selects visible contacts with a display name and a non-empty email address (and phone
     * number, if the device can send SMS).
     */
	@SuppressLint("InlinedApi")
	final static String SELECTION = buildSelection();
	
	/**
	 * Runs once, when the interface is initialized. canSendSMS is read only then, and later
	 * changes do not alter the selection. All values spliced in are constants.
	 */
	@SuppressLint("InlinedApi")
	private static String buildSelection() {
	    String ret = null;
	    
	    // With SMS, a row must be a phone with a non-empty number or an email with a non-empty
	    // address. Otherwise only emails qualify. Both cases require a non-empty display name and
	    // a contact in a visible group.
	    if(SystemInfo.getInstance().canSendSMS()) { // both email and phone numbers
		    ret = 
	        		(Utils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME : "display_name") + "<>''" + " AND " +
	        		ContactsContract.CommonDataKinds.Contactables.IN_VISIBLE_GROUP + "=1" + " AND " +
	        		"((" +
        				ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'" + 
        				" AND " + ContactsContract.CommonDataKinds.Phone.NUMBER + "<>'')" +
        				" OR " +
        				"(" +
        				ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" + 
        				" AND " + ContactsContract.CommonDataKinds.Email.DATA + "<>''))";
	    } else { // only email
		    ret = 
	        		(Utils.hasHoneycomb() ? ContactsContract.Contacts.DISPLAY_NAME : "display_name") + "<>''" + " AND " +
	        		ContactsContract.CommonDataKinds.Contactables.IN_VISIBLE_GROUP + "=1" + " AND " +
	        		"((" +
        				ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE + "'" + 
        				" AND " + ContactsContract.CommonDataKinds.Email.DATA + "<>''))";
	    	
	    }

		return ret;
    }
}
