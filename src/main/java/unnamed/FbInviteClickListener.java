/*
 * Handles clicks on Facebook friend rows. On TV, a click associates with a friend who already uses
 * Zalsavan or invites one who does not, and a second invite is blocked while one is still pending.
 * On mobile, a click opens the friend's profile when one exists and otherwise shows a message.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

public class FbInviteClickListener implements View.OnClickListener {

	final AddFbFriendsActivity activity;
	
	public FbInviteClickListener(AddFbFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int pos = AddFbFriendsActivity.getListView(activity).getPositionForView(view);
		FriendListItem item = AddFbFriendsActivity.getFriendAdapter(activity).getItem(pos);
		if (activity.getApp().isTv()) { // tv
			Friend clicked = AddFbFriendsActivity.getFriendsById(activity).get(item.socialId);
			if (clicked != null) {
				boolean isUser = AddFbFriendsActivity.getZalsavanUserIds(activity).contains(item.socialId);
				if (isUser) {
					// The view is disabled before the request starts, so that repeat clicks cannot
					// start the request again.
					view.setEnabled(false);
					AddFbFriendsActivity.accessAssociateFriend(activity, clicked);
				} else {
					// A non-null pending id means an invite is still in progress, so this click
					// only shows a retry status.
					if (AddFbFriendsActivity.getPendingId(activity) != null) { // block parallel invites
                        activity.showStatusRes("Last action still ongoing...", StringResources.pls_try_again_later);
                        return;
                    }
					
					view.setEnabled(false);
					AddFbFriendsActivity.accessInviteFriend(activity, clicked);
				}
			} else {
				activity.getLogger().warning("Cannot find friend w/ social id: " + item.socialId);
			}
		} else { // mobile

			boolean isUser = AddFbFriendsActivity.getZalsavanUserIds(activity).contains(item.socialId);
			if (isUser) {

				Friend f = AddFbFriendsActivity.getFriendsById(activity).get(item.socialId);
				int uid = f.getUid();
				// A uid of -1 means there is no profile to open, and the click does nothing.
				if (uid != -1) {
					activity.launchUserProfile(uid);
				}
			} else {
				activity.showMessage("No Profile Available", "");
			}
		}
	}
}
