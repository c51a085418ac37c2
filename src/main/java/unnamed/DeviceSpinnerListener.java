/*
 * Reacts to a device picked in the fragment's device spinner in one of two ways: it clears the
 * selected location's saved pairing, or it saves the location and starts pairing with that device.
 * It reads and writes the fragment's selectedDeviceId, selectedLocation and location_id, and
 * updates them before the pairing task is built. Repeated events for the same device id do
 * nothing. Every error is logged rather than thrown.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class DeviceSpinnerListener implements AdapterView.OnItemSelectedListener
{
    final TVProviderFragment fragment;

    public DeviceSpinnerListener( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    /**
     * The second argument is ignored; this only forwards to the one-argument constructor.
     */
    public DeviceSpinnerListener( final TVProviderFragment fragment, final TroubleshootClickListener accessTag )
    {
        this( fragment );
    }

    @Override
    public void onItemSelected( final AdapterView<?> parent, final View view, final int position, final long id )
    {
        try
        {
            final TvDevice device = (TvDevice) fragment.device_spinner.getSelectedItem();
            // A null selection and device id "-1" are both skipped, so that entry never saves a
            // location or starts pairing.
            if( null != device && !"-1".equals( device.getDeviceId() ) )
            {
                // only if the selection changed
                if( null == fragment.selectedDeviceId || !fragment.selectedDeviceId.equals( device.getDeviceId() ) )
                {
                    // we have to have a location at this point
                    if( null == fragment.selectedLocation )
                    {
                        // Only logged. selectedDeviceId is left unchanged here, so a later event
                        // for the same device is handled again.
                        fragment.getLogger().severe( "selectedLocation null but device selected" );
                    }
                    else
                    {
                        // Id "-2" clears the saved pairing. selectedDeviceId records the clear entry.
                        if( "-2".equals( device.getDeviceId() ) )
                        {
                            fragment.selectedDeviceId = device.getDeviceId();
                            // for this case, we also want to forget about any saved pairing
                            fragment.selectedLocation.clearDevice();
                            // The instance returned by saveLocation replaces selectedLocation.
                            // Unlike the normal branch, location_id is not refreshed here.
                            fragment.selectedLocation = fragment.getFragsActivity().getApp().getLocations().saveLocation( fragment.selectedLocation );
                            fragment.getIEditActivity().isToastCooldownOver();
                        } // none selected
                        else
                        {
                            fragment.selectedDeviceId = device.getDeviceId();
                            // The location is saved first and its id is read back afterwards, so
                            // location_id and the pairing task both get the id of the saved
                            // instance.
                            fragment.selectedLocation = fragment.getFragsActivity().getApp().getLocations().saveLocation( fragment.selectedLocation );
                            fragment.location_id = fragment.selectedLocation.getId();
                            new TvPairingTask( fragment.getFragsActivity(), device, fragment.location_id, fragment )
                                    .execute();
                        } // normal case
                    } // ...location non-null
                }
            } // selected a non-null device
        } // try
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "cannot handle: ", t );
        }
    }

    /**
     * An empty selection changes nothing; selectedDeviceId keeps its last value.
     */
    @Override
    public void onNothingSelected( final AdapterView<?> arg0 )
    {
    } // no-op
} // DeviceSpinnerListener
