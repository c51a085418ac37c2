/*
 * Builds the add-friends tab as a list of ways to add friends: search, experts, Facebook, email,
 * and SMS when the app can send texts. An adapter reads mSelectionTypes to draw the rows, and
 * clicks go to a listener that holds this fragment. View creation also builds a Facebook
 * UiLifecycleHelper, and each lifecycle callback and activity result below is passed on to it. The
 * nested enum gives each option a numeric code and a display label.
 */
package com.zalsavan.gtv.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.UiLifecycleHelper;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.AddFriendsItemClickListener;
import unnamed.AddFriendsSelectionAdapter;
import unnamed.BaseTabFragment;
import unnamed.FbSessionCallback;
import unnamed.ViewIds;
import unnamed.LayoutResources;

/**
 * fragment listing the ways to add friends
 * 
 *
 */
public class AddFriendsFragment extends BaseTabFragment {
	
	/**
	 * Set in onCreateView; stays null if the container or the inflated view is null.
	 */
	public ListView mListView;
	/**
	 * Rebuilt on each onCreateView; the order it is filled in is the order shown, not the enum's
	 * declaration order.
	 */
	public List<ADD_FRIENDS_SELECTION_TYPE> mSelectionTypes = new ArrayList<ADD_FRIENDS_SELECTION_TYPE>();
	public AddFriendsItemClickListener clickListener = new AddFriendsItemClickListener(this);

	private UiLifecycleHelper uiHelper;
	
	/**
	 * Returns null without inflating when the container is null; any exception is logged and
	 * whatever view was inflated so far is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (container != null) {
			try {
				// Cleared first so a recreated view does not repeat options; two creations still
				// give four or five entries, not eight.
				mSelectionTypes.clear();
				mSelectionTypes.add(ADD_FRIENDS_SELECTION_TYPE.ADD_FRIENDS_SELECTION_TYPE_SEARCH);
				mSelectionTypes.add(ADD_FRIENDS_SELECTION_TYPE.ADD_FRIENDS_SELECTION_TYPE_EXPERTS);
				mSelectionTypes.add(ADD_FRIENDS_SELECTION_TYPE.ADD_FRIENDS_SELECTION_TYPE_FACEBOOK);
				mSelectionTypes.add(ADD_FRIENDS_SELECTION_TYPE.ADD_FRIENDS_SELECTION_TYPE_EMAIL);
				v = inflater.inflate(LayoutResources.add_friends_frag, container, false);
				if (v != null) {
					mListView = (ListView) v.findViewById(ViewIds.selection_list);
					mListView.setItemsCanFocus(true);
					final AbstractActivity act = getFragsActivity();
					if (act != null) {
						// SMS is appended last and only when the activity exists and the app says
						// it can send texts, so the list has four or five entries.
						if (act.getApp().canSendSms()) {
							mSelectionTypes.add(ADD_FRIENDS_SELECTION_TYPE.ADD_FRIENDS_SELECTION_TYPE_SMS);
						}
						// The footer is added before setAdapter, which older ListView versions
						// require.
						act.addFooter(mListView);
						AddFriendsSelectionAdapter adapter = new AddFriendsSelectionAdapter(this, act);
						mListView.setAdapter(adapter);
					}
					final FbSessionCallback statusCallback = new FbSessionCallback(this);
					// The helper is built only when a view was inflated; the lifecycle methods
					// below all call into it.
					uiHelper = new UiLifecycleHelper(act, statusCallback);
					uiHelper.onCreate(savedInstanceState);
					
				}
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem creating add friends frag: ", t);
			}
		}
		return v;
	}

	@Override
	public void onResume() {
		try {
			// The superclass runs before the helper on resume and save, while pause, destroy and
			// activity results call the helper first, so teardown runs in reverse order of setup.
			super.onResume();
			uiHelper.onResume();
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
	
	@Override
	public void onDestroy() {
		try {
			uiHelper.onDestroy();
			super.onDestroy();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
	
	@Override
	public void onPause() {
		try {
			uiHelper.onPause();
			super.onPause();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			uiHelper.onSaveInstanceState(outState);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			uiHelper.onActivityResult(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * The options are fixed, so a refresh has nothing to reload.
	 */
	@Override
	public void doRefresh(boolean force) {
		//do nothing
	}

	/**
	 * options for adding friends
	 * 
	 *
	 */
	public enum ADD_FRIENDS_SELECTION_TYPE {

		/**
		 * Codes 0x0 to 0x4 are distinct, so fromType finds at most one match.
		 */
		ADD_FRIENDS_SELECTION_TYPE_SEARCH(0x0, "Search all Examplers"), 
	    ADD_FRIENDS_SELECTION_TYPE_FACEBOOK(0x1, "Facebook"), 
	    ADD_FRIENDS_SELECTION_TYPE_EMAIL(0x2, "Email Invite"), 
	    ADD_FRIENDS_SELECTION_TYPE_SMS(0x3, "SMS (text) Invite"),
	    ADD_FRIENDS_SELECTION_TYPE_EXPERTS(0x4, "Expert Examplers");
		
		private int mType;
		
		private String my_name;
		
		private ADD_FRIENDS_SELECTION_TYPE(int mType, String my_name) {
			this.mType = mType;
			this.my_name = my_name;
		}
		
		/**
		 * factory method to get enum type from code; falls back to search
		 */
		public static ADD_FRIENDS_SELECTION_TYPE fromType(int type) {
			// Scans the five constants in turn; an unknown code such as 7 returns SEARCH rather
			// than null.
			for (ADD_FRIENDS_SELECTION_TYPE t : values()) {
				if (t.mType == type) {
					return t;
				}
			}
			return ADD_FRIENDS_SELECTION_TYPE_SEARCH;
		}
		
		/**
		 * looks this type up again by its code
		 */
		public ADD_FRIENDS_SELECTION_TYPE normalized() {
			// Because each code is unique, this returns this same constant.
			return fromType(mType);
		}

		/**
		 * @return the label
		 */
		public String getLabel() {
			return my_name;
		}

	}

}
