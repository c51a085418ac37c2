/*
 * Retries discovery by hiding both device layouts and then simulating a click on the fragment's
 * discover button. Discovery then runs through that button's own listener.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class RetryDiscoverClickListener implements View.OnClickListener
{
    final TVProviderFragment fragment;

    public RetryDiscoverClickListener( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick( final View v )
    {
        try
        {
            // hide the device layouts
            fragment.showDeviceEditLay( false );
            fragment.showDeviceSpinnerLay( false );
            // run discovery again through the discover button
            fragment.discover_button.performClick();
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }
} // RetryDiscoverClickListener
