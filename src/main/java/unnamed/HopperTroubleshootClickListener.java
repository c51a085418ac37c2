/*
 * Shows an alert with the Hopper troubleshooting text from the fragment's resources when clicked.
 * Unlike TroubleshootClickListener, which shows the same alert, this one catches and logs any
 * failure.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class HopperTroubleshootClickListener implements View.OnClickListener
{
    final TVProviderFragment fragment;

    public HopperTroubleshootClickListener( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick( final View v )
    {
        try
        {
            AlertDialogs.showAlert( fragment.getFragsActivity(), "Hopper Troubleshooting",
                    fragment.getResources().getString( StringResources.hopper_trouble ) );
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }
} // HopperTroubleshootClickListener
