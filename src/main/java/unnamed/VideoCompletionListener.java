/*
 * Ends the MP4 video screen when playback completes. It shows a "Video Finished" message, abandons
 * audio focus, and finishes the activity unless it is already finishing or destroyed.
 */
package unnamed;

import android.media.MediaPlayer;

import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;

import java.util.logging.Level;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
	final MP4VideoActivity activity;
	
	public VideoCompletionListener(MP4VideoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			activity.showSuccessMessage("Video Finished", "");
			// Focus is given up before the activity finishes.
			MP4VideoActivity.abandonFocus(activity);
			if (!activity.isFinishing() && !activity.isDestroyed()) {
				activity.finish();
			}
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Problem with alert: ", e);
		}
	}
}
