/*
 * Reads a group's name from its JSON and keeps its member competitions in a name-sorted set;
 * groups also compare by name.
 */
package unnamed;

import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public class CompetitionGroup extends JsonModel implements Comparable<CompetitionGroup> {
	@Override
	public int compareTo(final CompetitionGroup another) {
		return compareByName(another);
	}

	private int order;
	/**
	 * Sorted by Competition.compareTo, so members come out in name order and two with equal names
	 * count as one.
	 */
	private Set<Competition> members = new TreeSet<Competition>();

	public CompetitionGroup(final JSONObject obj) {
		super(obj);
	}

	public void setOrder(final int order) {
		this.order = order;

	}

	public void setMembers(final Set<Competition> set1) {
		// Refills the existing set rather than replacing it, so a set obtained earlier from
		// getMembers sees the new members; passing that same set here empties it, because clear
		// runs before addAll.
		members.clear();
		members.addAll(set1);
	}

	public int compareByName(final CompetitionGroup another) {
		if (another == null || getName() == null || another.getName() == null) {
			return 0;
		}
		return getName().compareTo(another.getName());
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

	public Set<Competition> getMembers() {
		return members;
	}

}
