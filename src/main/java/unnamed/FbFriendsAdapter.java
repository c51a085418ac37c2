/*
 * Renders the Facebook friend rows of AddFbFriendsActivity. Each row takes its FriendListItem by
 * position and its Friend by social id from the activity's collections, then binds a section
 * header, the name, a follow or invite control and a thumbnail from the activity's loader. Layout
 * depends on the app: on TV a right-hand text and an add icon are used and the button is hidden,
 * while on mobile the button carries the action and the row itself is disabled. Views are recycled
 * through a FriendViewHolder stored in each row's tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.util.logging.Level;

public class FbFriendsAdapter extends ArrayAdapter<FriendListItem> {

	/**
	 * When positive, this is applied as the width of every mobile button. At 0 the layout's own
	 * width is kept.
	 */
	int buttonWidth;
	final AddFbFriendsActivity activity;

	public FbFriendsAdapter(AddFbFriendsActivity activity, Context context) {
		super(context, LayoutResources.add_fb_friend_list_item, AddFbFriendsActivity.getFriendItems(activity));
		this.activity = activity;
		// The adapter registers itself with the same loader that supplies thumbnails in bindItem.
		AddFbFriendsActivity.getLoader(activity).registerAdapter(this);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(LayoutResources.add_fb_friend_list_item, null);
				// Only freshly inflated views need a holder; recycled ones already carry one in
				// their tag.
				attachViewHolder(convertView);
			}

			if (convertView == null) {
				return null;
			}

			FriendViewHolder holder = (FriendViewHolder) convertView.getTag();

			FriendListItem item = AddFbFriendsActivity.getFriendItems(activity).get(position);
			// The item's socialId keys the friendsById map. If no Friend is found, the row is not
			// rebound and keeps whatever a recycled view last showed; only a log entry is written.
			Friend friend = AddFbFriendsActivity.getFriendsById(activity).get(item.socialId);
			if (friend != null) {
				bindItem(item, friend, holder, position);
			} else {
				activity.getLogger().log(Level.SEVERE, "Cannot find Facebook friend for list view item : ", item.socialId);
			}
			// The D-pad moves right from the row to the webview.
			convertView.setNextFocusRightId(ViewIds.webview);
		} catch (OutOfMemoryError e) {
			System.gc();
			System.gc();
			activity.handleOutOfMemory(e);
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}

		return convertView;
	}

	/**
	 * Binds one row. The Zalsavan-user status of the social id decides the header wording, whether
	 * the row counts as done (invited or followed) and the action label. The TV/mobile split
	 * decides which view shows that label.
	 */
	private void bindItem(FriendListItem item, Friend friend, FriendViewHolder holder, int position) {
		holder.socialId = item.socialId;
		boolean zalsavanFriend = AddFbFriendsActivity.getZalsavanUserIds(activity).contains(item.socialId);

		// The item's following flag marks a row that starts a section and so shows a header.
		if (item.following) {

			String title; 
			if (zalsavanFriend) {
				title = "Your Facebook friends who use Zalsavan";
			} else {
				title = "Friends who haven't discovered Zalsavan";
			}

			holder.separator.setText(title);
			holder.separator.setVisibility(View.VISIBLE);

			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.separator.getLayoutParams();
			if (mlp != null) {
				if (position == 0) {
					mlp.topMargin = 0;
				} else {
					mlp.topMargin = activity.getResources().getDimensionPixelSize(DimensionIds.list_sep_top_margin);
				}
			}
		} else {
			holder.separator.setVisibility(View.GONE);
		}

		holder.friendName.setText(friend.getName());

		// A non-user counts as done when the id is in the invited set, and a user counts as done
		// when friend.isFollowing() is true.
		boolean didInvite = false;
		if (!zalsavanFriend) {
			if (AddFbFriendsActivity.getInvitedIds(activity).contains(item.socialId)) {
				didInvite = true;
			}
		} else {
			if (friend.isFollowing()) {
				didInvite = true;
			}
		}

		TextView inviteText;
		if (activity.getApp().isTv()) { // tv
			inviteText = holder.rightText;
			holder.friendButton.setVisibility(View.GONE);
		} else { // mobile
			holder.friendButton.setOnClickListener(new FollowFriendClickListener(activity));
			inviteText = holder.friendButton;
			// A recycled button may still be disabled from an earlier bind, so it is re-enabled.
			if (!holder.friendButton.isEnabled()) {
				holder.friendButton.setEnabled(true);
			}

			// Example: a buttonWidth of 120 sets the button's layout width to 120 pixels, while 0
			// leaves it unchanged.
			if (buttonWidth > 0) {
				ViewGroup.LayoutParams lp = holder.friendButton.getLayoutParams();
				if (lp != null) {
					lp.width = buttonWidth;
				}
			}
		}

		// A done row hides the action text and shows the blue check with a right margin of 15 dp
		// converted to pixels.
		if (didInvite) {
			inviteText.setVisibility(View.GONE);
			holder.checkmark.setVisibility(View.VISIBLE);

			holder.checkmark.setImageResource(DrawableIds.bluecheck);

			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.checkmark.getLayoutParams();
			if (lp != null) {
				lp.rightMargin = activity.getApp().dpToPx(15);
			}
		} else {
			inviteText.setVisibility(View.VISIBLE);
			// On TV a row that is not done shows the add-user icon with no right margin beside the
			// text; on mobile the checkmark is hidden.
			if (activity.getApp().isTv()) { // tv
				holder.checkmark.setImageResource(DrawableIds.ic_action_user_add);

				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.checkmark.getLayoutParams();
				if (lp != null) {
					lp.rightMargin = 0;
				}

				holder.checkmark.setVisibility(View.VISIBLE);
			} else { // mobile
				holder.checkmark.setVisibility(View.GONE);
			}

		}

		// The label is set even when the text view was hidden above. Users get Follow, and
		// non-users get Re-invite if already invited, otherwise Invite.
		String text;
		if (zalsavanFriend) {
			text = "Follow";
		} else {
			if (friend.isInvited()) {
				text = "Re-invite";
			} else {
				text = "Invite";
			}
		}
		inviteText.setText(text);

		// The thumbnail is requested from the loader by social id along with that id's Facebook
		// picture URL.
		Bitmap thumb = AddFbFriendsActivity.getLoader(activity).getBitmap(item.socialId, activity.getApp().getFacebookPictureUrl(item.socialId));
		holder.friendPic.setImageBitmap(thumb);
	}

	/**
	 * Looks up the row's child views once and stores them in a holder set as the view's tag; a
	 * null view is skipped.
	 */
	private void attachViewHolder(View view) {
		if (view != null) {
			FriendViewHolder holder = new FriendViewHolder();
			view.setTag(holder);

			holder.separator = (TextView) view.findViewById(ViewIds.separator);
			holder.friendPic = (ImageView) view.findViewById(ViewIds.friend_pic);
			holder.friendName = (TextView) view.findViewById(ViewIds.friend_name);
			holder.friendButton = (Button) view.findViewById(ViewIds.friend_button);
			holder.checkmark = (ImageView) view.findViewById(ViewIds.checkmark);
			holder.rightText = (TextView) view.findViewById(ViewIds.right_text);
			holder.selectableItem = (View) view.findViewById(ViewIds.selectable_item);

			// Key presses on the selectable item are routed to the activity's key listener.
			holder.selectableItem.setOnKeyListener(AddFbFriendsActivity.getKeyListener(activity));

			if (!activity.getApp().isTv()) { // disable the whole selectable item on phones since the button is clickable
				view.setEnabled(false);
				holder.selectableItem.setEnabled(false);
				holder.selectableItem.setBackgroundDrawable(activity.getResources().getDrawable(DrawableIds.guidebg_shape));
			}
		}
	}

}
