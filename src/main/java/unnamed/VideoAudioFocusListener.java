/*
 * Reacts to audio focus changes for the MP4 video screen through static helpers on the activity. A
 * permanent loss stops playback, abandons focus and finishes the screen, but only once the
 * activity is resumed and the video is prepared. Before that, a loss is only logged. Both
 * transient kinds pause the video and set the was-playing flag, which a later focus gain reads to
 * give the media controller focus again. On a gain, focus is abandoned again if it was already
 * abandoned.
 */
package unnamed;

import android.media.AudioManager;

import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;

import java.util.logging.Level;

public class VideoAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	final MP4VideoActivity activity;
	
	private VideoAudioFocusListener(MP4VideoActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The completion listener argument is not kept; only the activity is stored.
	 */
	public VideoAudioFocusListener(MP4VideoActivity activity, VideoCompletionListener x) {
		this(activity);
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {
		try {
	        switch (focusChange) {
	        case AudioManager.AUDIOFOCUS_GAIN:
        		activity.getLogger().info("AudioFocus Gain");
				// The media controller only takes focus again when a video view exists and
				// playback had been paused by a transient loss.
				if (MP4VideoActivity.getVideoView(activity) != null && MP4VideoActivity.wasPlaying(activity)) {
		        	MP4VideoActivity.getMediaController(activity).requestFocus();
		        }
				if (MP4VideoActivity.isFocusAbandoned(activity)) {
					activity.getLogger().info("have already abandoned; calling to abandon audio focus again");
		        	MP4VideoActivity.abandonFocus(activity);
		        }
	            break;
	
	        case AudioManager.AUDIOFOCUS_LOSS:
	        	// Both flags must be set. A loss before the video is resumed and prepared is
	        	// treated as transient and leaves the activity running.
	        	if (MP4VideoActivity.isResumed(activity) && MP4VideoActivity.isPrepared(activity)) {
		        	activity.getLogger().info("AudioFocus Loss, quitting");
		    		if (MP4VideoActivity.getVideoView(activity) != null) {
		    			MP4VideoActivity.getVideoView(activity).stopPlayback();
		    		}
		        	MP4VideoActivity.abandonFocus(activity);
		        	activity.getLogger().info("lost audio focus in highlight, finishing");
					// The check keeps finish() from being called on an activity that is already
					// finishing or destroyed.
					if (!activity.isFinishing() && !activity.isDestroyed()) {
						activity.finish();
					}
	        	} else {
		        	activity.getLogger().info("AudioFocus Loss, considered transient before wasStarted");
	        	}
	            break;
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	        // Ducking is not applied: a loss that allows ducking pauses the video just like a
	        // plain transient loss.
	        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        		if (MP4VideoActivity.getVideoView(activity) != null) {
		        	activity.getLogger().info("AudioFocus Transient Loss, pausing");
        			MP4VideoActivity.getVideoView(activity).pause();
		        	MP4VideoActivity.setWasPlaying(activity, true);
        		} else {
	        		activity.getLogger().info("AudioFocus Transient Loss");
        		}
	            break;
	
	        }
		} catch (Throwable e) {
			// Any exception from the helpers or the video view is logged, so the focus callback
			// never throws.
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}		
	}

}
