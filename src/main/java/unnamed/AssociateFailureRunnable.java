/*
 * Logs that associating the account failed, then calls ShareActivity.clearAssociation on the
 * activity it was built with.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.ShareActivity;

public class AssociateFailureRunnable implements Runnable {

  final ShareActivity activity;

  public AssociateFailureRunnable(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.getLogger().info("Problem associating Zalsavan account.");
    ShareActivity.clearAssociation(activity);
  }
}
