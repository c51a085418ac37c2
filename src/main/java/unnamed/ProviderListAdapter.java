/*
 * Builds each row of the provider list by putting an entry's toString into the row's text view. A
 * row is inflated from the provider item layout only when no reusable view is passed in. Entries
 * are read from the fragment's providerListData.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

import java.util.List;
import java.util.logging.Level;

public class ProviderListAdapter extends ArrayAdapter<LocationEntry>
{
    final TVProviderFragment fragment;

    public ProviderListAdapter( final TVProviderFragment fragment,
                                final Context context,
                                final int resourceId,
                                final List objects )
    {
        // The list given to super drives the count, but getView indexes fragment.providerListData.
        // The two must hold the same entries in the same order, or rows show the wrong entry or
        // throw.
        super( context, resourceId, objects );
        this.fragment = fragment;
    } // ProviderListAdapter

    @Override
    public View getView( final int position, final View inView, final ViewGroup parent )
    {
        try
        {
            View v = inView;
            // first check to see of the view is null. if so we have to inflate it
            if( null == v )
            {
                final LayoutInflater li = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                v = li.inflate( LayoutResources.provider_item_layout, null );
                // A failed inflate makes getView return null instead of throwing.
                if( null == v )
                {
                    return null;
                } // layout inflater problem
            } // null

            final TextView textView = (TextView) v.findViewById( ViewIds.text );
            final LocationEntry provider = fragment.providerListData.get( position );
            // A null entry leaves whatever text a reused row already had.
            if( null != provider )
            {
                textView.setText( provider.toString() );
            }
            return v;
        }
        catch( final Throwable t )
        {
            fragment.getLogger().log( Level.SEVERE, "problem getting list provider view: ", t );
        }

        // Reached only after an exception was logged; the list then gets a null view.
        return null;
    } // getView
} // ProviderListAdapter
