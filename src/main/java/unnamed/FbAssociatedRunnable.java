package unnamed;

import com.zalsavan.gtv.activity.friends.FriendsActivity;

public class FbAssociatedRunnable implements Runnable {
	final FriendsActivity activity;
	
	public FbAssociatedRunnable(FriendsActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs after association succeeds, logs it, then opens the Facebook friends screen.
	 */
	@Override
	public void run() {
		activity.getLogger().info("Zalsavan account has been associated with FB.");
		activity.openAddFbFriends();
	}
	
}
