/*
 * Caches the child views of one team row, so FantasyTeamsAdapter looks them up once per inflated
 * view and keeps them in its tag.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FantasyTeamViewHolder {
	public View separator;
	public TextView title;
	public TextView subtitle;
	public RelativeLayout selectableItem;
	public TextView compTitle;
	public View iconContainer;

	FantasyTeamViewHolder() {}
}
