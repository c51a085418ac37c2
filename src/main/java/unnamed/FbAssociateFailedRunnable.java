/*
 * Logs a failed account association, then hands control to FriendsActivity.onAssociateFailed for
 * the held activity.
 */
package unnamed;

import com.zalsavan.gtv.activity.friends.FriendsActivity;

public class FbAssociateFailedRunnable implements Runnable {
	final FriendsActivity activity;
	
	public FbAssociateFailedRunnable(FriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.getLogger().info("Problem associating Zalsavan account.");
		FriendsActivity.onAssociateFailed(activity);
	}
	
}
