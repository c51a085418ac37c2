/*
 * Holds one row of the fantasy teams list: the team reference, whether the adapter shows the row
 * expanded with its separator and competition line, and the owning activity.
 */
package unnamed;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;

public class FantasyTeamItem {
	final public FantasyTeamRef team;
	final SettingsFantasyTeamsActivity activity;
	final boolean expanded;

	public FantasyTeamItem(SettingsFantasyTeamsActivity activity, boolean expanded, FantasyTeamRef team) {
		this.activity = activity;
		this.expanded = expanded;
		this.team = team;
	}

	/**
	 * A row with a null team is never a separator.
	 */
	public boolean isSeparator() {
		if (team != null) {
			final int id = team.getId();
			// the ids -1 and -2 mark separator rows
			if (id == -1 || id == -2) {
				return true;
			}
		}
		return false;
	}
}
