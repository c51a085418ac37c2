/*
 * Outcome of posting to one share target: a posted flag and a message, which callers fill with
 * error text on failure.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.ShareActivity;

public class ShareResult {

  final ShareActivity activity;
  public final boolean posted;
  public final String message;
  
  public ShareResult(ShareActivity activity, boolean posted, String message) {
    this.activity = activity;
    this.posted = posted;
    this.message = message;
  }
}
