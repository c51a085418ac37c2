package unnamed;

import com.zalsavan.gtv.settings.SettingsLocalTeamsActivity;

/**
 * A refresh does not reload the list here. It asks the activity to request the device location
 * again.
 */
public class LocalTeamsRefreshCallback implements Callback {

    final SettingsLocalTeamsActivity activity;

    public LocalTeamsRefreshCallback(SettingsLocalTeamsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        SettingsLocalTeamsActivity.triggerLocationRequest(activity);
    }
}
