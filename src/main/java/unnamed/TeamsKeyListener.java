/*
 * Key handler for team rows. On release of key code 23 it handles the row's list position the same
 * way a click does and consumes the event; other keys and events are left unhandled.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;

import java.util.logging.Level;

public class TeamsKeyListener implements View.OnKeyListener {
	final SettingsFantasyTeamsActivity activity;

	public TeamsKeyListener(SettingsFantasyTeamsActivity activity) {
        this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch (keyCode)
				{
				case 23:
					ListView lv = SettingsFantasyTeamsActivity.getTeamList(activity);
					int position = lv.getPositionForView(v);
					// As in TeamsItemClickListener, a view not in the list or a position past the
					// row count is not handled, and the event falls through unconsumed.
					if (position != -1 && position >= 0 && position <= SettingsFantasyTeamsActivity.getRows(activity).size()) {
                        SettingsFantasyTeamsActivity.handleRowAt(activity, position);
						return true;
					}
					break;
				}
			}
		} catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}

		return false;
	}
}
