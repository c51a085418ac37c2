/*
 * Handles MediaPlayer errors by logging the codes, showing a try-again status if the screen is
 * visible, and finishing the activity.
 */
package unnamed;

import android.media.MediaPlayer;

import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;

import java.util.logging.Level;

public class VideoErrorListener implements MediaPlayer.OnErrorListener {

	final MP4VideoActivity activity;
	
	public VideoErrorListener(MP4VideoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			activity.getLogger().info("problem with video: " + what + " extra: " + extra);
			if (activity.isVisibleOnScreen()) {
				activity.showStatusRes("Problem with Video", StringResources.pls_try_again_later);
			}
			activity.finish();
		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Problem with alert: ", e);
		}		
		
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener and its "Video Finished" path.
		return true;
	}
}
