/*
 * On each update notification, asks SettingsLocalTeamsActivity to start a location request for the
 * held activity; it keeps no other state.
 */
package unnamed;

import com.zalsavan.gtv.settings.SettingsLocalTeamsActivity;

public class LocalTeamsRefreshCallback implements UpdateListener {

    final SettingsLocalTeamsActivity activity;

    public LocalTeamsRefreshCallback(SettingsLocalTeamsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate() {
        SettingsLocalTeamsActivity.triggerLocationRequest(activity);
    }
}
