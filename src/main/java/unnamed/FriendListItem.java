/*
 * Pairs a friend's social id with a follow flag for a row in the add-friends list; its fields are
 * set once in the constructor, and toString shows only the social id.
 */
package unnamed;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

public class FriendListItem {
    public final String socialId;
    public final Boolean following;
    final AddFbFriendsActivity activity;

    public FriendListItem(AddFbFriendsActivity ac, Boolean follow, String id) {
        super();
        this.activity = ac;
        this.following = follow;
        this.socialId = id;
    }

    @Override
    public String toString() {
        return "ListViewItem() : " + socialId;
    }
}
