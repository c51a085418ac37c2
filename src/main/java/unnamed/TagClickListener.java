/*
 * Click handler for drawer rows that reads the clicked row's SlidingMenuItem from the view tag. It
 * expands or collapses group rows and saves that state, and dispatches leaf rows to the activity.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class TagClickListener implements View.OnClickListener {

    final AbstractActivity activity;

    public TagClickListener(AbstractActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public void onClick(View view) {

        try {
            // A tag of another type throws ClassCastException, which the catch below logs.
            SlidingMenuItem tagItem = (SlidingMenuItem) view.getTag();
            if (tagItem == null) {
                activity.getLogger().info("no tag");
                return;
            }
            if (tagItem.isExpandable()) {

                AbstractActivity.peekDrawerAdapter(activity).toggleGroup(tagItem);
                // Saved right after each toggle so the stored drawer state matches what is shown.
                activity.saveDrawerState();
            } else {

                AbstractActivity.dispatchDrawerItem(activity, tagItem);
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
