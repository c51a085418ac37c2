/*
 * Moves focus to a text field and then asks the fragment's activity to show the keyboard, packaged
 * as a Runnable. Any failure is logged.
 */
package unnamed;

import android.widget.EditText;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;

public class FocusInputRunnable implements Runnable
{
    final TVProviderFragment fragment;
    final EditText input;

    public FocusInputRunnable( final TVProviderFragment fragment, final EditText input )
    {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public void run()
    {
        try
        {
            // Focus is taken before the keyboard is raised, so typed input lands in this field.
            input.requestFocus();
            // and try to activate the keyboard
            fragment.getFragsActivity().setKeyboardVisible( true );
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    } // run
} // FocusInputRunnable
