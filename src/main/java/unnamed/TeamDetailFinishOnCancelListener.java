/*
 * Finishes the team detail activity whenever the dialog it listens to is cancelled, for example
 * with the back key on a cancelable dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.settings.SettingsTeamDetailActivity;

public class TeamDetailFinishOnCancelListener implements DialogInterface.OnCancelListener {
    final SettingsTeamDetailActivity activity;

    public TeamDetailFinishOnCancelListener(SettingsTeamDetailActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
