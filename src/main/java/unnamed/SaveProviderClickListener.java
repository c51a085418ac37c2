/*
 * Clears any device paired with the selected location before calling
 * saveSelectedProviderAndFinish.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class SaveProviderClickListener implements View.OnClickListener
{
    final TVProviderFragment fragment;

    public SaveProviderClickListener( final TVProviderFragment fragment )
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
            }
            // Runs even when there is no selected location to clear.
            fragment.saveSelectedProviderAndFinish();
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }
} // SaveProviderClickListener
