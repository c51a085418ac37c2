/*
 * Forwards a click on any view to the fragment's handleSeeAllTVSchedule, and logs any Throwable it
 * raises instead of passing it on.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;

import java.util.logging.Level;

public class ScheduleClickListener implements View.OnClickListener {
    final GamePageTvFragment fragment;

    public ScheduleClickListener(GamePageTvFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Catching Throwable stops a failure in the schedule handler from reaching the view's
        // click dispatch.
        try {
            this.fragment.handleSeeAllTVSchedule(v);
        } catch (Throwable e) {
            this.fragment.getLogger().log(Level.SEVERE, "problem: ", e);
        }

    }
}
