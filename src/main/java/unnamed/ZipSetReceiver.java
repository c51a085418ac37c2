/*
 * Copies the app's stored ZIP code into the provider fragment of a SettingsEditLocationActivity
 * whenever the receiver's broadcast arrives.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.settings.loc.SettingsEditLocationActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

// BroadcastReceiver
public class ZipSetReceiver extends BroadcastReceiver {
  final SettingsEditLocationActivity activity;
 
  public ZipSetReceiver(SettingsEditLocationActivity activity) {
    this.activity = activity;
  }  

  @Override
  public void onReceive(Context arg0, Intent arg1) {
    try {
      activity.getLogger().info("setting zip from zipset broadcast");
      // A missing fragment throws inside the try block and is only logged.
      TVProviderFragment tvp = SettingsEditLocationActivity.getProviderFragment(activity);
      tvp.setZip(activity.getApp().getZipcode());
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
  }
}
