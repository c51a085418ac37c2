/*
 * Links one activity to the service once binding completes. It holds the activity only weakly, so
 * the connection does not keep it alive. On connect it hands the service to the activity, shows
 * any pending message, rebuilds the drawer and may start a sport-info task, then queues
 * PostConnectRunnable, which ends in finishConnect. On disconnect it clears the activity's service
 * and queues DisconnectRunnable. The helper runnables read activityRef directly, so each one
 * re-checks it for null.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class ActivityServiceConnection extends LoggingBase implements ServiceConnection {
	WeakReference<AbstractActivity> activityRef;

	public ActivityServiceConnection(AbstractActivity activity) {
		this.activityRef = new WeakReference<AbstractActivity>(activity);
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder) {
		try {
			AbstractActivity activity = this.activityRef.get();

			if(activity != null) {
				// The binding flag is cleared before the destroyed check, so it is reset even when
				// the activity is already gone.
				activity.setBinding(false);
				if(!activity.isDestroyed()) {
					// The binder must be a ServiceBinder; any other binder throws here and ends in
					// the logged catch, leaving the service unset.
					ZalsavanService service = ((ServiceBinder) binder).getService();
					activity.setService(service);
					service.bindActivity(activity);

					if(service.hasPendingMessages()) {
						RankedItem item = service.getCurrentMessage();
						if(item != null && activity.usesDefaultLayout()) {
							activity.runOnUiThread(new ApplyPayloadRunnable(this, item));
						}
					}

					SlidingMenuAdapter smAdapter = activity.getDrawerAdapter();
					if(smAdapter != null) {
						smAdapter.rebuildGroups();

						// Sport info is fetched here only when the service reports push as
						// disabled.
						if(!service.isPushEnabled()) {
							this.startSportInfoTask(activity);
						}
					}

					activity.runOnUiThread(new PostConnectRunnable(this));
				}
			}
		}
		catch(Throwable t) {
			getLogger().log(Level.SEVERE, "service connect problem: ", t);
		}
	}

	private void startSportInfoTask(AbstractActivity activity) {
		try {
			new SportInfoTask(this, activity).execute();
		}
		catch(Throwable t) {
			getLogger().log(Level.SEVERE, "service connect problem starting sportinfo async: ", t);
		}
	}

	/**
	 * Opens the drawer automatically only while the feed-syncing flag is clear, then sets that
	 * flag, and skips the open when the user has opened the drawer by hand. Off large screens,
	 * ActivityRetryRunnable closes the drawer again after 3000 ms.
	 */
	final void finishConnect(AbstractActivity activity) {
		if(activity != null) {
			if (!activity.getApp().isFeedSyncing()
				&& activity.supportsSidebar()
				&& !activity.getApp().hasManuallyOpenedDrawer()) {
				activity.openDrawerPanel();

				if(!activity.getApp().isLargeScreenActivity(activity)) {
					WeakReference<Activity> actRef = new WeakReference<Activity>(activity);
					activity.getHandler()
						.postDelayed(new ActivityRetryRunnable(this, actRef),
									 3000L);
				}
				activity.getApp().setFeedSyncing(true);
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		AbstractActivity activity = this.activityRef.get();
		if(activity != null) {
			activity.setService((IService) null);

			System.gc();
			System.gc();
			getLogger().severe("service unbound from " + activity.getClass().getSimpleName());

			activity.runOnUiThread(new DisconnectRunnable(this));
		}
	}
}
