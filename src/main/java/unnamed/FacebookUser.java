/*
 * Builds a Friend from a Graph API user by storing the id under sid and the display name, then
 * splitting that name into first and last names.
 */
package unnamed;

import com.facebook.model.GraphUser;

import java.util.logging.Level;

import org.json.JSONObject;

public class FacebookUser extends Friend {
	public FacebookUser(final GraphUser user) {
		super(new JSONObject());
		try {
			putString("sid", user.getId());
			String name = user.getName();
			if (name == null) {
				name = "";
			}
			setName(name);
			splitName();
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}

	}

	// first word becomes the first name, the rest the last name
	private void splitName() {
		String name = getName();
		if (name.length() > 0) {
			// Example: "Ann Marie Lee" gives first "Ann" and last "Marie Lee"; a single word
			// leaves the last name empty, and the empty pieces that repeated spaces produce add
			// nothing when joined.
			String[] parts = name.split(" ");
			if (parts != null) {
				if (parts.length > 0) {
					setFirstName(parts[0]);
				}
				String newlast = "";
				for (int i = 1; i < parts.length; i++) {
					if (newlast.length() > 0) {
						newlast += " ";
					}
					newlast += parts[i];
				}
				setLastName(newlast);

			}
		}
	}
}
