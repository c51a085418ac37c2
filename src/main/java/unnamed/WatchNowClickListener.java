/*
 * Forwards a click on the live row to the fragment's handleWatchNow, with the broadcasts captured
 * at bind time and the clicked view; it catches no exceptions itself.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

class WatchNowClickListener implements View.OnClickListener {
    final TvButtonAdapter adapter;
    final ArrayList broadcasts;

    WatchNowClickListener(TvButtonAdapter tvButtonAdapter, ArrayList arrayList) {
        this.adapter = tvButtonAdapter;
        this.broadcasts = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.adapter.fragment.handleWatchNow(this.broadcasts, view);
    }
}
