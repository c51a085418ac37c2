/*
 * Cancel listener that sets the activity result to RESULT_CANCELED and then opens the drawer
 * panel. A Throwable from either call is caught and logged.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class OpenDrawerOnCancelListener implements DialogInterface.OnCancelListener {
    final GuideActivity activity;

    public OpenDrawerOnCancelListener(GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface di) {
        // The cancel event has already closed the dialog, so only the activity is updated here.
        try {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.openDrawerPanel();
        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "problem: ", ex);
        }
    }
}
