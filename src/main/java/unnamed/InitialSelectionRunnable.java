/*
 * Sets the list's selection to the first row only when the app reports no saved selection, so a
 * restored position is not overwritten. Failures are logged at SEVERE.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.view.ListViewDpad;

import java.util.logging.Level;

public class InitialSelectionRunnable implements Runnable {
    final GuideActivity activity;
    final ListViewDpad listView;

    public InitialSelectionRunnable(GuideActivity activity, ListViewDpad listView) {
        super();
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void run() {
        try {
            if (!activity.getApp().hasSavedSelection()) {
                listView.setSelection(0);
            }
        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "problem setting initial selection: ", ex);
        }
    }
}
