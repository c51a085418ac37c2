/*
 * Sends an invitation for the team when the share view is clicked.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.fantasy.FantasyInviteActivity;

import java.util.logging.Level;

public class FantasyInviteClickListener
        implements View.OnClickListener
{
    final FantasyInviteActivity activity;

    private FantasyInviteClickListener(FantasyInviteActivity activity)
    {
        this.activity = activity;
    }

    public FantasyInviteClickListener(FantasyInviteActivity activity, FantasyInviteTask access)
    {
        this(activity);
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // The button is disabled before the task starts; FantasyInviteTask.onPostExecute
            // re-enables it.
            FantasyInviteActivity.getShareButton(activity).setEnabled(false);
            new FantasyInviteTask(activity).execute();
            // The event is tracked as soon as the task is started, before its result is known,
            // with the team id as its label and a value of 0.
            activity.getApp().trackEvent("fantasy_invite", "team", String.valueOf(FantasyInviteActivity.getTeamId(activity)), 0L);
        }
        catch (Throwable e)
        {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }
}
