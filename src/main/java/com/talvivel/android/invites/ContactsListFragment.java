package com.talvivel.android.invites;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talvivel.android.Constants.LOG_LEVEL;
import com.talvivel.android.R;
import com.talvivel.android.TalvivelService;
import com.talvivel.android.helpers.ImageLoader;
import com.talvivel.android.helpers.Utils;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists one row per email address, and per phone number when the device can send SMS, from the
 * Contacts Provider. Selection is kept in two maps keyed by the address or number, not by list
 * position. The host activity must implement OnContactsInteractionListener, or onAttach throws.
 */
public class ContactsListFragment extends ListFragment implements LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener {
	
	/**
	 * Static, so it is shared by every instance and kept for the life of the process. -1 means no
	 * load has finished yet. It is set once, from the first finished load, and the shown code
	 * never resets it.
	 */
	private static int totalCount = -1;

	private ContactsAdapter _contactsAdapter;
    private OnContactsInteractionListener _onContactSelectedListener;
    /**
     * Both maps are keyed by the row's "value" (address or number) and hold the record from
     * ContactsHelper.getContact. The same address on two rows is stored once. Both are saved and
     * restored through the instance state bundle.
     */
    HashMap<String, HashMap<String, String>> _selectedPhones = new HashMap<String, HashMap<String, String>> ();
    HashMap<String, HashMap<String, String>> _selectedEmails = new HashMap<String, HashMap<String, String>> ();
    
    ImageLoader _imageLoader;

    String _searchTerm; // Stores the current search query term

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _contactsAdapter = new ContactsAdapter(this, getActivity());
        
        // The keys read here must match those written in onSaveInstanceState. "query" is written
        // only when non-empty, so an empty term comes back as null and the unfiltered query runs.
        if(savedInstanceState != null) {
            _searchTerm = savedInstanceState.getString("query");
            _selectedPhones = (HashMap<String, HashMap<String, String>>) savedInstanceState.getSerializable("_selectedPhones");
            _selectedEmails = (HashMap<String, HashMap<String, String>>) savedInstanceState.getSerializable("_selectedEmails");
        }

        // Bitmaps are sized to the theme's list item height. processBitmap receives the photo
        // string that bindView passes to loadImage.
        _imageLoader = new ImageLoader(getActivity(), getListPreferredItemHeight()) {
        	@Override
    		protected Bitmap processBitmap(Object data) {
    			return loadContactPhotoThumbnail((String) data, getImageSize());
    		}
        };
        _imageLoader.setLoadingImage(R.drawable.talvivel_contact_picture_holo_light);
        _imageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.1f);
        
        // Set a FilterQueryProvider, used to filter the Cursor for the list based on the search
        // query when a search is enabled.
        _contactsAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(final CharSequence constraint) {
                // This runs on the filter's worker thread, so the search is posted to the UI
                // thread. Null leaves the adapter's cursor as it is; filtered rows arrive later
                // through onLoadFinished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        doSearch(constraint.toString());
                    }
                });
                return null;
            }
        });
	}
	
	/**
     * Initiates a search. Sets the current search term and restarts the loader.
     *
     * @param query A query to be used in a search.
     */
    public Cursor doSearch(CharSequence query) {
    	// The term must be set before restartLoader, because onCreateLoader reads it to build the
    	// selection. A search event is tracked on every call.
    	_searchTerm = query.toString();
        TalvivelService.getInstance().trackEvent("user_contacts_list_search_term", _searchTerm, null, false);
        // Loader id 1 is the only id onCreateLoader accepts. It equals ContactsQuery.QUERY_ID.
        getLoaderManager().restartLoader(1, null, this);
        return _contactsAdapter.getCursor();
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.talvivel_contacts_list_fragment, container, false);
        return rootView;
    }
	
	@Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onActivityCreated(Bundle savedInstanceState) {
		// The adapter and list listeners are set up before initLoader, so the first onLoadFinished
		// finds the list ready.
		super.onActivityCreated(savedInstanceState);
		
        // Initialize the adapter, and create a Loader with the default projection and filter. The
        // filter is null by default.
        setListAdapter(_contactsAdapter);
        
        // This height of this fragment defines if the fast scroll tack appears as little arrows
        // or a full scroll bar. Show little arrows by default.
        getListView().setFastScrollEnabled(true);

        // Place the scrollbar on the right and keep the fast scroll thumb always visible
        if (Utils.hasHoneycomb()) {
            getListView().setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_RIGHT);
            getListView().setFastScrollAlwaysVisible(true);
        }
        
        // Sets a listener for when a list item is tapped.
        getListView().setOnItemClickListener(this);

        // Sets a listener for when the list is scrolled.
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Image work pauses only while flinging. Any other scroll state resumes it.
					_imageLoader.setPauseWork(true);
				} else {
					_imageLoader.setPauseWork(false);
				}
				// A scroll event is tracked on every scroll state change, not once per gesture.
				TalvivelService.getInstance().trackEvent("user_contacts_list_scroll", null, null, false);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) { }
		});
        
        // Prepares the loader. Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(1, null, this);
	}

	/*
     * Implements the onPause() method for the fragment. When the fragment pauses, the app pauses
     * the image fetcher.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Clears a pause left over from a fling cut short by onPause, so image loading is not
        // stuck when the list comes back.
        _imageLoader.setPauseWork(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!TextUtils.isEmpty(_searchTerm)) {
            outState.putString("query", _searchTerm);
        }
        
        // Both maps are always saved, even when empty, so a restore always replaces the initial
        // empty maps.
        outState.putSerializable("_selectedPhones", _selectedPhones);
        outState.putSerializable("_selectedEmails", _selectedEmails);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// If this is the loader for finding contacts in the Contacts Provider
        // (the only one supported)
        if (id == 1) {
        	CursorLoader cursorLoader = null;
        	Uri contentUri;
            String selection;
            String[] selectionArgs = null;
        	// A null term runs the unfiltered query. Any non-null term, even an empty one, adds
        	// the name filter. An empty term gives "%%", which matches every non-null name.
        	if (_searchTerm == null) {
                // Constructs the content URI for the Contacts table
                contentUri = ContactsQuery.CONTENT_URI;

                // Since there's no search string, use the content URI that searches the entire
                // Contacts table
                selection = ContactsQuery.SELECTION;
            } else {
                // Since there's a search string, also filter on the display name
                contentUri = ContactsQuery.CONTENT_URI;

        		selection = ContactsQuery.SELECTION + " AND " + "display_name" + " like ?";
        		// The term is passed as a bound argument, not spliced into the SQL. LIKE still
        		// treats % and _ typed by the user as wildcards. Example: "an" becomes "%an%" and
        		// matches "Dana".
        		selectionArgs = new String[] { "%" + _searchTerm + "%" };
            }
        	
        	cursorLoader = new CursorLoader(
        			getActivity(),
                    contentUri,
                    ContactsQuery.PROJECTION,
                    selection,
                    selectionArgs,
                    ContactsQuery.SORT_ORDER);
        	
			return cursorLoader;
        } else {
        	// Any id other than 1 gets a null loader after this log line.
        	TalvivelService.log(LOG_LEVEL.ERROR, "ContactsListFragment - onCreateLoader - incorrect ID provided (" + id + ")");
        }
        
        return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		int id = loader.getId();
        switch (id) {
            case 1:
                // This swaps the new cursor into the adapter.
                _contactsAdapter.swapCursor(data);
                
                // Only the first finished load sets the count. If a restored search term was
                // active then, the filtered count is what gets stored.
                if (totalCount == -1) {
                	// Store the full count of contacts
                	totalCount = (int) data.getCount();
                }
                
                // Sets the text shown when the list is empty.
                ((TextView) getListView().getEmptyView()).setText(R.string.talvivel_no_contacts);
                // The empty-list text is set only after a result arrives, so it does not show
                // while the first query runs.
                break;
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		int id = loader.getId();
        switch (id) {
            case 1:
                // When the loader is being reset, clear the cursor from the adapter. This allows the
                // cursor resources to be freed.
                _contactsAdapter.swapCursor(null);
                // Releases the old cursor and also clears the alphabet indexer through the
                // swapCursor override.
                break;
        }
	}

	public void setSearchQuery(String query) {
		_searchTerm = query;
		// filter() ends in runQuery, which calls doSearch. That sets the same term again and
		// restarts the loader.
		_contactsAdapter.getFilter().filter(_searchTerm);
	}
	
    /*
     * Defines an interface to contain the selection callback. The containing activity must
     * implement this interface so that the fragment can deliver messages
     */
    public interface OnContactsInteractionListener {
        /**
         * Called when user changes selection
         */
        public void onContactSelected(int selection);
    }

    // This method is called when the fragment is first attached to its containing Activity.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The containing activity receives the selection callbacks.
        try {
            _onContactSelectedListener = (OnContactsInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnContactsInteractionListener.");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// The list position is used directly as the cursor row. getContact reads whichever row the
    	// cursor is on.
    	Cursor cursor = _contactsAdapter.getCursor();
        cursor.moveToPosition(position);
		HashMap<String, String> contactRecord = ContactsHelper.getContact(cursor);
		// Any type other than "email" is treated as a phone entry.
		String type = contactRecord.get("type");
		String contact = contactRecord.get("value");
		
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.talvivel_contact_checkbox);
    	// The checkbox is flipped here for immediate feedback. notifyDataSetChanged then rebinds
    	// it from the maps in bindView, which is the lasting state.
    	if(checkbox.isChecked()) {
    		checkbox.setChecked(false);
    		if(type.equalsIgnoreCase("email")) {
    			_selectedEmails.remove(contact);
    			TalvivelService.getInstance().trackEvent("user_contacts_list_unselect_individual_email", null, null, false);
    		} else {
    			_selectedPhones.remove(contact);
    			TalvivelService.getInstance().trackEvent("user_contacts_list_unselect_individual_sms", null, null, false);
    		}
    	} else {
    		checkbox.setChecked(true);
    		if(type.equalsIgnoreCase("email")) {
    			_selectedEmails.put(contact, contactRecord);
    			TalvivelService.getInstance().trackEvent("user_contacts_list_select_individual_email", null, null, false);
    		} else {
    			_selectedPhones.put(contact,  contactRecord);
    			TalvivelService.getInstance().trackEvent("user_contacts_list_select_individual_sms", null, null, false);
    		}
    	}
    	_contactsAdapter.notifyDataSetChanged();
    	// The listener always receives the combined email and phone selection count.
    	_onContactSelectedListener.onContactSelected(getSelectedCount());
	}
    
    /**
     * Adds every row of the current cursor, so with an active search only matching rows are
     * selected. It expects the adapter to hold a cursor.
     */
    public void selectAllEntries() {
    	Cursor cursor = _contactsAdapter.getCursor();
    	if(cursor.getCount() == 0) {
    		return;
    	}
    	
    	// The cursor's position is saved and restored, so the walk does not move the row the
    	// adapter last read.
    	int originalPosition = cursor.getPosition();
    	cursor.moveToFirst();
    	do {
    		HashMap<String, String> contactRecord = ContactsHelper.getContact(cursor);
    		String type = contactRecord.get("type");
    		String contact = contactRecord.get("value");
    		if(type.equalsIgnoreCase("email")) {
    			_selectedEmails.put(contact, contactRecord);
    		} else {
    			_selectedPhones.put(contact,  contactRecord);
    		}
    	} while(cursor.moveToNext());
    	cursor.moveToPosition(originalPosition);

    	_contactsAdapter.notifyDataSetChanged();
    }
    
    public void deSelectAllEntries() {
    	// The maps are the source of checkbox state. Clearing them and then notifying the adapter
    	// unchecks every row on rebind.
    	getListView().clearChoices();
    	_selectedEmails.clear();
		_selectedPhones.clear();
    	_contactsAdapter.notifyDataSetChanged();
    }
    
    /**
     * Adapter that binds contact email and phone rows to the list, with alphabetical section
     * indexing.
     */
    public class ContactsAdapter extends CursorAdapter implements SectionIndexer {

        private final LayoutInflater _inflater;
        private final TextAppearanceSpan _highlightTextSpan;
        private final AlphabetIndexer _alphabetIndexer;
        
        /**
         * Instantiates a new Contacts Adapter.
         * @param context A context that has access to the app's layout.
         */
        public ContactsAdapter(ContactsListFragment fragment, Context context) {
            super(context, null, 0);
            _inflater = LayoutInflater.from(context);
            String alphabet = context.getString(R.string.talvivel_alphabet);
            _alphabetIndexer = new AlphabetIndexer(null, ContactsQuery.SORT_KEY, alphabet);
            _highlightTextSpan = new TextAppearanceSpan(fragment.getActivity(), R.style.talvivelSearchTextHiglight);
        }
        
        /**
         * Identifies the start of the search string in the display name column of a Cursor row.
         * E.g. If displayName was "Adam" and search query (_searchTerm) was "da" this would
         * return 1.
         *
         * @param displayName The contact display name.
         * @return The starting position of the search string in the display name, 0-based. The
         * method returns -1 if the string can't be found in the display name.
         */
        private int indexOfSearchQuery(String displayName) {
            // Both sides are lowercased with the default locale, so matching ignores case. An
            // empty or null term always gives -1.
            if (!TextUtils.isEmpty(_searchTerm)) {
                return displayName.toLowerCase(Locale.getDefault())
                            .indexOf(_searchTerm.toLowerCase(Locale.getDefault()));
            }
            return -1;
        }

        /**
         * Holds view references for the View.ViewHolder pattern.
         */
        class ViewHolder {
            TextView text1;
            TextView text2;
            ImageView icon;
            TextView contactLabel;
            TextView contactValue;
            CheckBox checkbox;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates the list item layout.
            final View itemLayout =
                    _inflater.inflate(R.layout.talvivel_contacts_list_item, parent, false);

            // Creates a new ViewHolder in which to store handles to each view resource. This
            // allows bindView() to retrieve stored references instead of calling findViewById for
            // each instance of the layout.
            final ContactsAdapter.ViewHolder holder = new ContactsAdapter.ViewHolder();
            holder.text1 = (TextView) itemLayout.findViewById(android.R.id.text1);
            holder.text2 = (TextView) itemLayout.findViewById(android.R.id.text2);
            holder.icon = (ImageView) itemLayout.findViewById(android.R.id.icon);
            holder.contactLabel = (TextView) itemLayout.findViewById(R.id.talvivel_contact_label);
            holder.contactValue = (TextView) itemLayout.findViewById(R.id.talvivel_contact_value);
            holder.checkbox = (CheckBox) itemLayout.findViewById(R.id.talvivel_contact_checkbox);

            // Stores the holder instance in itemLayout. This makes it available to bindView and
            // other methods that receive a handle to the item view.
            itemLayout.setTag(holder);

            // Returns the item layout view
            return itemLayout;
        }

        /**
         * Binds data from the Cursor to the provided view.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Gets handles to individual view resources
            final ContactsAdapter.ViewHolder holder = (ContactsAdapter.ViewHolder) view.getTag();

            // For the cursor row, get the display name and photo URL
            final String photoUri = cursor.getString(ContactsQuery.PHOTO_THUMBNAIL_DATA);
            final String displayName = cursor.getString(ContactsQuery.DISPLAY_NAME);
            int startIndex = indexOfSearchQuery(displayName);

            // -1 covers both no search and a search that missed the name.
            if (startIndex == -1) {
                // If the user didn't do a search, or the search string didn't match a display
                // name, show the display name without highlighting
                holder.text1.setText(displayName);

                if (TextUtils.isEmpty(_searchTerm)) {
                    // If the search is empty, hide the second line of text
                    holder.text2.setVisibility(View.GONE);
                } else {
                    // Shows a second line of text that indicates the search string matched
                    // something other than the display name
                	holder.text2.setVisibility(View.VISIBLE);
                }
            } else {
                // If the search string matched the display name, applies a SpannableString to
                // highlight the search string with the displayed display name

                // Wraps the display name in the SpannableString
                final SpannableString highlightedName = new SpannableString(displayName);

                // Sets the span to start at the starting point of the match and end at "length"
                // characters beyond the starting point
                highlightedName.setSpan(_highlightTextSpan, startIndex, startIndex + _searchTerm.length(), 0);

                // Binds the SpannableString to the display name View object
                holder.text1.setText(highlightedName);

                // Since the search string matched the name, this hides the secondary message
                holder.text2.setVisibility(View.GONE);
            }
            
            // Email and phone read the same DATA1 to DATA3 columns. The MIME type decides which
            // meaning applies.
            final String mimeType = cursor.getString(ContactsQuery.MIME_TYPE);
            final String emailAddress = cursor.getString(ContactsQuery.EMAIL_ADDRESS);
            final String emailType = cursor.getString(ContactsQuery.EMAIL_TYPE);
            final String emailLabel = cursor.getString(ContactsQuery.EMAIL_LABEL);

            final String phoneNumber = cursor.getString(ContactsQuery.PHONE_NUMBER);
            final String phoneType = cursor.getString(ContactsQuery.PHONE_TYPE);
            final String phoneLabel = cursor.getString(ContactsQuery.PHONE_LABEL);
            
            // Rows are recycled, so the checkbox is always reset from the maps here. Otherwise a
            // reused view would keep another row's state.
            if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
            	holder.contactLabel.setText(ContactsHelper.getEmailType(emailType, emailLabel));
                holder.contactValue.setText(emailAddress);
                holder.checkbox.setChecked(_selectedEmails.containsKey(emailAddress));
            } else {
            	holder.contactLabel.setText(ContactsHelper.getPhoneType(phoneType, phoneLabel));
            	holder.contactValue.setText(phoneNumber);
            	holder.checkbox.setChecked(_selectedPhones.containsKey(phoneNumber));
            }
            
            // Loads the thumbnail photo and binds it to the thumbnail ImageView.
            _imageLoader.loadImage(photoUri, holder.icon);
        }

        /**
         * Overrides swapCursor to move the new Cursor into the AlphabetIndex as well as the
         * CursorAdapter.
         */
        @Override
        public Cursor swapCursor(Cursor cursor) {
            // Update the AlphabetIndexer with new cursor as well
            _alphabetIndexer.setCursor(cursor);
            
            return super.swapCursor(cursor);
        }

        /**
         * An override of getCount that simplifies accessing the Cursor. If the Cursor is null,
         * getCount returns zero. As a result, no test for Cursor == null is needed.
         */
        @Override
        public int getCount() {
            if (getCursor() == null) {
                return 0;
            }
            return super.getCount();
        }

        /**
         * Defines the SectionIndexer.getSections() interface.
         */
        @Override
        public Object[] getSections() {
            return _alphabetIndexer.getSections();
        }

        /**
         * Defines the SectionIndexer.getPositionForSection() interface.
         */
        @Override
        public int getPositionForSection(int i) {
            // With no cursor, every section maps to position 0.
            if (getCursor() == null) {
                return 0;
            }
            return _alphabetIndexer.getPositionForSection(i);
        }

        /**
         * Defines the SectionIndexer.getSectionForPosition() interface.
         */
        @Override
        public int getSectionForPosition(int i) {
            // With no cursor, every position maps to section 0.
            if (getCursor() == null) {
                return 0;
            }
            return _alphabetIndexer.getSectionForPosition(i);
        }
        
    }
    
    /**
     * Helper for determining the height of views in this fragment
     * @return List preferred item height in pixels
     */
    private int getListPreferredItemHeight() {
        final TypedValue typedValue = new TypedValue();

        // Resolve list item preferred height theme attribute into typedValue
        getActivity().getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);

        final DisplayMetrics metrics = new DisplayMetrics();
        // The display metrics scale the resolved theme dimension to pixels. The fractional part is
        // dropped.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Convert SP to pixels
        return (int) typedValue.getDimension(metrics);
    }
    
    /**
	 * Decodes and scales a contact's image from a file pointed to by a Uri in the contact's data,
	 * and returns the result as a Bitmap. The column that contains the Uri varies according to the
	 * platform version.
	 *
	 * @param photoData For platforms prior to Android 3.0, provide the Contact._ID column value. 
	 * 					   For Android 3.0 and later, provide the Contact.PHOTO_THUMBNAIL_URI value.
	 * @param imageSize The desired target width and height of the output image in pixels.
	 * @return A Bitmap containing the contact's image, resized to fit the provided image size. If
	 * no thumbnail exists, returns null.
	 */
	final Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {

	    // Returns null once the fragment is detached, since there is no activity to get a
	    // ContentResolver from.
	    if (!isAdded() || getActivity() == null) {
	        return null;
	    }

	    // File descriptor for the thumbnail
	    AssetFileDescriptor afd = null;

	    // Instantiates an object to contain image data
	    Bitmap contactThumbnail = null;

	    // Defines a Uri object that points to the contact
	    Uri thumbUri = null;
	    
        // Only FileNotFoundException is handled. It is logged, and null is returned.
        try {
	        /* 
	        * Platform versions prior to Android 3.0 (Honeycomb) use the contact ID to build the
	        * photo URI. Platform version 3.0 and later provide a column that contains
	        * the URI of the thumbnail.
	        */
	        if (Utils.hasHoneycomb()) {

	            // URI column in platform version 3.0 and later
	            thumbUri = Uri.parse(photoData);
	        } else {

	            // Pre-Android 3.0, builds the contact URI from the contact ID
	            final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData);

	            // Appends the photo directory to the contact URI
	            final Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				// This URI names the contact's photo directory, built from the value in projection
				// column 3.
				thumbUri = photoUri;
	        }

            // Retrieves a file descriptor from the Contacts Provider. To learn more about this,
            // see openAssetFileDescriptor()
            afd = getActivity().getContentResolver().openAssetFileDescriptor(thumbUri, "r");
            
            // On success, contactThumbnail is filled only when a descriptor exists.
            final FileDescriptor fd = afd.getFileDescriptor();
            
            if (fd != null) {
            	// Decodes a Bitmap from the image pointed to by the file descriptor.
                // Decodes the bitmap using the sample size and inJustDecodeBounds options.
                contactThumbnail = ImageLoader.decodeSampledBitmapFromDescriptor(fd, imageSize, imageSize);
            }
        } catch (final FileNotFoundException e) {
            // If the file pointed to by the thumbnail URI doesn't exist, or the file can't be
            // opened in "read" mode, ContentResolver.openAssetFileDescriptor throws a
            // FileNotFoundException.
        	TalvivelService.log(LOG_LEVEL.DEBUG, "ContactsListFragment - Contact photo thumbnail not found for contact " + photoData + ": "
                    + e.toString());
        } finally {
            // If an AssetFileDescriptor was returned, try to close it
            if (afd != null) {
                // A failure while closing is ignored, so the decoded bitmap is still returned.
                try {
					afd.close();
				} catch (IOException e) { }
            }
        }
	    return contactThumbnail;
	}
	
	public ContactsAdapter getContactsAdapter() {
		return _contactsAdapter;
	}
	
	public String getSearchQuery() {
		return _searchTerm;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
	
	/**
	 * Counts distinct values in the current, possibly filtered, cursor. Example: two rows sharing
	 * one email count as 1, matching how the selection maps store them. It expects the adapter to
	 * hold a cursor.
	 */
	public int getCurrentSelectableCount() {
		Cursor cursor = _contactsAdapter.getCursor();
		
		if(cursor.getCount() == 0) {
    		return 0;
    	}
		
		HashMap<String, HashMap<String, String>> tmpContacts = new HashMap<String, HashMap<String, String>> ();		
		
		int originalPosition = cursor.getPosition();
    	cursor.moveToFirst();
    	String contact;
    	do {
    		HashMap<String, String> contactRecord = ContactsHelper.getContact(cursor);
    		contact = contactRecord.get("value");
    		tmpContacts.put(contact, contactRecord);
    	} while(cursor.moveToNext());
    	// The cursor position is restored so the adapter's row is unchanged.
    	cursor.moveToPosition(originalPosition);
		
		return tmpContacts.keySet().size();
	}
	
	public int getSelectedCount() {
		return _selectedEmails.size() + _selectedPhones.size();
	}
	
	/**
	 * Returns the live map, not a copy. Changes made by callers change the selection and what
	 * bindView shows.
	 */
	public HashMap<String, HashMap<String, String>> getSelectedEmails() {
		return _selectedEmails;
	}

	public HashMap<String, HashMap<String, String>> getSelectedPhones() {
		return _selectedPhones;
	}
}
