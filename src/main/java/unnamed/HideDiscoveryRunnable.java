/*
 * Resets the fragment's layout. It shows the spinner in place of the list, hides the zip prompt
 * and shows the discovery section. It adds remote instructions for dish locations and a Wi-Fi
 * message when no network is connected.
 */
package unnamed;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class HideDiscoveryRunnable implements Runnable
{

    final TVProviderFragment fragment;

    public HideDiscoveryRunnable( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        try
        {
        	fragment.hideListAndShowSpinner();

            // selectedLocation must be non-null. A null one throws, is logged, and leaves the zip
            // prompt, discovery section and Wi-Fi message untouched.
            if( fragment.selectedLocation.isDish() )
            {
                fragment.showRemoteInstructions( true );
            }
            fragment.showZipPrompt( false );

            fragment.showDiscoverySection( true );
            
        	// The Wi-Fi message is only ever turned on here, never off.
        	if (!fragment.getFragsActivity().isNetworkConnected()) {
        		fragment.showNeedWifiMessage(true);
        	}
        } // try
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem running hide in handler: ", t );
        }
    } // run
} // class HideDiscoveryRunnable
