/*
 * Reads a reference to a fantasy team from JSON: its ids, league, trimmed team name and
 * elimination state. Equality and hash use the id alone, while sorting goes by name and then
 * league name, so compareTo can return 0 for refs that equals calls different.
 */
package unnamed;

import org.json.JSONObject;

public class FantasyTeamRef extends JsonModel implements Comparable<FantasyTeamRef> {
	@Override
	public int compareTo(final FantasyTeamRef another) {
		return compareByName(another);
	}

	public FantasyTeamRef(final JSONObject obj) {
		super(obj);
	}

	public int getId() {
		return getInt2("id");
	}

	public void setId(final int id) {
		setInt2("id", id);
	}

	public int getCompetitionId() {
		return getInt2("competition_id");
	}

	/**
	 * Unboxes the argument, so a null Integer throws NullPointerException.
	 */
	public void setCompetitionId(final Integer competitionId) {
		setInt2("competition_id", competitionId.intValue());
	}

	public int getSiteId() {
		return getInt2("site_id");
	}

	public void setSiteId(final Integer siteId) {
		setInt2("site_id", siteId.intValue());
	}

	public String getLeagueName() {
		return getString2("league_name");
	}

	public String getName() {
		return getString2("name").trim();
	}

	public void setName(final String name) {
		setString2("name", name);
	}

	public boolean isEliminated() {
		return getBoolean2("is_eliminated");
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final FantasyTeamRef that = (FantasyTeamRef) o;

		if (getId() != that.getId()) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return getId();
	}

	public int compareByName(final FantasyTeamRef another) {
		if (another == null) {
			return 0;
		}
		if (getName() == null || another.getName() == null) {
			return 0;
		}
		final int cmp = getName().compareTo(another.getName());
		if (cmp != 0) {
			return cmp;
		}
		// The names tie, so the league decides: "Eagles" in "A League" sorts before "Eagles" in "B
		// League"; a missing league on either side gives 0.
		if (getLeagueName() == null || another.getLeagueName() == null) {
			return 0;
		}
		return getLeagueName().compareTo(another.getLeagueName());
	}
}
