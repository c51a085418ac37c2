/*
 * Requests the user's facebook friends from the find_friends endpoint, posting the stored facebook
 * social id, wrapped by the feed manager's buildAuthToken, as social_params. parseResponse fills
 * the friends list with one ExpertProfile per entry of the friends array, and fills invitedIds
 * with the sid of each entry of the invites array. getFriends and getInvitedIds return these same
 * collections. When the status is -24, onResult logs out of facebook, and onComplete then sends a
 * SocialAssociateRequest built from the same stored id with true as its third argument.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads the user's facebook friends and the ids of the users they invited.
 */
public class FindFriendsRequest extends ServerTask {
    /**
     * Filled in response order and never cleared here, so parsing a second response would append
     * to the earlier entries.
     */
    List<ExpertProfile> friends = new ArrayList<ExpertProfile>();
    /** sid strings of the invited users */
    private Set<String> invitedIds = new HashSet<String>();


    public FindFriendsRequest(App app) {
        super("find_friends", app, true);
        appendUrlParam("provider", "facebook");
        String storedFacebookAuthToken = getApp().getStoredFacebookSocialId();
        String socialParams = getApp().getFeedManager().buildAuthToken(storedFacebookAuthToken);
        addPostPair(new BasicNameValuePair("social_params", socialParams));
    }

    @Override
    protected int parseResponse(JSONObject response) {
        parseFriends(response);
        return getStatus();
    }

    private void parseFriends(JSONObject friendResp) {
        try {
            // A missing friends key is only logged: the status is left unchanged, and invites are
            // never read because that check sits inside the else branch.
            if( !friendResp.has("friends")) {
                getLogger().severe("cannot find 'friends' key in downloaded friends");
            } else {
                final JSONArray friendsFamily = friendResp.getJSONArray("friends");
                for( int i = 0; i < friendsFamily.length(); i++ ) {
                    final JSONObject jsonObject = friendsFamily.getJSONObject(i);
                    ExpertProfile friend = new ExpertProfile(jsonObject);
                    friends.add(friend);
                }
                // users invited by the user are only marked by their sid
                if( !friendResp.has("invites")) {
                    getLogger().severe("cannot find 'invites' key in downloaded friends");
                } else {
                    final JSONArray invitedUsers = friendResp.getJSONArray("invites");
                    for( int i = 0; i < invitedUsers.length(); i++ ) {
                        final JSONObject jsonObject = invitedUsers.getJSONObject(i);
                        // getString throws if an entry lacks sid; the catch below then sets status
                        // -1, and the friends already added stay in the list.
                        invitedIds.add(jsonObject.getString("sid"));
                    }
                }
            }

        } catch(Throwable t) {
            // Throwable is caught, so a malformed entry, or even an Error, ends parsing with
            // status -1 instead of reaching the caller.
            setStatus(-1);
            getLogger().log(Level.SEVERE, "Problem getting from server: ", t);
        }
    }

    @Override
    protected void onResult(int result, JSONObject response) {
        // -24 means the server holds different facebook info. Logging out of facebook forces
        // re-auth, and onComplete then sends the dissociate request.
        if( result == -24 ) {
            getLogger().info("clearing facebook info to cause re-auth because server has different info");
            getApp().getFeedManager().logout(false);
        }
    }

    /**
     * dissociates the social info when the server reported different facebook info (-24)
     */
    @Override
    protected void onComplete() {
        try {
            if( -24 == getStatus() ) {
                String socialParams = getApp().getFeedManager().buildAuthToken(getApp().getStoredFacebookSocialId());
                // The returned status of the dissociate request is only logged; it does not change
                // this task's status.
                int status = new SocialAssociateRequest(getApp(), socialParams, true).execute2();
                getLogger().info("dissociate result: " + status);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Problem doing postTask: ", e);
        }
    }

    public List<ExpertProfile> getFriends() {
        return friends;
    }

    public Set<String> getInvitedIds() {
        return invitedIds;
    }
}
