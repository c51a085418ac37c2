/*
 * Handles a choice in the per-location menu dialog. Item 0 makes the location current and
 * refreshes, item 1 opens the editor for the location's id, and item 2 asks to confirm deletion.
 * Two switches sit around the dialog dismissal: the editor launches before the dialog closes,
 * while the refresh and the delete dialog come after it. The constructor's position is the
 * location's row in the list, which is separate from the clicked menu item.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.settings.loc.SettingsEditLocationActivity;
import com.zalsavan.gtv.settings.loc.SettingsLocationsActivity;

import java.util.logging.Level;

public class LocationMenuClickListener implements AdapterView.OnItemClickListener
{
    final SettingsLocationsActivity activity;
    final TvSubscription location;
    final AlertDialog dialog;
    /**
     * The row index passed to showDeleteDialog. The onItemClick parameter of the same name shadows
     * it, so it is read as this.position.
     */
    final int position;

    public LocationMenuClickListener( final SettingsLocationsActivity activity,
                                      final TvSubscription location,
                                      final AlertDialog dialog,
                                      final int position )
    {
        this.activity = activity;
        this.location = location;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id )
    {
        try
        {
            switch ( position )
            {
            case 0:
                activity.getApp().getLocations().setCurrentLocation( location );
                break;
            case 1:
                final Intent edit = new Intent( activity.getActivityContext(), SettingsEditLocationActivity.class );
                // The editor gets the location's id under the "location" extra.
                edit.putExtra( "location", location.getId() );
                activity.startActivityForResult( edit, 291 );
                break;
            default:
                break;
            } // switch
            // Dismissed for every menu item, including indexes with no case, before the follow-up
            // work runs.
            dialog.dismiss();
            switch ( position )
            {
            case 0:
                activity.doRefresh();
                break;
            case 2:

                // Uses the list row index from the constructor, not the menu index 2.
                activity.showDeleteDialog( this.position );
                break;
            default:
                break;
            }
        } // try
        catch ( final Throwable t )
        {
            activity.getLogger().log( Level.SEVERE, "problem: ", t );
        }
    } // onItemClick
} // LocationMenuClickListener
