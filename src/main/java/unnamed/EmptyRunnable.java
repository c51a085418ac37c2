/*
 * A Runnable whose run does nothing; it only keeps a reference to the share activity.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.ShareActivity;

public class EmptyRunnable implements Runnable {

  final ShareActivity activity;

  public EmptyRunnable(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
  }
}
