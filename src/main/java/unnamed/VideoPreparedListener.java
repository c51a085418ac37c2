/*
 * Handles a prepared video. It hides the progress view, sets the activity's focus-lost flag, and
 * starts playback through retryStart only while the activity is resumed.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;

import java.util.logging.Level;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

	final MP4VideoActivity activity;
	
	public VideoPreparedListener(MP4VideoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
	    try {
			MP4VideoActivity.getProgressView(activity).setVisibility(View.GONE);

			MP4VideoActivity.setFocusLost(activity, true);
			
			// A video prepared while the activity is not resumed is not started here; it is left
			// for another retryStart call.
			if (MP4VideoActivity.isResumed(activity)) {
				MP4VideoActivity.retryStart(activity);
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Problem with alert: ", e);
		}		
	}
}
