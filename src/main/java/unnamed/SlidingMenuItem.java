/*
 * Describes one menu entry as a type plus an integer id, with a visible flag the adapter reads
 * when deciding whether to draw an icon and an expanded flag that toJson writes out. isExpandable
 * is true for SPORT items and for the FAVORITES and OTHER_SPORTS league entries, the same groups
 * for which the adapter reports children.
 */
package unnamed;

import com.zalsavan.gtv.activity.sliding.SlidingMenuItemType;

import org.json.JSONObject;

public class SlidingMenuItem {

	public SlidingMenuItem(SlidingMenuItemType type, int id) {
		super();
		this.type = type;
		this.id = id;
		this.expanded = false;
	}

	public SlidingMenuItem(SlidingMenuItemType type, int id, boolean expanded) {
		super();
		this.type = type;
		this.id = id;
		this.expanded = expanded;
	}
	
	public boolean isExpandable() {
		if (type == SlidingMenuItemType.SPORT)
		{
			return true;
		}
		if (type == SlidingMenuItemType.LEAGUE)
		{
			switch (id)
			{
			case SlidingMenuAdapter.LeagueIds.FAVORITES:
			case SlidingMenuAdapter.LeagueIds.OTHER_SPORTS:
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns null, not a partly filled object, if any put throws.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("type", type.getType());
			json.put("expanded", expanded);
		} catch(Throwable t) {
			return null;
		}
		return json;
	}

	private boolean visible = true;

	public boolean getVisible() {
		return visible;
	}

	public int getId() {
		return id;
	}

	public SlidingMenuItemType getType() {
		return type;
	}

	private int id;

	private SlidingMenuItemType type;
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	private boolean expanded = false;

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

}
