/*
 * Runnable that logs the simple class name of the view that currently holds focus in the activity.
 * Errors are logged and swallowed.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class FocusLogger implements Runnable {

    final AbstractActivity activity;

    public FocusLogger(AbstractActivity gameActivity) {
        this.activity = gameActivity;
    }

    public void run() {

        try {
            final View focusView = activity.getCurrentFocus();
            // With no focused view, an empty name is logged rather than null.
            String focusName = (null != focusView) ? focusView.getClass().getSimpleName() : "";
            activity.getLogger().info("100ms after handledFocusKey, focus is: " + focusName);
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }
}
