/*
 * Retries starting the video in the activity when run, typically as a delayed handler task.
 */
package unnamed;

import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;

public class VideoDelayedRunnable implements Runnable {

	final MP4VideoActivity activity;

	public VideoDelayedRunnable(com.zalsavan.gtv.activity.nobar.MP4VideoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MP4VideoActivity.retryStart(activity);
	}
}
