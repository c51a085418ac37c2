/*
 * Dialog button handler that removes a team from preferences, saves them and updates notification
 * state. It passes the team id to the optional item listener, and logs any failure instead of
 * throwing.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.AbstractSettings;

import java.util.logging.Level;

public class DeleteTeamListener implements DialogInterface.OnClickListener {

    final AbstractSettings settings;
    final int teamId;
    final AdapterView.OnItemClickListener listener;

    public DeleteTeamListener(AbstractSettings settings, int i, AdapterView.OnItemClickListener listener) {
        this.settings = settings;
        this.teamId = i;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // The push state is read before removal so onNotificationPrefChanged gets the value
            // from before the change.
            boolean pnOn = settings.getApp().isPushOn();
            settings.getApp().removeTeam(teamId);
            settings.getApp().trackEvent("teams", "delete", String.valueOf(teamId), 0L);
            settings.getApp().savePreferences();
            settings.onNotificationPrefChanged(pnOn);
            dialog.cancel();
            if (listener != null) {
                // The team id goes in the id argument, with null parent and view and position 0.
                listener.onItemClick(null, null, 0, teamId);
            }
        } catch (Throwable e) {
            settings.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
