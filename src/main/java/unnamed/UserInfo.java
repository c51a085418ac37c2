/*
 * Holds a user's id and names and builds a display string from them.
 */
package unnamed;

public class UserInfo {
	public int id;
	public String managerName;
	public String accountName;

	UserInfo(final int id, final String managerName, final String accountName) {
		this.id = id;
		this.managerName = managerName;
		this.accountName = accountName;
	}

	public String getDisplayName() {
		// Both names must be non-null. Example: manager "M" with account "a" gives "M (a)", an
		// account alone gives "a", and two empty names give "???".
		final boolean hasMgr = managerName.length() > 0;
		final boolean hasAccount = accountName.length() > 0;
		String ret;
		if (hasMgr) {
			ret = this.managerName;
			if (hasAccount) {
				ret += " (" + accountName + ")";
			}
		} else {
			if (hasAccount) {
				ret = accountName;
			} else {
				ret = "???";
			}
		}
		return ret;
	}
}
