/*
 * Launches the Sling player for one chosen broadcast. It looks up the player intent again, puts
 * the broadcast's channel number into the intent's EXTRA_TEXT, starts the intent, and records a
 * "launch"/"sling" event keyed by that channel and the game id. SlingWatchClickListener creates
 * it, then either calls it directly for one broadcast or hands it to the fragment's chooser for
 * several.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;

import java.util.logging.Level;
import java.util.logging.Logger;

class SlingLaunchCallback implements RecordClickHandler {
    final SlingWatchClickListener clickHandler;

    SlingLaunchCallback(SlingWatchClickListener slingWatchClickListener) {
        this.clickHandler = slingWatchClickListener;
    }

    @Override
    public void handleRecordClick(WatchRecord watchRecord, View view) {
        try {
            GamePageActivity fragsActivity = this.clickHandler.adapter.fragment.getFragsActivity();
            // Without an attached activity there is nothing to launch from, so the request is
            // dropped silently.
            if (fragsActivity == null) {
                return;
            }
            Intent slingIntent = fragsActivity.findSlingPlayerIntent();
            if (slingIntent == null) {
                fragsActivity.showMessage("Cannot find Sling app", "");
            } else {
                // For example, channel number 206 becomes the text "206", which serves both as the
                // intent extra and as the event label.
                String channel = String.valueOf(watchRecord.getChannelNumber());
                slingIntent.putExtra("android.intent.extra.TEXT", channel);
                fragsActivity.startActivity(slingIntent);
                fragsActivity.getApp().trackEvent("launch", "sling", channel, this.clickHandler.adapter.fragment.getGame().getId());
            }
        } catch (Throwable th) {
            Logger logger = this.clickHandler.adapter.fragment.getLogger();
            Level level = Level.SEVERE;
            logger.log(level, "Cannot handle: ", th);
        }
    }
}
