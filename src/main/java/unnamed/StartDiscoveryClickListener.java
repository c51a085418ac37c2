/*
 * Starts a DeviceDiscoveryTask for the fragment's selected location and location_id. Before that,
 * it fills in a "dish" ctv type for dish locations that have none, then disables the clicked view.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class StartDiscoveryClickListener implements View.OnClickListener
{
    final TVProviderFragment fragment;

    public StartDiscoveryClickListener( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick( final View v )
    {
        try
        {
            // dish locations without a ctv type default to "dish"
            if( !fragment.selectedLocation.hasCtvType() )
            {
                if( fragment.selectedLocation.isDish() )
                {
                    fragment.selectedLocation.setCtvType( "dish" );
                }
            }
            
            // The view stays disabled from here; DiscoveryCancelClickListener enables
            // discover_button again. A null selectedLocation throws before this line, so the view
            // stays enabled and no task starts.
            v.setEnabled( false );
            new DeviceDiscoveryTask( fragment.getFragsActivity(), fragment.location_id, fragment.selectedLocation, fragment )
                    .execute();
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }
} // StartDiscoveryClickListener
