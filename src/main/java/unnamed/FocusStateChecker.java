/*
 * Records in the activity whether the first child of the window's content view holds focus. Any
 * error is logged.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class FocusStateChecker implements Runnable {

    final AbstractActivity activity;

    public FocusStateChecker(AbstractActivity gameActivity) {
        this.activity = gameActivity;
    }

    public void run() {

        try {
            ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
            // getChildAt returns null when the content view has no children, so the stored flag is
            // left as it was.
            View childView = contentView.getChildAt(0);
            if (childView != null) {
                // View.hasFocus is true when the child or any view inside it has focus.
                AbstractActivity.setFocusRequested(activity, childView.hasFocus());
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }
}
