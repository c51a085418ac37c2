/*
 * Wraps either a league or a sport for one row of the sports list, depending on which public
 * constructor is used; the listener argument is not stored.
 */
package unnamed;

import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

public class SportsListItem {
	private League item;
	SportEvent group;
	final SettingsSportsSelectActivity activity;

	public SportsListItem(SettingsSportsSelectActivity activity, League item, SportsGroupClickListener listener) {
		this(activity, item);
	}
	
	public SportsListItem(SettingsSportsSelectActivity activity, SportEvent group, SportsGroupClickListener listener) {
		this(activity, group);
	}

	private SportsListItem(SettingsSportsSelectActivity activity, League item) {
		this.activity = activity;
		this.item = item;
	}
	
	private SportsListItem(SettingsSportsSelectActivity activity, SportEvent group) {
		this.activity = activity;
		this.group = group;
	}

	public static League getItem(SportsListItem li) {
		return li.item;
	}
	
	public String getLabel() {
		return toString();
	}
	
	@Override
	public String toString() {
		// The label prefers the league name, then the sport title, and is "unknown" when neither
		// is set.
		return item != null ? item.getName() : (group != null ? group.getTitle() : "unknown");
	}
}
