/*
 * Holds a set of franchises together with an integer count.
 */
package unnamed;

import java.util.Set;

public class LeagueSelection
{
	public Set<Franchise> items;
	public int count;
	
	public LeagueSelection(Set<Franchise> items, int count)
	{
		this.items = items;
		this.count = count;
	}
}
