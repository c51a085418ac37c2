/*
 * Asks the "change_credentials" endpoint to change the account email. The new email and the
 * password are sent as URL-safe Base64 of a JSON object. When the response holds "user_cookie",
 * the app saves the cookie, the new email and a token built from that email and the password.
 */
package unnamed;

import android.util.Base64;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EmailPasswordChangeRequest extends ServerTask {
	
	private String email, password;

	public EmailPasswordChangeRequest(App app, String emailValue, String passwordValue) {
		super("change_credentials", app, true);
		email = emailValue;
		password = passwordValue;
		try {
			// A null email or password throws here and is caught below, leaving status -1 and no
			// post field.
			if (emailValue == null || passwordValue == null) {
				throw new IllegalArgumentException("bad values");
			}
			final JSONObject values = new JSONObject();
			values.put("new", emailValue);
			values.put("pwd", passwordValue);
			// The "B" prefix is added in front of the encoded text; Base64.URL_SAFE writes '-' and
			// '_' in place of '+' and '/'.
			final String encoded = Base64.encodeToString(values.toString().getBytes(), Base64.URL_SAFE);
			addPostPair(new BasicNameValuePair("email_params", "B"+encoded));
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
			setStatus(-1);
		}
	}

	@Override
	protected int parseResponse(JSONObject obj) {
		try {
			// Without "user_cookie" nothing is stored, and the status is returned unchanged.
			if (obj.has("user_cookie")) {
				final String cookie = obj.getString("user_cookie");
				if (cookie != null) {
					getApp().saveCookie(cookie);
				}
				getApp().setEmail(email);
				final String token2 = getApp().encodeToken(email, password);
				getApp().saveToken2(token2);
			}
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
		}
		return getStatus();
	}

}
