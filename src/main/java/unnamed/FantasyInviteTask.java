/*
 * Posts the invite message for a team in the background. The activity is held weakly and checked
 * before each phase.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyInviteActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class FantasyInviteTask extends AsyncTask<Void, Void, Integer>
{
    private final WeakReference<FantasyInviteActivity> activityRef;

    FantasyInviteTask(FantasyInviteActivity activity)
    {
        this.activityRef = new WeakReference<FantasyInviteActivity>(activity);
    }

    @Override
    protected void onPreExecute()
    {
        AbstractActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed())
            return;
        // Shows progress; onPostExecute's finally hides it again.
        activity.updateProgress(true);
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        FantasyInviteActivity activity = activityRef.get();
        // With the activity gone, -1 is returned, and onPostExecute likewise returns without doing
        // anything.
        if (activity == null || activity.isDestroyed())
            return -1;
        int result = -1;
        try
        {
            // The message is trimmed before it is posted with the team id.
            FantasyPostDiscussionRequest request =
                    new FantasyPostDiscussionRequest(
                            activity.getApp(),
                            (FantasyInviteActivity.getMessageField(activity)).getText().toString().trim(),
                            FantasyInviteActivity.getTeamId(activity));

            // Any Throwable leaves the result at -1, which onPostExecute reports as a failed
            // invite.
            result = request.execute2();
        }
        catch (Throwable t)
        {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        FantasyInviteActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed())
            return;
        try
        {
            // The share button is re-enabled before the visibility check, so it recovers even when
            // no message is shown.
            FantasyInviteActivity.getShareButton(activity).setEnabled(true);
            if (!activity.isVisibleOnScreen())
                return;
            // -85 sends the user back to import for the same competition and the team's site.
            if (result == -85)
            {
                activity.showMessage("Login Expired", "Please login again");
                // The site id comes from the service's game entry for this team.
                activity.launchFantasyImport(FantasyInviteActivity.getCompId(activity),
                        activity.getService().getGameEntry(FantasyInviteActivity.getTeamId(activity)).getSiteId());
            }
            else if (result != 0)
            {
                // Every other non-zero code, including -1, gets the same try-later status.
                activity.showStatusRes(
                        "Failed to Invite",
                        StringResources.pls_try_again_later);
            }
            else
            {
                activity.showSuccessMessage("Invitation Was Sent",
                        "");
                // Only a zero result closes the invite screen.
                activity.finish();
            }
        }
        catch (Throwable e)
        {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
        finally
        {
            activity.updateProgress(false);
        }
    }
}
