/*
 * Posts an invite for either an email address or a facebook friend. Each constructor stores its
 * target and then calls addBaseParams. That method sends provider email or facebook, the request
 * id when one is given, and request_params as a JSON string holding either the email or the
 * friend's sid, first name and last name.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * contains methods for inviting a user.
 */
public class InviteRequest extends ServerTask {
    String requestId = null, email = null;
    Friend facebookFriend =null;

    public InviteRequest(App app, String requestId, Friend facebookFriend) {
        super("invite", app, true);
        this.requestId = requestId;
        this.facebookFriend = facebookFriend;
        try {
            addBaseParams();
        } catch (Exception e) {
            // Any exception from addBaseParams, such as a JSONException while building
            // request_params, is logged here and sets status -1.
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }
    }

    public InviteRequest(App app, String email) {
        super("invite", app, true);
        this.email = email;
        try {
            addBaseParams();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }

    }

    protected void addBaseParams() throws JSONException {
        // With neither email nor a friend, nothing is posted. If both were set, email would win,
        // but each constructor sets only one of them.
        if( email != null || facebookFriend != null ) {
            if( email != null ) {
                addPostPair(new BasicNameValuePair("provider", "email"));
            } else {
                addPostPair(new BasicNameValuePair("provider", "facebook"));
            }
            if( requestId != null ) {
                addPostPair(new BasicNameValuePair("request_id", requestId));
            }
            JSONObject requestParams = new JSONObject();
            if( email != null ) {
                requestParams.put("email", email);
            } else {
                requestParams.put("sid", facebookFriend.getSid());
                requestParams.put("fname",facebookFriend.getFirstName());
                requestParams.put("lname",facebookFriend.getLastName());
            }
            addPostPair(new BasicNameValuePair("request_params", requestParams.toString()));
        }
    }

}
