/*
 * Dialog button handler whose click cancels the dialog that was clicked, whichever button it is
 * attached to.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;

public class FantasyTeamsCancelDialogListener implements DialogInterface.OnClickListener {
	final SettingsFantasyTeamsActivity activity;

	public FantasyTeamsCancelDialogListener(final SettingsFantasyTeamsActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
