/*
 * Hides the provider list, starts the fragment's scroll, and hands the value that scroll returns
 * to waitForScrollAnimation. Any failure is logged.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class HideProviderListRunnable implements Runnable
{
    final TVProviderFragment fragment;

    public HideProviderListRunnable( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        try
        {
            // hide provider list
            fragment.tvProviderList.setVisibility( View.GONE );
            // scroll the view vertically
            final int scrollValue = fragment.scrollAnimation();
            // The wait receives exactly the value produced when the scroll was started.
            fragment.waitForScrollAnimation( scrollValue );
        } // try
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem running hide in handler: ", t );
        }
    } // run
} // HideProviderListRunnable
