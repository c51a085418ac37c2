/*
 * Posts a "social_associate" task carrying social params and an optional delete flag, then updates
 * the App's stored social associations from the outcome. A delete request logs the feed manager
 * out and removes its association. Otherwise, any Facebook entry in the stored JSON list of
 * associations is replaced by one built from the stored Facebook id. onResult handles two error
 * statuses: one captures the email already using the social account, the other runs the same
 * logout path.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SocialAssociateRequest extends ServerTask {

    private String socialParams;
    private String email;
    private boolean deleteExisting;

    public SocialAssociateRequest(App app, String socialParams) {
        this(app, socialParams, false);
    }

    public SocialAssociateRequest(App app, String socialParams, boolean deleteExisting) {
        super("social_associate", app, true);
        this.socialParams = socialParams;
        this.deleteExisting = deleteExisting;
        this.email = "";
        try {
            addBaseParams();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }
    }

    protected void addBaseParams() {
        // Null or empty params add no pairs and leave the status untouched.
        if (socialParams == null || socialParams.length() == 0) {
            // leave error
        } else {
            addPostPair(new BasicNameValuePair("social_params", socialParams));
            if (deleteExisting) {
                addPostPair(new BasicNameValuePair("delete", "True"));
            }
        }
    }

    @Override
    protected void onResult(int status, JSONObject jsonObject) {
        try {
            // ERROR_SOCIAL_IN_USE
            if (status == -41) {
                // Without an email in the reply, checkResult still returns the empty string set in
                // the constructor.
                if (jsonObject.has("email")) {
                    this.email = jsonObject.getString("email");
                } else {
                    getLogger().warning("No EMAIL returned for ERROR_SOCIAL_IN_USE.");
                }
            } else if (status == -23) {
                needsRelogin();
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        if (this.deleteExisting) {
            needsRelogin();
        } else {
            try {
                // replace any facebook entry in the existing social ids with the current one
                String strSocialIds = getApp().getAssociatedSocialIds();
                JSONArray finalResult = new JSONArray();
                // offset is the next free index, so kept entries stay contiguous. For example,
                // stored [{prov:"x"},{prov:"Facebook"},{prov:"y"}] keeps x at 0 and y at 1 and
                // puts the new entry at 2, because the match ignores case.
                int offset = 0;
                if (strSocialIds != null) {
                    JSONArray socialIds = new JSONArray(strSocialIds);
                    for (int i = 0; i < socialIds.length(); i++) {
                        JSONObject id = socialIds.getJSONObject(i);
                        if (!id.getString("prov").equalsIgnoreCase("facebook")) {
                            finalResult.put(offset, id);
                            offset++;
                        }
                    }
                }

                JSONObject entry = new JSONObject();
                entry.put("prov", "facebook");
                entry.put("sid", getApp().getStoredFacebookSocialId());
                finalResult.put(offset, entry);
                getApp().setAssociatedSocialIds(finalResult.toString());
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "problem: ", t);
            }

        }
        // The inherited parseResponse supplies the result, whether or not the local update above
        // threw.
        return super.parseResponse(jsonObject);
    }

    /**
     * Failures are only logged, so the caller's flow continues either way.
     */
    private void needsRelogin() {
        try {
            getLogger().info("after deleting fb association, removing fb info");
            getApp().getFeedManager().logout(false);
            getApp().removeSocialAssociation(getApp().getFeedManager().getProviderKey());
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Problem logging out of fb: ", t);
        }
    }

    public String checkResult() {
        return email;
    }
}
