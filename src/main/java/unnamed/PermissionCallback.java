/*
 * Carries the permission flow back to LocationZipTask: when the listener registered by
 * checkPermissionAndLocate fires, it shows the keyboard and starts the location request.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

class PermissionCallback implements UpdateListener {

  final LocationZipTask owner;
  final AbstractActivity activity;

  PermissionCallback(LocationZipTask owner, AbstractActivity activity) {
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public void onUpdate() {
    activity.setKeyboardVisible(true);

    owner.requestLocationUpdates(activity);
  }
}
