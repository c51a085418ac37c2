/*
 * Shows the Hopper troubleshooting alert with text from the fragment's resources. Unlike
 * HopperTroubleshootClickListener, it catches nothing, so a failure reaches the caller of onClick.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

public class TroubleshootClickListener implements View.OnClickListener
{
    final TVProviderFragment fragment;

    public TroubleshootClickListener( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick( final View v )
    {
        AlertDialogs.showAlert( fragment.getFragsActivity(), "Hopper Troubleshooting",
                fragment.getResources().getString( StringResources.hopper_trouble ) );
    }
} // TroubleshootClickListener
