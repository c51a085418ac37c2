/*
 * Bundles the activity's Facebook friend collections into one object, filled once in the
 * constructor from the activity's static accessors. These are the item list, friends by social id
 * and the sets of Zalsavan-user, pending and invited ids. The three id sets are private and are
 * reached only through the static getters, which return raw Set types.
 */
package unnamed;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class FbFriendsData {
	public final List<FriendListItem> friends;
	public final Map<String, Friend> friendsById;
	
	private final Set<String> zalsavanFriendIds;
    private final Set<String> pendingIds;
    private final Set<String> invitedIds;

	final AddFbFriendsActivity activity;
	
	public static Set getPendingIds(FbFriendsData data) {
		return data.pendingIds;
	}
	
	public static Set getInvitedIds(FbFriendsData data) {
		return data.invitedIds;
	}
	
	public static Set getZalsavanFriendIds(FbFriendsData data) {
		return data.zalsavanFriendIds;
	}
	
	public FbFriendsData(AddFbFriendsActivity activity) {
		this.activity = activity;
		this.friends = AddFbFriendsActivity.getFriendItems(activity);
		this.friendsById = AddFbFriendsActivity.getFriendsById(activity);
		this.zalsavanFriendIds = AddFbFriendsActivity.getZalsavanUserIds(activity);
        // pendingIds is filled from getFriendIds.
        this.pendingIds = AddFbFriendsActivity.getFriendIds(activity);
        this.invitedIds = AddFbFriendsActivity.getInvitedIds(activity);
	}
}
