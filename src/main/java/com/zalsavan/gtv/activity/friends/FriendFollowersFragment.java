/*
 * Followers tab built on AbstractFriendFragment. The base class supplies the list of friends and
 * the popup, and this class chooses the popup message and sets up each row's button, right text
 * and checkmark for its profile. Rows offer Follow for profiles that are not yet followed. In
 * non-touch mode the button is hidden and the right text and an add icon take its place.
 */
package com.zalsavan.gtv.activity.friends;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;

import unnamed.DrawableIds;
import unnamed.ExpertProfile;
import unnamed.FriendFollowersClickListener;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.StringResources;

/**
 * fragment showing friends (followers) tab
 * 
 *
 */
public class FriendFollowersFragment extends AbstractFriendFragment {
	
	@Override
	protected int getViewId() {
		return LayoutResources.friend_followers_frag;
	}
	
	/**
	 * refresh this tab
	 */
	@Override
	public void doRefresh(boolean scrolled) {
		// The popup logic runs after the base refresh and only once a response has arrived; a
		// screen height under 400, such as 320, always hides the popup, even with no friends.
		super.doRefresh(scrolled);
		if (isResponded()) {
			FriendsActivity act = (FriendsActivity) getFragsActivity();
			if (act != null && !act.isDestroyed()) {
				if (act.getScreenHeight() < 400) {
					hidePopup();
				} else if (getFriends().isEmpty()){
					showNoFriends();
				} else {
					hidePopup();
				}
			}
		}
	}
	
	/**
	 * uh oh: 0 following experts
	 * also disable the ADD FRIENDS button
	 */
	private void showNoFriends() {
		TextView popup = getOrAddPopup();
		if (popup != null) {
			popup.setText(StringResources.no_friends_following_msg);
		}
	}

	@Override
	protected TextView getOrAddPopup() {
		// Each time the popup is fetched, the add-friends button in the same parent view is
		// hidden.
		TextView popup = super.getOrAddPopup();
		if (popup != null) {
			View v = (View) popup.getParent();
			if (v != null) {
				Button btn = (Button) v.findViewById(ViewIds.add_friends_button);
				if (btn != null) {
					btn.setVisibility(View.GONE);
				}
			}
		} 
		return popup;
	}

	@Override
	public void setupButton(Button b, ExpertProfile prof) {
		AbstractActivity act = getFragsActivity();
		if (act != null) {
			// The button shows only for unfollowed profiles outside non-touch mode, and a null app
			// counts as touch mode; the profile is stored as the tag so the click listener can
			// read it.
			if (!prof.isFollowed() && (act.getApp() == null || !act.getApp().isNonTouchMode())) {
				b.setVisibility(View.VISIBLE);
				b.setText("Follow");
				b.setOnClickListener(getButtonClickHandler());
				b.setTag(prof);
			} else {
				b.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View.OnClickListener getButtonClickHandler() {
		// A new listener is created on each call.
		return new FriendFollowersClickListener(this);
	}

	@Override
	public void setupRightText(TextView view, ExpertProfile prof) {
		AbstractActivity act = getFragsActivity();
		if (act != null) {
			// In touch mode with an unfollowed profile neither branch runs, so the view keeps its
			// previous visibility.
			if (prof.isFollowed()) {
				view.setVisibility(View.GONE);
			} else if (act.getApp().isNonTouchMode()) {
				view.setVisibility(View.VISIBLE);
				view.setText("Follow");
			}
		}
		
	}

	@Override
	protected int getLabelResId() {
		return StringResources.followers_tab;
	}

	@Override
	protected int getSingleLabelResId() {
		return StringResources.followers_tab_single;
	}

	@Override
	public void setupCheckmark(ImageView check, ExpertProfile prof) {
		AbstractActivity act = getFragsActivity();
		if (act != null) {
			// First pass: a followed profile gets a blue check with a 15 dip right margin; any
			// other profile's check is hidden.
			if (prof.isFollowed()) {
				check.setVisibility(View.VISIBLE);
				check.setImageResource(DrawableIds.bluecheck);
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) check.getLayoutParams();
				if (lp != null) {
					lp.rightMargin = act.getApp().dipsToPixels(15);
				}
			} else {
				check.setVisibility(View.GONE);
			}
			
			// Non-touch mode then forces the view visible; an unfollowed profile gets the add-user
			// icon with no margin, while a followed one keeps the blue check set above.
			if (act.getApp().isNonTouchMode()) {
				check.setVisibility(View.VISIBLE);
				if (!prof.isFollowed()) {
					check.setImageResource(DrawableIds.ic_action_user_add);
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) check.getLayoutParams();
					lp.rightMargin = 0;
				}
			}
		}
	}

}
