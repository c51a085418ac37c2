/*
 * When run, turns on the progress indicator of the GameListFragment's activity, or does nothing if
 * there is none; GameListUpdater turns it off in its finally.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fragments.GameListFragment;

public class SetLoadingTrueRunnable implements Runnable {
    final GameListFragment fragment;

    public SetLoadingTrueRunnable(GameListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        final AbstractActivity activity = fragment.getFragsActivity();
        if (activity != null) activity.updateProgress(true);
    }
}
