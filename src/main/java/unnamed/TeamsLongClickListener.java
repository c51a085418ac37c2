/*
 * Long-press handler for team rows that runs the same row handling as TeamsItemClickListener and
 * always consumes the long press.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;

public class TeamsLongClickListener implements View.OnLongClickListener {

	final SettingsFantasyTeamsActivity activity;

	public TeamsLongClickListener(SettingsFantasyTeamsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
        // one listener can handle both onClick and onLongClick
        TeamsItemClickListener handler = new TeamsItemClickListener(activity);
		handler.onClick(v);
		return true;
	}
}
