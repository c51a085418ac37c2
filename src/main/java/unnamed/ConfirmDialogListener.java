/*
 * Handles a dialog button press by starting a PageLoadTask built from the stored team's site id
 * and competition id and tied to the teams activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;

import java.util.logging.Level;

public class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final FantasyTeamRef item;
	final SettingsFantasyTeamsActivity activity;

	public ConfirmDialogListener(final SettingsFantasyTeamsActivity activity, final FantasyTeamRef item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Errors from building or starting the task are logged as severe, so the click never
		// throws into the dialog.
		try {
			new PageLoadTask(item.getSiteId(), activity, item.getCompetitionId()).execute(); 
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

}
