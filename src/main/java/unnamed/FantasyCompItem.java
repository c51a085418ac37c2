package unnamed;

import com.zalsavan.gtv.activity.fantasy.FantasyCompListFrag;

/**
 * Holds one row of the fantasy competitions list: the competition reference, its id copied at
 * construction, whether a separator heads the row and whether the row is selectable.
 */
public class FantasyCompItem
{
	private final FantasyTeamRef competition;

	final FantasyCompListFrag frag;

	public boolean showSeparator;
	public int competitionId;
	
	boolean selectable;

	
	public static FantasyTeamRef getCompetition( FantasyCompItem compItem )
	{
		return compItem.competition;
	}

	
	public FantasyCompItem( FantasyCompListFrag frag,
			boolean isFirst,
			FantasyTeamRef comp,
			boolean sel )
	{
		this.frag = frag;

		this.showSeparator = isFirst;
		// The id is read once from comp here, and isPlaceholder tests this copy.
		this.competitionId = comp.getId();
		
		this.competition = comp;

		this.selectable = sel;
	}

	
	public boolean isPlaceholder()
	{
		// Ids -1 and -2 mark placeholders, which supply their own FantasyTeamRef when the service has
		// none.
		return competitionId==-2 ||
				competitionId==-1;
	}

}
