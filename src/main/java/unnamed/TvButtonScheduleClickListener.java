/*
 * Click handler for the full-schedule row. When the fragment still has an activity, it passes all
 * filtered broadcasts to TvButtonAdapter.showSchedule, which opens the HTML schedule dialog. Any
 * exception is logged as severe.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.logging.Level;

class TvButtonScheduleClickListener implements View.OnClickListener {
    final TvButtonAdapter adapter;

    TvButtonScheduleClickListener(TvButtonAdapter tvButtonAdapter) {
        this.adapter = tvButtonAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            if (this.adapter.fragment.getFragsActivity() != null) {
                ArrayList<WatchRecord> broadcastsFiltered = this.adapter.fragment.getBroadcastsFiltered();
                this.adapter.showSchedule(broadcastsFiltered);
            }
        } catch (Throwable th) {
            this.adapter.fragment.getLogger().log(Level.SEVERE, "problem: ", th);
        }
    }
}
