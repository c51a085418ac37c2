/*
 * Dialog button listener that dismisses the AlertDialog given at construction, whichever button is
 * pressed.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.sports.ShareActivity;

public class ShareDismissDialogListener implements DialogInterface.OnClickListener {

  final ShareActivity activity;
  final AlertDialog dialog;

  public ShareDismissDialogListener(ShareActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }
  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.dismiss();
  }
}
