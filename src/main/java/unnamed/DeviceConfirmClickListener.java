/*
 * Confirms pairing from a dialog. The click starts a TvPairingTask for the stored device with the
 * fragment's current location_id, then closes the dialog it was built with.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class DeviceConfirmClickListener implements DialogInterface.OnClickListener
{
    final TVProviderFragment fragment;
    final TvDevice device;
    final AlertDialog dialog;

    public DeviceConfirmClickListener( final TVProviderFragment fragment,
                                       final TvDevice tvDevice,
                                       final AlertDialog dialog )
    {
        this.fragment = fragment;
        this.device = tvDevice;
        this.dialog = dialog;
    }

    @Override
    public void onClick( final DialogInterface d, final int which )
    {
        // Any throw is logged, not rethrown. Because dismiss comes after execute, a failure while
        // starting the task leaves the dialog open.
        try
        {
            // kick off the pair task
            new TvPairingTask( fragment.getFragsActivity(), device, fragment.location_id, fragment ).execute();
            dialog.dismiss();
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }
}
