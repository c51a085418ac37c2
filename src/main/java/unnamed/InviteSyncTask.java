/*
 * Sends one Facebook invite to the server in the background. onPreExecute shows progress,
 * doInBackground runs an InviteRequest, and onPostExecute clears progress and reports a non-zero
 * result code as a failure.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.util.logging.Level;

public class InviteSyncTask extends AsyncTask<Void, Void, Integer> {

	final AddFbFriendsActivity activity;
    final String socialId;
    final Friend friend;
    

    protected void onPreExecute() {
        super.onPreExecute();
        activity.updateProgress(true);
    }

    @Override protected Integer doInBackground(Void... values) {
        return syncInvite();
    }

    protected Integer syncInvite() {
        // The code starts at -1, so an exception before the request returns still counts as a
        // failure.
        int errorCode = -1;
        try {
            InviteRequest task = new InviteRequest(activity.getApp(), socialId, friend);
            // execute2's return value alone decides the outcome; isOk is only logged.
            errorCode = task.execute2();
            boolean ok = task.isOk();

            if (ok) {
                activity.getLogger().info("Facebook invite synced to server");
            } else {
                activity.getLogger().info("Facebook invite failed to sync to server.");
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }

        return errorCode;
    }

    @Override protected void onPostExecute(Integer errorCode) {
        onSyncResult(errorCode);
    }

    protected void onSyncResult(Integer errorCode) {
        activity.updateProgress(false);

        // The failure status is shown only while the activity is visible; progress is cleared
        // either way.
        if ((errorCode != 0) && activity.isVisibleOnScreen()) {
        	activity.showStatusRes("Failed to Invite", StringResources.pls_try_again_later);
        }
    }

	public InviteSyncTask(AddFbFriendsActivity activity, String socialId, Friend friend) {
		super();
		this.activity = activity;
		this.socialId = socialId;
		this.friend = friend;
	}


}
