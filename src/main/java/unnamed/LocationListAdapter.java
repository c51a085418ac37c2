package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.settings.loc.SettingsLocationsActivity;

import java.util.logging.Level;

public class LocationListAdapter extends ArrayAdapter<TvSubscription>
{
    final SettingsLocationsActivity activity;

    /**
     * The backing list comes from getLocations(activity). getView indexes that same source by
     * position.
     */
    public LocationListAdapter( final SettingsLocationsActivity activity, final Context context )
    {
        super( context, LayoutResources.settings_location_list_item, SettingsLocationsActivity.getLocations( activity ) );
        this.activity = activity;
    } // LocationListAdapter

    @Override
    public View getView( final int position, View v, final ViewGroup parent )
    {
        // First check to see if the view is null. if so, we have to inflate it.
        // This will only happen when the user first scrolls past the bottom
        // of the screen and we need to create a new View.
        // If we don't do this the app will crash
        try {
            if( v == null )
            {
                final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                // Inflated with no parent, so the item root's layout params are not applied.
                v = inflater.inflate( LayoutResources.settings_location_list_item, null );
                if( v == null )
                {
                    // If inflation fails, the list gets null for this row.
                    return null;
                }
                else
                {
                    // A holder is attached only to freshly inflated views. Recycled views are
                    // assumed to already carry one.
                    final LocationRowHolder row = new LocationRowHolder();
                    row.title = (TextView) v.findViewById( ViewIds.title );
                    row.subtitle = (TextView) v.findViewById( ViewIds.subtitle );
                    row.checkedImage = (ImageView) v.findViewById( ViewIds.checked_image );
                    v.setTag( row );
                }
            } // v null
            final TvSubscription location = SettingsLocationsActivity.getLocations( activity ).get( position );
            if( location == null )
            {
                activity.getLogger().severe( "cannot get location!" );
                // The row is returned unbound, so a recycled view keeps the previous row's text.
                return v;
            }
            if (activity.getService() == null) {
                // With no service the row is left unbound, the same as above.
                return v;
            }
            final LocationRowHolder row = (LocationRowHolder) v.getTag();
            row.title.setText( location.getZipcode() );
            row.subtitle.setText( location.getDisplayLabel() );
            // Defaults to 0 when there is no current location. No row is checked then unless a
            // location's id is 0.
            Integer loc_id = 0;
            final TvSubscription match = activity.getApp().getLocations().getCurrentLocation();
            if( null != match )
            {
                loc_id = match.getId();
            }
            if( loc_id.equals( location.getId() ) )
            {
                row.checkedImage.setVisibility( View.VISIBLE );
            }
            else
            {
                // INVISIBLE rather than GONE keeps the image's space, so rows keep the same
                // layout.
                row.checkedImage.setVisibility( View.INVISIBLE );
            }
        } catch (OutOfMemoryError e) {
            // Two collection passes run before the activity handles the error. The view is still
            // returned, possibly unbound.
            Runtime.getRuntime().gc();
            Runtime.getRuntime().gc();
            activity.handleOutOfMemory(e);
        } catch( Throwable t) {
            // Any other failure is logged and the possibly unbound view is returned.
            activity.getLogger().log(java.util.logging.Level.SEVERE, "Cannot handle: ", t);
        }

        // the view must be returned to our activity
        return v;
    } // getView
} // LocationListAdapter
