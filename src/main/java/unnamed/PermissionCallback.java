package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;

/**
 * On grant, shows the keyboard and then starts locating. Unlike the task, it holds the activity
 * strongly.
 */
class PermissionCallback implements Callback {

  final LocationZipTask owner;
  final AbstractActivity activity;

  PermissionCallback(LocationZipTask owner, AbstractActivity activity) {
    this.owner = owner;
    this.activity = activity;
  }

  @Override
  public void onPermissionGranted() {
    activity.setKeyboardVisible(true);

    owner.requestLocationUpdates(activity);
  }
}
