/*
 * Forgets the device paired with the fragment's selected location and saves the location. It then
 * hides the device edit and spinner layouts and shows discovery again.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class RemoveDeviceClickListener implements View.OnClickListener
{
    final TVProviderFragment fragment;

    public RemoveDeviceClickListener( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick( final View v )
    {
        try
        {
            if( null != fragment.selectedLocation )
            {
                fragment.selectedLocation.clearDevice();
                // The instance returned by saveLocation is not stored back into selectedLocation.
                // The layout changes below run even when there is no selected location.
                fragment.getFragsActivity().getApp().getLocations().saveLocation( fragment.selectedLocation );
            }
            fragment.showDeviceEditLay( false );
            fragment.showDeviceSpinnerLay( false );
            fragment.showDiscoverySection( true );
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    } // onClick
} // RemoveDeviceClickListener
