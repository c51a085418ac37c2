/*
 * Wraps a competition's JSON object: name, title and the following flag are read from it, and
 * setFollowing writes the flag back, while order, group and selection live only in fields. Natural
 * ordering is by name, which keeps the members of a CompetitionGroup sorted. JSON read errors are
 * logged at SEVERE and returned as null or false rather than thrown.
 */
package unnamed;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class Competition extends JsonModel implements Comparable<Competition> {
	/**
	 * Held only in memory and never written into the JSON.
	 */
	private int order;
	private CompetitionGroup group;
	private boolean selected;

	public int getOrder() {
		return order;
	}

	public void setOrder(final int order) {
		this.order = order;
	}

	@Override
	public int compareTo(final Competition another) {
		return compareByName(another);
	}

	public int compareByName(final Competition another) {
		// A null argument or a null name on either side yields 0, so a nameless competition ties
		// with every other one, and a TreeSet treats such ties as duplicates.
		if (another == null || getName() == null || another.getName() == null) {
			return 0;
		}
		return getName().compareTo(another.getName());
	}

	public Competition(final JSONObject json) {
		super(json);
	}

	public String getName() {
		try {
			final JSONObject json = getJson();
			return json.getString("name");
		} catch (final JSONException e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
		return null;
	}

	public void setGroup(final CompetitionGroup group) {
		this.group = group;

	}

	public void setSelected(final boolean selected) {
		this.selected = selected;

	}

	public CompetitionGroup getGroup() {
		return group;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isFollowing() {
		try {
			final JSONObject json = getJson();
			return json.getBoolean("following");
		} catch (final JSONException e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
		return false;
	}

	public String getTitle() {
		try {
			final JSONObject json = getJson();
			return json.getString("title");
		} catch (final JSONException e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
		return null;
	}

	public void setFollowing(final boolean following) {
		try {
			final JSONObject json = getJson();
			json.put("following", following);
		} catch (final JSONException e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
	}
}
