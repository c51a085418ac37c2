/*
 * Starts the sign-in import when the submit view is clicked.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.fantasy.FantasyImportSiteActivity;

import java.util.logging.Level;

public class FantasyImportClickListener implements View.OnClickListener
{
    final FantasyImportSiteActivity activity;

    public FantasyImportClickListener(FantasyImportSiteActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            // With no service yet the click is silently ignored; no task is started.
            if (activity.getService() == null)
                return;
            // The keyboard is hidden before the task starts. Each click creates a new task, and
            // its onPreExecute disables the submit button.
            activity.setKeyboardVisible(false);
            new FantasyImportTask(activity).execute();
        }
        catch (Throwable e)
        {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
