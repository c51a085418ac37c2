/*
 * Handles a tap on a friend row's button in the add-friends list by mapping the view to its list
 * position, then to the FriendListItem and the Friend with that social id. Server users in the
 * unfollowed set get associated; everyone else gets invited. In both branches the button is
 * disabled before the call, and FollowFbFriendTask re-enables the invite buttons when its request
 * ends. A missing friend only logs a warning.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.util.logging.Level;

public class FollowFriendClickListener implements View.OnClickListener {
    final AddFbFriendsActivity activity;

    FollowFriendClickListener(AddFbFriendsActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        try {
            final int pos = AddFbFriendsActivity.getListView(activity).getPositionForView(v);
            final FriendListItem item = AddFbFriendsActivity.getFriendAdapter(activity).getItem(pos);
            final Friend f = (Friend) AddFbFriendsActivity.getFriendsById(activity).get(item.socialId);
            if (null != f) {
                if (AddFbFriendsActivity.getZalsavanUserIds(activity).contains(item.socialId)) {
                    v.setEnabled(false);
                    AddFbFriendsActivity.accessAssociateFriend(activity, f);
                } else {
                    v.setEnabled(false);
                    AddFbFriendsActivity.accessInviteFriend(activity, f);
                }
            } else
                activity.getLogger().warning("Cannot find friend w/ social id: " + item.socialId);
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }
}
