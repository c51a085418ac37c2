/*
 * Handles taps on the site list. A connected site checks for updates when the service is ready. A
 * site that is not connected sends the user to the import screen for this competition and that
 * site.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.fantasy.FantasySiteSelectActivity;
import com.zalsavan.gtv.data.FantasySite;

public class FantasySiteSelectItemClickListener
        implements AdapterView.OnItemClickListener
{
    final FantasySiteSelectActivity activity;

    private FantasySiteSelectItemClickListener(FantasySiteSelectActivity activity)
    {
        this.activity = activity;
    }

    public FantasySiteSelectItemClickListener(FantasySiteSelectActivity activity, FantasySiteStatusMapping access)
    {
        this(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        FantasySite site = FantasySiteSelectActivity.getSites(activity).get(position);
        // A null site at the position is ignored. Nothing in this method catches exceptions.
        if (site != null)
        {
            if (site.isConnected()) {
                // With no service, the not-ready status is shown only while the screen is visible;
                // otherwise the tap does nothing.
                if (activity.getService() == null) {
                    if (activity.isVisibleOnScreen()) {
                        activity.showStatusRes("Not Ready Yet", StringResources.pls_try_again_later);
                    }
                } else {
                    // The checking message is shown before the update task for this site starts.
                    activity.showSuccessMessage(activity.getString(StringResources.checking_for_updates), "");
                    new FantasySiteUpdateTask(site, activity).execute();
                }
            }
            else {
                // Any site that is not connected opens the import screen; disconnected ones first get a
                // login-expired message.
                if (site.isDisconnected()) {
                    activity.showMessage("Login Expired", "Please login again");
                }
                activity.launchFantasyImport(FantasySiteSelectActivity.getCompetitionId(activity), site.getId());
            }
        }
    }
}
