/*
 * Cancels device discovery from a dialog. It closes the dialog and puts the fragment back where
 * discovery can start again: the discover button is re-enabled, the progress view is hidden, and
 * the discovery section and remote instructions are shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class DiscoveryCancelClickListener implements DialogInterface.OnClickListener
{
    final TVProviderFragment fragment;
    final AlertDialog dialog;

    public DiscoveryCancelClickListener( final TVProviderFragment fragment, final AlertDialog dialog )
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick( final DialogInterface d, final int which )
    {
        // Errors are logged. A throw part way through leaves the remaining views as they were.
        try
        {
            dialog.dismiss();
            // re-enable the discover button
            fragment.discover_button.setEnabled( true );
            fragment.showDiscoveryInProgress( false );
            fragment.showDiscoverySection( true );
            fragment.showRemoteInstructions( true );
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }
} // DiscoveryCancelClickListener
