/*
 * Serves as a base for friend-list tab fragments. Subclasses supply the layout, the label strings
 * and the per-row button and text setup, while this class wires a FriendListAdapter and keeps a
 * count label in step with the friends list. gotResponse decides whether that label is blank or
 * shows the count. getOrAddPopup inflates a popup into the frame only when none is present, and
 * hidePopup removes it again. setupAdaptor casts the activity to FriendsActivity, so these
 * fragments must live inside one.
 */
package com.zalsavan.gtv.activity.friends;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.AddFriendsButtonClickListener;
import unnamed.BaseTabFragment;
import unnamed.ExpertProfile;
import unnamed.FriendListAdapter;
import unnamed.FriendListKeyListener;
import unnamed.LayoutResources;
import unnamed.RefreshFriendsClickListener;
import unnamed.ViewIds;

abstract public class AbstractFriendFragment extends BaseTabFragment {

	/**
	 * Both the label count and the visibility of the popup's add-friends button are read from this
	 * list.
	 */
	public List<ExpertProfile> friends = new ArrayList<ExpertProfile>();
	public ListView listView;
	protected FriendListAdapter adapter;
	protected ViewGroup parent;
	private TextView label;
	/**
	 * While this is false the label stays blank; onResume sets it once the friends list is
	 * non-empty, and setGotResponse can set it either way.
	 */
	private boolean gotResponse;
	
	protected abstract int getViewId();
	public abstract void setupButton(Button button, ExpertProfile exp);
	public abstract void setupRightText(TextView v, ExpertProfile exp);
	public abstract View.OnClickListener getButtonClickHandler();
	protected abstract int getLabelResId();
	protected abstract int getSingleLabelResId();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// With no container there is nothing to attach to, so no view is created.
		if(container == null) return null;
		
		ViewGroup root = null;
		parent = null;
		try {
			// parent keeps the inflated root so that hidePopup and getOrAddPopup can find the
			// popup and frame later.
			parent = root = (ViewGroup)inflater.inflate(getViewId(), container, false);
			setupAdaptor(root);
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem creating friend frag: ", t);
		}
		
		return root;
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshLabel();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This only ever sets the flag to true; clearing it is left to setGotResponse.
		if(friends.size() > 0)
			gotResponse = true;
		refreshLabel();
	}

	private void refreshLabel() {
		// A missing label makes this a no-op, which is the case until setupAdaptor has found the
		// view.
		if(label != null && !gotResponse) {
			label.setText("");
		} else if(label != null) {
			setLabel(friends.size());
		}
	}

	public void hidePopup() {
		if(parent != null) {
			View hider = parent.findViewById(ViewIds.popup);
			if(hider != null) {
				parent.removeView(hider);
			}
		}
	}

	@Override
	public void doRefresh(boolean force) {
		
		if(adapter != null)
			adapter.notifyDataSetChanged();
		
		this.refreshLabel();
		
	}

	protected void setupAdaptor(View root) {

		listView = (ListView)root.findViewById(ViewIds.friend_list);

		// The cast throws if the host is not a FriendsActivity, and onCreateView then logs the
		// error.
		FriendsActivity act = (FriendsActivity)getFragsActivity();
		if(act != null) {
			// The adapter is registered with the activity's image cache as well as the list.
			adapter = new FriendListAdapter(this, act);
			listView.setAdapter(adapter);
			act.getImageCache().registerAdapter(adapter);

		} else
			return;

		label = (TextView)root.findViewById(ViewIds.tab_descrip);
		listView.setOnKeyListener(new FriendListKeyListener(this));
		
		if(!gotResponse)
			refreshLabel();
		else
			setLabel(friends.size());
		listView.setItemsCanFocus(true);
	}

	public List<ExpertProfile> getFriends() {
		return friends;
	}
	
	public void setLabel(int count) {
		if(getFragsActivity() == null) return;
		
		if(label == null) return;
		
		// The wording is singular or plural by friends.size(), but the number shown is count. For
		// example, three friends and count 3 give the plural string formatted with "3"; an empty
		// list blanks the label.
		if(friends.size() == 1)
			label.setText(getResources().getString(getSingleLabelResId(), String.valueOf(count)));
		
		else if(friends.size() > 1)
			label.setText(getResources().getString(getLabelResId(), String.valueOf(count)));
		else
			label.setText("");
	}
	
	
	
	/**
	 * Default does nothing; subclasses can override it to show a tick per friend.
	 */
	public void setupCheckmark(ImageView tick, ExpertProfile exp) {
	}

	public void setupBadge(ImageView badge, ExpertProfile exp) {
		// The badge is shown for experts and hidden (GONE, taking no space) for everyone else.
		badge.setVisibility(exp.isExpert() ? View.VISIBLE : View.GONE);
	}

	public void setGotResponse(boolean gotResponse) {
		this.gotResponse = gotResponse;
	}
	
	public boolean isResponded() {
		return gotResponse;
	}

	protected TextView getOrAddPopup() {
		TextView textView = null;
		try {
			if(parent == null)
				return null;

			View hider = parent.findViewById(ViewIds.popup);
			// An existing popup makes this return null, so only the call that adds the popup gets
			// its TextView.
			if(hider != null)
				return null;

			if(getFragsActivity() == null)
				return null;

			FrameLayout frame = (FrameLayout)parent.findViewById(ViewIds.frame);
			// If the frame is missing the error is only logged, hider stays null and the method
			// returns null.
			if(frame == null) {
				getLogger().severe("cannot get frame from frag: " + this.getClass().getSimpleName());
			} else {
				LayoutInflater hinflater = getFragsActivity().getLayoutInflater();
				// Inflated without a parent and then attached to the frame by hand.
				hider = hinflater.inflate(LayoutResources.popup, null);
				if(hider != null)
					frame.addView(hider);
			}

			if(hider != null) {
				textView = (TextView)hider.findViewById(ViewIds.popup_text);
				textView.setClickable(true);
				textView.setOnClickListener(new RefreshFriendsClickListener(this));
				Button btn = (Button)hider.findViewById(ViewIds.add_friends_button);
				// The add-friends button is hidden once there are more than two friends; with two,
				// for example, it stays visible with its background forced fully opaque (alpha
				// 255).
				if(friends.size() > 2) {
					btn.setVisibility(View.GONE);

				} else {
					btn.setVisibility(View.VISIBLE);
					Drawable bg = btn.getBackground();
					if(bg != null)
						bg.setAlpha(255);
				}
				btn.setOnClickListener(new AddFriendsButtonClickListener(this));
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}

		return textView;

	}
}
