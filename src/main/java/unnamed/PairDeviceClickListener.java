/*
 * Starts a PairTask with the text typed into a field, the device the fragment stored in
 * startPairDevice, the app's locations and the fragment's location_id. When no device is stored,
 * it shows a message asking the user to start again.
 */
package unnamed;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class PairDeviceClickListener implements View.OnClickListener
{
    final TVProviderFragment fragment;
    final Button button;
    final EditText input;

    public PairDeviceClickListener( final TVProviderFragment fragment,
                                    final Button button,
                                    final EditText input )
    {
        this.fragment = fragment;
        this.button = button;
        this.input = input;
    }

    @Override
    public void onClick( final View v )
    {
        try
        {
            // startPairDevice is read when the click happens, so a value set after this listener
            // was built is used.
            if( null == fragment.startPairDevice )
            {
                fragment.getLogger().severe( "cannot find startPairDevice" );
                fragment.getFragsActivity().showMessage( "Cannot Pair", "Previous context was lost; please start again" );
            }
            else
            {
                // Disabled before the text is read. If the field yields no Editable, no task
                // starts and nothing here enables the button again.
                button.setEnabled( false );
                final Editable editable = input.getText();
                if( null != editable )
                {
                    new PairTask( fragment.getFragsActivity(), fragment.startPairDevice,
                            fragment.getFragsActivity().getApp().getLocations(), editable.toString(), fragment.location_id ).execute();
                }
            } // got discover device
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    }
} // PairDeviceClickListener
