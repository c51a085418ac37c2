/*
 * Handles a tap on one row of a list shown in a dialog: the row position selects a WatchRecord
 * from the given list, the fragment handles that record together with the tapped view, and the
 * dialog is then dismissed.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;

import java.util.ArrayList;
import java.util.logging.Level;

public class MultiRecordItemClickListener implements AdapterView.OnItemClickListener {
    final GamePageTvFragment fragment;
    final ArrayList records;
    final AlertDialog dialog;

    public MultiRecordItemClickListener(GamePageTvFragment fragment, ArrayList arr, AlertDialog dialog) {
        this.fragment = fragment;
        this.records = arr;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // The list is untyped, so an element that is not a WatchRecord, or a position past its
            // end, throws here and is logged.
            WatchRecord record = (WatchRecord)this.records.get(position);
            this.fragment.handleRecord(record, view);
        } catch (Throwable e) {
            this.fragment.getLogger().log(Level.SEVERE, "cannot show mult. watch-now list", e);
        } finally {
            try {
                this.dialog.dismiss();
            } catch (Throwable e) {
                this.fragment.getLogger().log(Level.SEVERE, "cannot handle: ", e);
            }

        }

    }
}
