/*
 * Handles a pick from a dialog list of watch records. The clicked position indexes the choices
 * list, and the record found there goes to the RecordClickHandler. The dialog is dismissed
 * afterwards, even when the lookup or the handler fails.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;

import java.util.ArrayList;
import java.util.logging.Level;

//======================================================================================================================
public class ChannelPickListener implements AdapterView.OnItemClickListener
{
    final GamePageTvFragment fragment;
    /**
     * The list is untyped and each element is cast to WatchRecord on click, so its order must
     * match the rows shown in the dialog.
     */
    final ArrayList choices;
    final RecordClickHandler listener;
    final AlertDialog dialog;

    //------------------------------------------------------------------------------------------------------------------
    public ChannelPickListener(final GamePageTvFragment _fragment, final ArrayList _choices, final RecordClickHandler _listener, final AlertDialog _dialog)
    {
        this.fragment = _fragment;
        this.choices = _choices;
        this.listener = _listener;
        this.dialog = _dialog;
    }

    @Override
    public void onItemClick(final AdapterView<?> _adapter, final View _v, final int _pos, final long _id)
    {
        try
        {
            try
            {
                final WatchRecord record = (WatchRecord)this.choices.get(_pos);
                // A pick from the list has no icon view, so null is passed in its place.
                this.listener.handleRecordClick(record, null);
            }
            catch (final Throwable t)
            {
                this.fragment.getLogger().log(Level.SEVERE, "cannot show mult. watch-now list", t);
            }
        }
        finally
        {
            // Dismissal runs in finally so the dialog closes even after a failed lookup or handler
            // call; dismiss errors are logged separately so they cannot escape the click callback.
            try
            {
                this.dialog.dismiss();
            }
            catch (final Throwable t)
            {
                this.fragment.getLogger().log(Level.SEVERE, "cannot handle: ", t);
            }
        }
    }
}
