/*
 * Sends a "register_user" task with name and login pairs. When parsing the response, it stores the
 * returned user cookie and copies the registration details into the App. When social params are
 * present, it records the sign-in type as Facebook, tracks an AppsFlyer "facebook_on" event and
 * adds a social association for the feed manager's current user. A failure while building or
 * parsing sets the status to -1 instead of throwing.
 */
package unnamed;

import com.appsflyer.AppsFlyerLib;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.App.SIGN_IN_TYPE;
import com.zalsavan.gtv.IService;

import java.util.HashMap;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks server to register a new user using the given params. Will return user_cookie.
 */
public class RegisterUserRequest extends ServerTask {

    private String firstName;
    private String lastName;
    private String email;
    private String loginParams;
    private String socialParams;

    public RegisterUserRequest(App app, IService service, String firstName, String lastName, String email,
            String loginParams, String socialParams) {
        super("register_user", app, service, true);
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.loginParams = loginParams;
        this.socialParams = socialParams;
        try {
            addBaseParams();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }
    }

    protected void addBaseParams() {
        // Without login params nothing is posted, names included, and social params are only
        // posted alongside login params.
        if (loginParams != null) {
            addPostPair(new BasicNameValuePair("login_params", loginParams));
            addPostPair(new BasicNameValuePair("first_name", firstName));
            addPostPair(new BasicNameValuePair("last_name", lastName));
            if (socialParams != null) {
                addPostPair(new BasicNameValuePair("social_params", socialParams));
            }
        }
    }

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            // A missing cookie returns -1 at once and skips every App update below. An empty
            // cookie also sets -1, but it still falls through and stores the user details.
            if (!jsonObject.has("user_cookie")) {
                getLogger().warning("no cookie!");
                setStatus(-1);
                return getStatus();
            } else {
                String cookie = jsonObject.getString("user_cookie");
                if (cookie.length() > 0) {
                    getApp().saveCookie(cookie);
                } else {
                    getLogger().warning("cookie has len 0!");
                    setStatus(-1);
                }
            }

            // The email is stored both as the username and as the email.
            getApp().setUsername(email);
            getApp().setFirstName(firstName);
            getApp().setLastName(lastName);
            getApp().setEmail(email);
            getApp().saveToken2(loginParams);
            getApp().setSignInType(socialParams != null ? SIGN_IN_TYPE.SIGN_IN_TYPE_FACEBOOK : SIGN_IN_TYPE.SIGN_IN_TYPE_USER);

            if (socialParams != null) {
                // track event with appsflyers
                FacebookProfile fbUser = getApp().getFeedManager().getUser();
                // With no feed-manager user, neither the event nor the association is recorded,
                // though the sign-in type is already set to Facebook.
                if (fbUser != null) {
                    // This inner catch keeps a tracking failure from changing the status or
                    // skipping the association below.
                    try {
                        HashMap<String, Object> eventValue = new HashMap<String, Object>();
                        AppsFlyerLib.trackEvent(getApp().getApplicationContext(), "facebook_on", eventValue);
                    } catch (Throwable t) {
                        getLogger().log(Level.SEVERE, "problem with AppsFlyer event: ", t);
                    }

                    getApp().addSocialAssociation(getApp().getFeedManager().getProviderKey(), fbUser.getId());
                }
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
            setStatus(-1);
        }
        // On success the status is whatever value was current before parsing, since nothing here
        // changes it.
        return getStatus();
    }
}
