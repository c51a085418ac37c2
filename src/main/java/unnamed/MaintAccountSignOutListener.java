/*
 * Signs the user out on click. It turns off Facebook error display, clears the local token, cookie
 * and fantasy team preference, and resets the service if one is bound. It then removes the stored
 * Facebook association, starts a SignOutTask for the remaining work, and tracks the event.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.settings.SettingsMaintAccountActivity;

import java.util.logging.Level;

public class MaintAccountSignOutListener implements View.OnClickListener {
    final SettingsMaintAccountActivity activity;

    private MaintAccountSignOutListener(SettingsMaintAccountActivity activity) {
        this.activity = activity;
    }

    public MaintAccountSignOutListener(SettingsMaintAccountActivity activity, MaintAccountRefreshRunnable ignored) {
        this(activity);
    }

    @Override
    public void onClick(View v) {
        try {
            SettingsMaintAccountActivity.getFbCallback(activity).setShowErrors(false);
            // Read before anything is cleared, so the event below reports the username held before
            // sign-out.
            String username = activity.getApp().getUsername();

            // Clear user info from app
            activity.getApp().clearToken2();
            activity.getApp().clearCookie();
            activity.getApp().saveFantasyTeamPref(null);

            IService service = activity.getService();
            if (service != null) {
                service.resetAll();
            }

            // Clear stored facebook associate
            activity.getApp().removeSocialAssociation(activity.getApp().getFeedManager().getProviderKey());

            // The task finishes this listener's activity when it completes.
            new SignOutTask(this).execute();

            activity.getApp().trackEventWithValue("account", "sign_out", username, 0L);
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
