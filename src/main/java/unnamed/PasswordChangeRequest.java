/*
 * Changes the account password through "change_credentials", posting the old and new passwords as
 * URL-safe Base64 of JSON with a "B" prefix. If the reply has "user_cookie", the cookie is saved
 * and a new token is built from the app's current email and the new password.
 */
package unnamed;

import android.util.Base64;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PasswordChangeRequest extends ServerTask {
	
	private String newPassword;

	public PasswordChangeRequest(App app, String oldPassword, String passwordValue) {
		super("change_credentials", app, true);
		newPassword = passwordValue;
		try {
			// Only oldPassword is checked for null; with a null new password, JSONObject.put
			// removes the "new" key instead.
			if (oldPassword == null) {
				throw new IllegalArgumentException("bad values");
			}
			final JSONObject vals = new JSONObject();
			vals.put("old", oldPassword);
			vals.put("new", passwordValue);
			final String encoded = Base64.encodeToString(vals.toString().getBytes(), Base64.URL_SAFE);
			addPostPair(new BasicNameValuePair("pwd_params", "B"+encoded));
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		try {
			if (obj.has("user_cookie")) {
				final String cookie = obj.getString("user_cookie");
				if (cookie != null) {
					getApp().saveCookie(cookie);
				}
				// The email comes from the app, whereas EmailPasswordChangeRequest uses the new
				// email it has just saved.
				final String token2 = getApp().encodeToken(getApp().getEmail(), newPassword);
				getApp().saveToken2(token2);
			}
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
		}
		return getStatus();
	}

}
