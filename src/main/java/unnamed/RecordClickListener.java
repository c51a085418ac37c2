/*
 * Click handler for the record row. With more than one broadcast it lets the fragment present a
 * choice between them; otherwise it records the single broadcast and passes along the clicked
 * view. bindDvrButton builds it only with a non-empty list. An empty list would make get(0) throw,
 * and the catch would log that.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

class RecordClickListener implements View.OnClickListener {
    final TvButtonAdapter adapter;
    final ArrayList broadcasts;

    RecordClickListener(TvButtonAdapter tvButtonAdapter, ArrayList arrayList) {
        this.adapter = tvButtonAdapter;
        this.broadcasts = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            if (this.broadcasts.size() > 1) {
                this.adapter.fragment.handleMultipleRecord(this.broadcasts);
            } else {
                this.adapter.fragment.handleRecord((WatchRecord) this.broadcasts.get(0), view);
            }
        } catch (Throwable th) {
            Logger logger = this.adapter.fragment.getLogger();
            Level level = Level.SEVERE;
            logger.log(level, "problem: ", th);
        }
    }
}
