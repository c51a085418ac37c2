/*
 * After each edit, handleZip reads the fragment's zip text and either starts a provider search or
 * collapses the provider and device sections. Text of five or more characters must fully match
 * LocationZipTask.zipPattern. A match clears selectedProviderId, saves the zip, shows the loading
 * layout, and calls onZipSearch and sendSmsVia on the host; a mismatch shows a message and stops.
 * The host activity must be a ProviderView, or the cast throws and is logged.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.logging.Level;
import java.util.regex.Matcher;

/*
 * Watches the zip field and starts a provider search once a full zip
 * has been entered.
 */
public class ZipTextWatcher implements TextWatcher
{
    final TVProviderFragment fragment;

    public ZipTextWatcher( final TVProviderFragment fragment )
    {
        this.fragment = fragment;
    }

    /**
     * The second argument is ignored; this forwards to the one-argument constructor.
     */
    public ZipTextWatcher( final TVProviderFragment fragment, final TroubleshootClickListener accessTag )
    {
        this( fragment );
    }

    /**
     * The activity is passed in; afterTextChanged supplies the fragment's own activity.
     */
    public void handleZip( final AbstractActivity activity )
    {
        try
        {
            final String zipString = fragment.getZipText();
            boolean long_enough = false;
            // For example, "1234" clears the city and hides everything, while "12345" goes on to
            // the pattern check.
            if( zipString.length() >= 5 )
            {
                // but we need a matcher for the pattern
                long_enough = true;
                final Matcher matcher = LocationZipTask.zipPattern.matcher( zipString );
                // A mismatch returns before selectedProviderId is cleared or the zip is saved,
                // leaving the current layout as it was.
                if( !matcher.matches() )
                {
                    activity.showMessage( "Invalid Zipcode", "Please retype" );
                    return;
                } // trying to enter some garbage
                ( (ProviderView) activity ).onZipSearch();
            }
            else
            {
                fragment.getCityView().setText( "" );
            }
            // long_enough is true here only after the pattern matched, since a mismatch already
            // returned.
            if( long_enough )
            {
                fragment.selectedProviderId = null;
                fragment.getFragsActivity().getApp().saveZipcode( zipString );
                // show "we're loading"
                fragment.getLoadingProvidersLayout().setVisibility( View.VISIBLE );
                ( (ProviderView) activity ).sendSmsVia( zipString );
            }
            else
            {
                // not long enough to search; clear out
                fragment.showRemoteInstructions( false );
                fragment.showDiscoverySection( false );
                fragment.showDiscoveryInProgress( false );
                fragment.showDeviceEditLay( false );
                fragment.showDeviceSpinnerLay( false );
                fragment.getTvProviderList().setVisibility( View.GONE );
                fragment.getSpinner_selected_tv_provider_lay().setVisibility( View.GONE );
                fragment.getLoadingProvidersLayout().setVisibility( View.GONE );
            }
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    } // handleZip

    // from TextWatcher interface
    @Override
    public void afterTextChanged( final Editable s )
    {
        // Fires after every change, including text set by code, so setting the zip field
        // programmatically also runs handleZip.
        handleZip( fragment.getFragsActivity() );
    }

    @Override
    public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after )
    {
    	//no-op
    }

    @Override
    public void onTextChanged( final CharSequence s, final int start, final int before, final int count )
    {
    	//no-op
    }

} // ZipTextWatcher
