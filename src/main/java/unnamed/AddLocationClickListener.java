/*
 * Launches the location editor for a result when its view is clicked, passing no location id,
 * unlike the edit item of the location menu, which adds one.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.zalsavan.gtv.settings.loc.SettingsEditLocationActivity;
import com.zalsavan.gtv.settings.loc.SettingsLocationsActivity;

public class AddLocationClickListener implements View.OnClickListener
{
    final SettingsLocationsActivity activity;

    public AddLocationClickListener( final SettingsLocationsActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( final View v )
    {
        final Intent settings = new Intent( activity.getActivityContext(), SettingsEditLocationActivity.class );
        // Request code 291 is the same one LocationMenuClickListener uses for editing, so both
        // launches come back to the activity with one code.
        activity.startActivityForResult( settings, 291 );
    }
} // AddLocationClickListener
