/*
 * Dialog button handler that drops a sport from the app's preferences, then saves them and updates
 * notification state. It tells the optional item listener which sport was affected.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.AbstractSettings;

public class DeleteSportListener implements DialogInterface.OnClickListener {

    final AbstractSettings settings;
    final boolean isDelete;
    final int sportId;
    final AdapterView.OnItemClickListener listener;

    public DeleteSportListener(AbstractSettings settings, boolean delete, int i, AdapterView.OnItemClickListener listener) {
        this.settings = settings;
        this.isDelete = delete;
        this.sportId = i;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The push state is captured before the change, so onNotificationPrefChanged can compare
        // it with the state after deletion.
        boolean pnOn = settings.getApp().isPushOn();
        // isDelete picks deleteSport over removeSport. Both paths log the same "delete" event.
        if (isDelete) {

            settings.getApp().deleteSport(sportId);
        } else {

            settings.getApp().removeSport(sportId);
        }
        settings.getApp().trackEvent("sports", "delete", String.valueOf(sportId), 0L);
        settings.getApp().savePreferences();
        settings.onNotificationPrefChanged(pnOn);
        dialog.cancel();
        if (listener != null) {
            // No parent view or row exists here, so null and position 0 are passed and the sport
            // id travels in the id argument.
            listener.onItemClick(null, null, 0, sportId);
        }
    }
}
