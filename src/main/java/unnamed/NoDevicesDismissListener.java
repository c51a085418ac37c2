/*
 * Closes the not-found alert built in DeviceDiscoveryTask.showResults when its OK button is
 * tapped, using the dialog captured at construction.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

class NoDevicesDismissListener implements DialogInterface.OnClickListener {
  final AlertDialog dialog;
  final DeviceDiscoveryTask owner;

  NoDevicesDismissListener(DeviceDiscoveryTask owner, AlertDialog d) {
    this.owner = owner;
    dialog = d;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    dialog.dismiss();
  }
}
