/*
 * Applies a server picked from a settings dialog list. The clicked index, 0 through 9, selects one
 * ServerChoice constant, whose id is stored through ServerChoice.setServerChoice. Any other index
 * stores nothing. Afterwards the app's last-updated time is reset to 0, and the app is told of a
 * server change when the current server differs from the one captured at construction. Then the
 * activity refreshes.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.logging.Level;

public class ServerChoiceClickListener implements DialogInterface.OnClickListener {

	final SettingsActivity activity;
	final ServerChoice choice;

	public ServerChoiceClickListener(SettingsActivity activity, ServerChoice choice) {
		this.activity = activity;
		this.choice = choice;
	}

	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// The case order must match the order of entries in the dialog list. For example,
			// which = 2 stores the id of SERVER_TYPE_DEV.
			switch (which) {
				case 0:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_PROD.getId(), activity.getActivityContext());
					break;
				case 1:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_WEB1.getId(), activity.getActivityContext());
					break;
				case 2:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_DEV.getId(), activity.getActivityContext());
					break;
				case 3:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_STAGE.getId(), activity.getActivityContext());
					break;
				case 4:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_LELAND.getId(), activity.getActivityContext());
					break;
				case 5:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_JORDAN.getId(), activity.getActivityContext());
					break;
				case 6:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_TYLER.getId(), activity.getActivityContext());
					break;
				case 7:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_BEN.getId(), activity.getActivityContext());
					break;
				case 8:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_ESHITA.getId(), activity.getActivityContext());
					break;
				case 9:
					ServerChoice.setServerChoice(ServerChoice.SERVER_TYPE_JON.getId(), activity.getActivityContext());
					break;
				default:
					break;
			}
			// Runs for every index, including ones that map to no server.
			this.activity.getApp().setLastUpdated(0l);
			// This is a reference comparison with the choice passed at construction. If they
			// match, onServerChanged is skipped, but the refresh below still runs.
			if (ServerChoice.currentServer != this.choice) this.activity.getApp().onServerChanged();
			this.activity.doRefresh();
		} catch (Throwable t) {
			this.activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
}
