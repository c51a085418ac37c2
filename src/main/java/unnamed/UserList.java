package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class UserList extends JsonModel {
	private final int ownerId;

	public UserList(final JSONObject json, final int ownerId) {
		super(json);
		this.ownerId = ownerId;
	}

	public int getId() {
		return getInt2("id");
	}

	/**
	 * Keys of "users" are user ids parsed to int, and each value supplies manager_name and
	 * zalsavan_name. On the first failure, such as a non-numeric key, the users read so far are
	 * returned.
	 */
	public List<UserInfo> getUsers() {
		final List<UserInfo> ret = new ArrayList<UserInfo>();
		try {
			final JSONObject users = getJsonObject2("users");
			if (users != null) {
				final Iterator<String> keys = users.keys();
				while (keys.hasNext()) {
					final String k = keys.next();
					final JSONObject user = users.getJSONObject(k);
					if (user != null) {
						final String managerName = user.getString("manager_name");
						final String accountName = user.getString("zalsavan_name");
						ret.add(new UserInfo(Integer.valueOf(k), managerName, accountName));
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE,"problem: ", t);
		}
		return ret;
	}

	public int getOwnerId() {
		return ownerId;
	}
}
