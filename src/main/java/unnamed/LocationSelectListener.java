/*
 * Turns a tap on a location row into a showLocationMenu call; the tapped row's position is the
 * only value forwarded.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.loc.SettingsLocationsActivity;

public class LocationSelectListener implements AdapterView.OnItemClickListener
{
    final SettingsLocationsActivity activity;

    public LocationSelectListener( final SettingsLocationsActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id )
    {
        activity.showLocationMenu( position );
    }
} // LocationSelectListener
