/*
 * Fetches the user's profile and copies names, email and associated social ids into the app, each
 * only when its key is present.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Syncs the user profile from the server.
 */
public class ProfileSyncTask extends ServerTask {
	public ProfileSyncTask(App app) {
		super("profile", app, true);
	}
	
	public ProfileSyncTask(App app, boolean loginRetry) {
		this(app);
		setLoginRetryAllowed(loginRetry);
	}
	
	@Override
	protected int parseResponse(JSONObject msg) {
		applyProfile(msg);
		
		return getStatus();
	}
	
	private void applyProfile(JSONObject msg) {
		try {
			// A response without profile_prefs is only logged. A value of the wrong type jumps to
			// the catch, sets status -1 and skips the fields after it.
			if (! msg.has("profile_prefs")) {
				getLogger().severe("missing profile_prefs!");
			} else {
				JSONObject profile = msg.getJSONObject("profile_prefs");
				if (profile.has("fname")) {
					String fname = profile.getString("fname");
					getApp().setFirstName(fname);
				}
				
				if (profile.has("lname")) {
					String lname = profile.getString("lname");
					getApp().setLastName(lname);
				}
				
				if (profile.has("email")) {
					String email = profile.getString("email");
					//the placeholder address is not stored
					if (! email.equalsIgnoreCase("foo@dummy")) {
						getApp().setEmail(email);
					}
				}
				
				if (profile.has("social_ids")) {
					String socialIds = profile.getString("social_ids");
					// The social ids arrive and are stored as a single string.
					getApp().setAssociatedSocialIds(socialIds);
				}
			}
		} catch (Throwable t) {
			setStatus(-1);
			getLogger().log(Level.SEVERE, "Problem getting profile from server: ", t);
		}
	}
}
