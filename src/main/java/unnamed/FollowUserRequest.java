/*
 * Builds a follow_user request that posts the followed user id; with unfollow true it also adds
 * delete=True, so the same endpoint removes the follow.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;

public class FollowUserRequest extends ServerTask {

    public FollowUserRequest(App app, int userToFollow) {
        this(app, userToFollow, false);
    }

    public FollowUserRequest(App app, int userToFollow, boolean unfollow) {
        super("follow_user", app, true);
        try {
            // Ids of zero or less are rejected; the catch below sets status -1, and no post pair
            // is added.
            if( userToFollow <= 0 )
                throw new IllegalArgumentException("bad values");
            addPostPair(new BasicNameValuePair("followed_user", String.valueOf(userToFollow)));
            if( unfollow) {
                appendUrlParam("delete", "True");
            }
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }
    }

}
