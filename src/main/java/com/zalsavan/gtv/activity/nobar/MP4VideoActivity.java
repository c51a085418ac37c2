/*
 * Plays a video full screen from a URL taken from the intent or from saved state, using a
 * VideoView with media controls. It holds transient audio focus on the music stream while playing.
 * Helper listeners reach its private state through the static accessors at the end. Starting
 * playback goes through isToastCooldownOver, which posts a VideoDelayedRunnable every 100 ms until
 * the activity is resumed and focusLost is set, and gives up after about 40 retries. Pausing saves
 * the position and gives up focus; resuming seeks back and restarts once focus is granted again.
 */
package com.zalsavan.gtv.activity.nobar;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.logging.Level;

import unnamed.LayoutResources;
import unnamed.StringResources;
import unnamed.VideoAudioFocusListener;
import unnamed.VideoCompletionListener;
import unnamed.VideoDelayedRunnable;
import unnamed.VideoErrorListener;
import unnamed.VideoPreparedListener;
import unnamed.ViewIds;

public class MP4VideoActivity extends AbstractNoActionBarActivity {
	private VideoView videoView;
	private String videoUrl;
	/**
	 * Position in milliseconds, captured in onPause and sought back to in onResume.
	 */
	private int savedPosition;
	private boolean wasPlaying;
	private boolean resumed;
	private boolean prepared;
	/**
	 * Changed only through setFocusLost; the start path needs it true before playback begins, and
	 * it decides whether the progress view shows.
	 */
	private boolean focusLost;
	private View progressView;
	/**
	 * Grows by one for each rescheduled start attempt; past 40 the screen gives up.
	 */
	private int retryCount;
	private MediaController mediaController;
	private AudioManager.OnAudioFocusChangeListener focusListener = new VideoAudioFocusListener(this, null);
	private boolean focusAbandoned;
	
	@Override
	public void doCreate(Bundle savedInstanceState) {
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Only a phone held in portrait is switched to landscape; other devices, and phones
		// already in landscape, keep their orientation.
		if (!isPhone() || isLandscape()) {
			getLogger().info("unchanged orientation");
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getLogger().info("requesting landscape orientation");
		}
		setContentView(LayoutResources.mp4_layout);
		progressView = findViewById(ViewIds.progress_down);
		if (getIntent()!=null && getIntent().getExtras()!=null) {
			videoUrl = getIntent().getExtras().getString("url");
		}
		// Falls back to the url saved by onSaveInstanceState when the activity is recreated
		// without the extra.
		if (videoUrl==null && savedInstanceState != null) {
			videoUrl = savedInstanceState.getString("url");
		}
		if (videoUrl==null || videoUrl.length()==0) {
			getLogger().warning("no video url. bailing back to game page!");
			finish();
		} else {
			// If focus is refused, requestAudioFocus2 has already shown a message and finished, so
			// videoView stays null.
			if (requestAudioFocus2()) {
				videoView = (VideoView) findViewById(ViewIds.surface);
				videoView.setKeepScreenOn(true);
				videoView.setOnCompletionListener(new VideoCompletionListener(this));
				videoView.setOnPreparedListener(new VideoPreparedListener(this));
				videoView.setOnErrorListener(new VideoErrorListener(this));
				mediaController = new MediaController(this);
				mediaController.setMediaPlayer(videoView);
				videoView.setMediaController(mediaController);
				videoView.setVideoURI(Uri.parse(videoUrl));
			}
		}
	}
	
	private boolean requestAudioFocus2() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Transient gain on the music stream; if the request throws, the error is only logged
			// and the result counts as granted.
			int requestFocus = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, 
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			
			if (requestFocus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				showAudioBusyMessage();
				finish();
				return false;
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE,"Cannot handle: ",t);
		}
		return true;
	}

	private void showAudioBusyMessage() {
		showMessage("Cannot get audio channel", "Please turn off other audio playback");
		
	}

	/**
	 * Gives up audio focus and sets focusAbandoned; reached from onPause, onBackPressed, onDestroy
	 * and abandonFocus.
	 */
	private void waitForService() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			getLogger().info("abandoning audio focus");
			audioManager.abandonAudioFocus(focusListener);
			this.focusAbandoned = true;
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Problem with alert: ",t);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putString("url", videoUrl);
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE,"Cannot handle: ",t);
		}
	}
	
	@Override
	public void onResume() {
		try {
			boolean paused = isPaused();
			super.onResume();
			resumed = true;
			// A prepared video that was playing only gets its controls focused and shown; playback
			// is not restarted here.
			if (prepared && wasPlaying && videoView != null) {
				mediaController.requestFocus();
				mediaController.show();
			} else {
				if (focusLost) {
					isToastCooldownOver();
				}
				// After a pause, playback resumes at savedPosition only if focus is granted again;
				// a refusal finishes the screen.
				if (paused && requestAudioFocus2()) {
					if (videoView!=null) {
						videoView.seekTo(savedPosition);
						videoView.start();
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE,"Cannot handle: ",t);
		}
	}
	
	@Override
	public void onPause() {
		try {
			// Only a playing video saves its position and drops focus, so wasPlaying stays false
			// if the screen pauses before playback starts.
			if (videoView!=null && videoView.isPlaying()) {
				videoView.pause();
				savedPosition = videoView.getCurrentPosition();
				waitForService();
				wasPlaying = true;
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE,"Cannot handle: ",t);
		}
		super.onPause();
	}

	// retries until the activity is resumed and ready, then starts playback
	private void isToastCooldownOver() {
		try {
			if (!prepared) {
				// Example: retryCount passes 0, 1, 2 and so on; when scheduleRetry receives 41 it
				// reports failure and closes, after 41 waits of 100 ms, about 4 seconds.
				if (!focusLost || !resumed) {
					scheduleRetry(retryCount++);
					return;
				} else {
					// prepared is set first, so later calls skip straight to the progress-view
					// update.
					videoView.requestFocus();
					prepared = true;
					if (requestAudioFocus2()) {
						videoView.start();
					} else {
						return;
					}
				}
			}
			if (progressView != null) {
				if (!focusLost) {
					progressView.setVisibility(View.VISIBLE);
				} else {
					progressView.setVisibility(View.GONE);
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
	
	private void scheduleRetry(int count) {
		if (count > 40)  {
			showStatusRes("Cannot start video", StringResources.pls_try_again_later);
			finish();
		} else {
			getHandler().postDelayed
				(new VideoDelayedRunnable(this), 100);
		}
	}

	@Override
	public void onDestroy() {
		waitForService();
		super.onDestroy();
	}
	
	@Override
    public void onBackPressed() {
        waitForService();
        super.onBackPressed();
    }
	
	/**
	 * Static accessors, each taking the activity as its first argument, let the helper classes
	 * read and set its private state.
	 */
	public static void retryStart(MP4VideoActivity array0) {
		array0.isToastCooldownOver();
	}

	public static boolean isFocusAbandoned(MP4VideoActivity array0) {
		return array0.focusAbandoned;
	}

	public static boolean wasPlaying(MP4VideoActivity array0) {
		return array0.wasPlaying;
	}

	public static MediaController getMediaController(MP4VideoActivity array0) {
		return array0.mediaController;
	}

	public static View getProgressView(MP4VideoActivity array0) {
		return array0.progressView;
	}

	public static boolean isPrepared(MP4VideoActivity array0) {
		return array0.prepared;
	}

	public static boolean isResumed(MP4VideoActivity array0) {
		return array0.resumed;
	}

	/**
	 * Returns the stored value so a caller can use it inline.
	 */
	public static boolean setFocusLost(MP4VideoActivity array0, boolean array1) {
		array0.focusLost = array1;
		return array1;
	}

	public static boolean setWasPlaying(MP4VideoActivity array0, boolean array1) {
		array0.wasPlaying = array1;
		return array1;
	}

	public static void abandonFocus(MP4VideoActivity array0) {
		array0.waitForService();
	}

	public static VideoView getVideoView(MP4VideoActivity array0) {
		return array0.videoView;
	}
}
