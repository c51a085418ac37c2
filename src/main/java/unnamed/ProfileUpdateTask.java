package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Sends name changes to the server.
 */
public class ProfileUpdateTask extends ServerTask {
	private String firstName;
	private String lastName;

	public ProfileUpdateTask(App m, String first, String last) {
		super("profile", m, true);
		
		this.firstName = first;
		this.lastName = last;
		
		try {
			// At least one name is required; otherwise nothing is posted and status becomes -1.
			if (first == null && last == null) throw new IllegalArgumentException("bad values");
			
			JSONObject profile = new JSONObject();
			// org.json drops a key whose value is null, so a null name is not sent.
			profile.put("fname", first);
			profile.put("lname", last);
			
			addPostPair(new BasicNameValuePair("profile_prefs", profile.toString()));
		} catch (Exception ex) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", ex);
			setStatus(-1);
		}
	}
	
	@Override
	protected int parseResponse(JSONObject msg) {
		try {
			// Each name that was sent is stored locally after success; a null name is left as it was.
			if (firstName != null) getApp().setFirstName(firstName);
			if (lastName != null) getApp().setLastName(lastName);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		
		return getStatus();
	}
}
