/*
 * Completes the sign-out that MaintAccountSignOutListener starts. It shows progress if the
 * activity still exists. In the background it logs out of the feed manager, uploads preferences,
 * updates push registration and broadcasts "fantasy_sync" with result 0. The UI step shows an
 * error when the upload status is non-zero and the screen is visible, then finishes the activity.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.logging.Level;

class SignOutTask extends AsyncTask<Void, Void, Integer> {

    final MaintAccountSignOutListener owner;

    SignOutTask(MaintAccountSignOutListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
        try {
            // Show busy UI
            super.onPreExecute();
            if (!this.owner.activity.isDestroyed()) {
                this.owner.activity.updateProgress(true);
            }
        } catch (Throwable t) {
            this.owner.activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    protected Integer doInBackground(Void... args) {
        try {
            // Runs after the listener has already cleared the token and cookie on the UI thread.
            this.owner.activity.getApp().getFeedManager().logout(false);

            PrefsUploadTask prefsUploadTask = new PrefsUploadTask(this.owner.activity.getApp());
            prefsUploadTask.execute2();

            if (this.owner.activity.getApp().needsGoogleReg()) {
                this.owner.activity.getLogger().info("logout causes google push change");
                this.owner.activity.getApp().registerGcmPush();
            } else {
                this.owner.activity.getApp().requestPushUpdate();
            }

            Intent fantasyTeamIntent = new Intent("fantasy_sync");
            fantasyTeamIntent.putExtra("result", 0);
            // Sent with a receiver permission, so only receivers holding that permission get it.
            this.owner.activity.getApp().sendBroadcast(fantasyTeamIntent, "com.zalsavan.permission.local.broadcast");

            // The preferences upload's status, not the logout's, decides success.
            return prefsUploadTask.getStatus();
        } catch (Throwable t) {
            this.owner.activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }

        // -1 after an exception shows the error when the screen is visible.
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            if (result != 0 && this.owner.activity.isVisibleOnScreen()) {
                this.owner.activity.showStatusRes("Cannot Reset",
                        StringResources.pls_try_again_later);
            }
        } catch (Throwable t) {
            this.owner.activity.getLogger().log(Level.SEVERE, "problem: ", t);
        } finally {
            // The activity finishes on every path, even after the error message.
            this.owner.activity.finish();
        }
    }
}
