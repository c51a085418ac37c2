package unnamed;

import com.zalsavan.gtv.activity.nobar.SplashActivity;

public class SplashGuiThreadRunnable implements Runnable {

	final SplashActivity activity;
	
	public SplashGuiThreadRunnable(SplashActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		this.activity.getLogger().info("had to force GUI thread.");
		// Logs that the GUI thread was forced, then starts a new network task.
		new SplashNetworkTask(activity).execute();
	}

}
