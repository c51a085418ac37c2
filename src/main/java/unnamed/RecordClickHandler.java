/*
 * Callback for reacting to a tap on a WatchRecord; it receives the record and the view that was
 * tapped.
 */
package unnamed;

import android.view.View;

public interface RecordClickHandler {
    void handleRecordClick(WatchRecord record, View view);
}
