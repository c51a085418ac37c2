/*
 * Builds a "create_share" server task whose form pairs describe a content item to share. The
 * constructor adds the fixed pairs, and prefetch adds an optional tagged user set afterwards, so
 * setTaggedUser must come before prefetch.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CreateShareRequest extends ServerTask {

    private String taggedUser;

    public CreateShareRequest(App app, String contentType, String id, boolean pub, String desc, boolean notify) {
        super("create_share", app, true);
        taggedUser = "";
        try {
            // A null content type is not thrown to the caller: the catch below logs it and sets
            // the status to -1.
            if (contentType == null) {
                throw new IllegalArgumentException("bad values");
            }

            addPostPair(new BasicNameValuePair("content_type", contentType));
            addPostPair(new BasicNameValuePair("object_id", id));

            addPostPair(new BasicNameValuePair("description", desc));
            addPostPair(new BasicNameValuePair("notify", notify ? "True" : "False"));

            addPostPair(new BasicNameValuePair("public", pub ? "true" : "false"));
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }
    }

    public void setTaggedUser(String taggedEmail) {
        this.taggedUser = taggedEmail;
    }

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        return getStatus();
    }

    @Override
    public int prefetch() {
        // An empty string, the constructor default, means no "tagged_user" pair is sent.
        if (taggedUser.length() > 0) {
            addPostPair(new BasicNameValuePair("tagged_user", taggedUser));
        }
        return super.prefetch();
    }
}
