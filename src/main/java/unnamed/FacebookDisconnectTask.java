/*
 * Disconnects the Facebook association as an AsyncTask. Before the work starts it turns on
 * progress and, when asked, warns that the old association will be removed. In the background it
 * builds an auth token from the associated Facebook id and sends a disconnect
 * SocialAssociateRequest; on success it drops the stored association for the feed manager's
 * provider key. Back on the UI thread it shows a failure message for codes other than 0 and -23,
 * then clears progress and finishes the activity. The activity is held weakly, while the App is
 * held strongly for the background step.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.SettingsLoginActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class FacebookDisconnectTask extends AsyncTask<Void, Void, Integer> {

    private final WeakReference<AbstractActivity> activityRef;
    private final boolean removeOldAssociation;
    /**
     * Captured in the constructor, so doInBackground never has to reach the activity, which may be
     * gone by then.
     */
    private final App app;

    public FacebookDisconnectTask(AbstractActivity activity, boolean removeOldAssociation) {
        this.removeOldAssociation = removeOldAssociation;
        this.activityRef = new WeakReference<AbstractActivity>(activity);
        this.app = activity.getApp();
    }

    @Override
    protected void onPreExecute() {
        AbstractActivity activity = activityRef.get();
        if (activity != null) {
            try {
                activity.updateProgress(true);
                // The warning shows only when the caller asks for it; progress is turned on in
                // both cases.
                if (removeOldAssociation) {
                    AlertDialogs.showExitAlert(
                            activity,
                            "Facebook Mismatch",
                            "This device has a different Facebook login than the one " +
                                    "previously stored with your Playvue account, so that old association will be " +
                                    "removed from your Playvue account. Please use the Account Info settings to explicitly "
                                    +
                                    "connect to your current Facebook login if that is what you want.");
                }
            } catch (Throwable t) {
                // Dialog failures are logged rather than rethrown, so the background step still
                // runs.
                activity.getLogger().log(Level.SEVERE, "problem: ", t);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            String uncachedUserId = app.getFeedManager().buildAuthToken(app.getAssociatedFacebookId());

            SocialAssociateRequest request =
                    new SocialAssociateRequest(app, uncachedUserId, true /*disconnect*/);

            // This status code becomes the task result whether or not isOk holds.
            int result = request.execute2();
            // The local association is removed only after the request reports success, so a failed
            // request leaves the stored link in place.
            if (request.isOk()) {
                app.removeSocialAssociation(app.getFeedManager().getProviderKey());
            }

            return result;
        } catch (Throwable t) {
            LoggingBase.getStaticLogger(SettingsLoginActivity.class).log(Level.SEVERE, "problem: ", t);
        }

        // -1 marks an exception; onPostExecute treats it like any other failing code and shows the
        // message.
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The cast means the task must be started from SettingsLoginActivity, although the
        // constructor accepts any AbstractActivity; another type throws ClassCastException here.
        SettingsLoginActivity lia = (SettingsLoginActivity) activityRef.get();
        if (lia != null) {
            try {
                // Codes 0 and -23 suppress the message. For example, -1 from an exception shows
                // it, but only while the activity is alive and on screen.
                if (!lia.isDestroyed() && lia.isVisibleOnScreen() &&
                        result != 0 && result != -23) {
                    lia.showMessage(
                            "Facebook Problem", "Disconnect failed. Please check Facebook associations later.");
                }
            } catch (Throwable t) {
                lia.getLogger().log(Level.SEVERE, "problem: ", t);
            } finally {
                // Reached whether the message was shown, skipped or threw, so progress is cleared
                // and the screen closed whenever the activity still exists.
                lia.updateProgress(false);
                lia.finish();
            }
        }
    }
}
