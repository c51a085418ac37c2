/*
 * Removes a saved location when its confirmation dialog is accepted. It keeps the stored
 * Locations, the activity's displayed list and the current selection consistent, then refreshes
 * the screen.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.data.Locations;
import com.zalsavan.gtv.settings.loc.SettingsLocationsActivity;

import java.util.logging.Level;

// DialogInterface.OnClickListener
public class RemoveLocationListener implements DialogInterface.OnClickListener {
  final SettingsLocationsActivity activity;
  final TvSubscription location;
  final int index;

	public RemoveLocationListener(SettingsLocationsActivity activity, TvSubscription location,
			int index) {
    this.activity = activity;
		this.location = location;
		this.index = index;
	}

  @Override
  public void onClick(DialogInterface arg0, int arg1) {
    try {
      Locations locs = activity.getApp().getLocations();
			TvSubscription current = locs.getCurrentLocation();
			// Checked before the removal, comparing the two locations by id.
			boolean selected = (current != null && location.getId().equals(current.getId()));
			locs.removeLocation(location.getId());
			// index must be the location's position in the activity's list, or a different entry
			// is removed.
			SettingsLocationsActivity.getLocations(activity).remove(index);
      if (selected) {
        // A removed current location is replaced by the first remaining entry; with none left, the
        // selection is cleared and preferences are uploaded.
        if (SettingsLocationsActivity.getLocations(activity).size() > 0) {
			    locs.setCurrentLocation(SettingsLocationsActivity.getLocations(activity).get(0));
        } else {
			    locs.setCurrentLocation((TvSubscription) null);
          activity.getApp().uploadPrefs();
        }
			}
			activity.doRefresh();
		} catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }		
	}
}
