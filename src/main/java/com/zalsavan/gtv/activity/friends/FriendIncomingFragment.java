/*
 * Following tab built on AbstractFriendFragment: it picks a popup message from the number of
 * followed profiles and sets up each row's Unfollow control. In touch mode each row gets an
 * Unfollow button tagged with its profile. In non-touch mode the button is hidden, and the right
 * text and a remove icon are shown instead.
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
import unnamed.IncomingUnfollowClickListener;
import unnamed.LayoutResources;
import unnamed.StringResources;

/**
 * fragment showing users I follow
 * 
 *
 */
public class FriendIncomingFragment extends AbstractFriendFragment {
	
	@Override
	protected int getViewId() {
		return LayoutResources.friend_incoming_frag;
	}
	
	/**
	 * refresh this tab
	 */
	@Override
	public void doRefresh(boolean scrolled) {
		// Runs after the base refresh and only once a response has arrived. A height under 400
		// hides the popup; otherwise 0 profiles shows the no-friends text, 1 shows the one-follow
		// text, and 2 or more hides the popup.
		super.doRefresh(scrolled);
		if (isResponded()) {
			FriendsActivity act = (FriendsActivity) getFragsActivity();
			if (act != null && !act.isDestroyed()) {
				if (act.getScreenHeight() < 400) {
					hidePopup();
				} else if (getFriends().isEmpty()){
					showNoFriends();
				} else if (getFriends().size() < 2) {
					showFewFriends();
				} else {
					hidePopup();
				}
			}
		}
	}
	
	private void showFewFriends() {
		TextView popup = getOrAddPopup();
		if (popup != null) {
			// For any count other than 1, the activity's resources format that count into
			// few_follow_msg.
			if (getFriends().size() == 1) {
				popup.setText(StringResources.one_follow_msg);
			} else {
				AbstractActivity act = getFragsActivity();
				if (act != null) {
					popup.setText(act.getResources().getString(StringResources.few_follow_msg, getFriends().size()));
				}
			}
		}
	}

	/**
	 * uh oh: 0 friends
	 */
	private void showNoFriends() {
		TextView popup = getOrAddPopup();
		if (popup != null) {
			popup.setText(StringResources.no_friends_msg);
		}
	}

	@Override
	public void setupButton(Button b, ExpertProfile prof) {
		AbstractActivity act = getFragsActivity();
		if (act != null) {
			if (act.getApp().isNonTouchMode()) {
				b.setVisibility(View.GONE);
			} else {
				b.setVisibility(View.VISIBLE);
				b.setText("Unfollow");
				b.setOnClickListener(getButtonClickHandler());
				// The tag carries the profile to the click listener.
				b.setTag(prof);
			}
		}
	}

	@Override
	public View.OnClickListener getButtonClickHandler() {
		return new IncomingUnfollowClickListener(this);
	}

	@Override
	public void setupRightText(TextView view, ExpertProfile prof) {
		AbstractActivity act = getFragsActivity();
		if (act != null) {
			if (act.getApp().isNonTouchMode()) {
				view.setVisibility(View.VISIBLE);
				view.setText("Unfollow");
			} else {
				view.setVisibility(View.GONE);
			} 
		}
	}

	@Override
	protected int getLabelResId() {
		return StringResources.incoming_fol_tab;
	}

	@Override
	protected int getSingleLabelResId() {
		return StringResources.incoming_fol_tab_single;
	}

	@Override
	public void setupCheckmark(ImageView view, ExpertProfile prof) {
		AbstractActivity act = getFragsActivity();
		// Outside non-touch mode the view is left as it was.
		if (act != null && act.getApp().isNonTouchMode()) {
			view.setVisibility(View.VISIBLE);
			view.setImageResource(DrawableIds.ic_action_user_remove);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			if (lp != null) {
				lp.rightMargin = 0;
			}
		}
	}

}
