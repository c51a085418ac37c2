/*
 * Click handler behind the Sling row. It reads the game's broadcasts for the activity's server
 * time and shows a message instead of launching when the Sling app is missing or no broadcast
 * exists; otherwise it routes through a SlingLaunchCallback. The app check runs before the
 * broadcast check, so a missing app is reported even when there are no broadcasts.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

class SlingWatchClickListener implements View.OnClickListener {
    final TvButtonAdapter adapter;

    SlingWatchClickListener(TvButtonAdapter tvButtonAdapter) {
        this.adapter = tvButtonAdapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            GamePageActivity fragsActivity = this.adapter.fragment.getFragsActivity();
            if (fragsActivity == null) {
                return;
            }
            ArrayList<WatchRecord> broadcasts = this.adapter.fragment.getGame().getBroadcasts(fragsActivity.getServerTime());
            if (fragsActivity.findSlingPlayerIntent() == null) {
                fragsActivity.showMessage("Cannot find Sling app", "");
                return;
            }
            if (broadcasts.size() == 0) {
                fragsActivity.showMessage("Cannot find broadcast", "");
                return;
            }
            // With several broadcasts, the fragment asks which one to launch and then calls this
            // callback. A single broadcast launches at once, with a null view.
            RecordClickHandler slingLaunchCallback = new SlingLaunchCallback(this);
            if (broadcasts.size() > 1) {
                this.adapter.fragment.handleMultipleWatchNow(broadcasts, slingLaunchCallback);
            } else {
                slingLaunchCallback.handleRecordClick(broadcasts.get(0), null);
            }
        } catch (Throwable th) {
            Logger logger = this.adapter.fragment.getLogger();
            Level level = Level.SEVERE;
            logger.log(level, "Cannot handle: ", th);
        }
    }
}
