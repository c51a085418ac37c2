/*
 * Calls the activity's doRefresh. An exception thrown by doRefresh propagates to whatever runs
 * this.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;

public class RefreshRunnable implements Runnable {
    final GuideActivity activity;

    public RefreshRunnable(GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.doRefresh();
    }
}
