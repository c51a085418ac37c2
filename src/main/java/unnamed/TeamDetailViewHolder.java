package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * cache objects, so we don't look them up over and over again
 */
public class TeamDetailViewHolder {
	/**
	 * The detail adapter always hides separator and freeLabel.
	 */
	public TextView separator;
	public TextView title;
	public TextView subtitle;
	public TextView freeLabel;
	public CheckBox	checkbox;

	TeamDetailViewHolder() {}
}
