/*
 * Reads a fantasy team's id, title, subtitle, price, display order and enabled flag from JSON;
 * natural ordering is by display_order, and localId lives only in memory.
 */
package unnamed;

import org.json.JSONObject;

public class FantasyTeam extends JsonModel implements Comparable<FantasyTeam> {
	public FantasyTeam(final JSONObject ft) {
		super(ft);
	}

	public int getId() {
		return getInt2("id");
	}

	public void setId(final int id) {
		setInt2("id", id);
	}

	public String getTitle() {
		return getString2("title");
	}

	public String getSubtitle() {
		return getString2("subtitle");
	}

	public String getPrice() {
		return getString2("price");
	}

	public int getDisplayOrder() {
		return getInt2("display_order");
	}

	public int compareByDisplayOrder(final FantasyTeam another) {
		// another must be non-null, because its display order is read directly; teams with equal
		// display_order compare as 0 whatever their ids.
		return Integer.valueOf(getDisplayOrder()).compareTo(another.getDisplayOrder());
	}

	public boolean isEnabled() {
		return getBoolean2("enabled");
	}

	private int localId;

	public void setLocalId(final int localId) {
		this.localId = localId;
	}

	public int getLocalId() {
		return localId;
	}

	@Override
	public int compareTo(final FantasyTeam another) {
		return compareByDisplayOrder(another);
	}
}
