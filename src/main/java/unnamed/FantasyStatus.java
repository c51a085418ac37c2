/*
 * Holds four boolean flags stored in the JSON (air, acm, asp, ahp) plus an int flags field kept
 * only in memory, and defines equality over exactly those five values.
 */
package unnamed;

import org.json.JSONObject;

public class FantasyStatus extends JsonModel {
	public FantasyStatus(final JSONObject obj) {
		super(obj);
	}

	private int flags;

	public void setFlags(final int flags) {
		this.flags = flags;
	}

	public int getFlags() {
		return flags;
	}

	public boolean isAir() {
		return getBoolean2("air");
	}

	public void setAir(final boolean air) {
		setBoolean2("air", air);
	}

	public boolean isAcm() {
		return getBoolean2("acm");
	}

	public void setAcm(final boolean acm) {
		setBoolean2("acm", acm);
	}

	public boolean isAsp() {
		return getBoolean2("asp");
	}

	public void setAsp(final boolean asp) {
		setBoolean2("asp", asp);
	}

	public boolean isAhp() {
		return getBoolean2("ahp");
	}

	public void setAhp(final boolean ahp) {
		setBoolean2("ahp", ahp);
	}

	public boolean hasAny() {
		return isAir() || isAcm() || isAsp() || isAhp();
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final FantasyStatus that = (FantasyStatus) o;

		if (flags != that.flags) {
			return false;
		}
		// Any other JSON keys play no part in equality.
		if (!(isAcm() == that.isAcm() && isAhp() == that.isAhp() && isAir() == that.isAir()
				&& isAsp() == that.isAsp())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		// Folds the same five values as equals with the usual 31 multiplier, so equal statuses
		// hash alike; flags 2 with only air set gives 2*31+1=63, then 63*31*31*31=1876833.
		result = flags;
		result = 31 * result + (isAir() ? 1 : 0);
		result = 31 * result + (isAcm() ? 1 : 0);
		result = 31 * result + (isAsp() ? 1 : 0);
		result = 31 * result + (isAhp() ? 1 : 0);
		return result;
	}
}
