/*
 * Wraps another OnItemSelectedListener and forwards a selection only when its position differs
 * from the last one seen, starting from the position given at construction; onNothingSelected
 * always passes through.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

public class DuplicateSelectionFilter implements AdapterView.OnItemSelectedListener {

    /**
     * Last position seen, updated on every selection whether forwarded or not. E.g. start 2, then
     * selections 2, 3, 3 forward only one call, for 3.
     */
    private int position;
    private AdapterView.OnItemSelectedListener delegate;

    public DuplicateSelectionFilter(AdapterView.OnItemSelectedListener delegate, int initialPosition) {
        this.position = initialPosition;
        this.delegate = delegate;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(this.position == position) {
            Log.d(getClass().getName(), "Ignoring onItemSelected for same position: " + position);
        } else {
            Log.d(getClass().getName(), "Passing on onItemSelected for different position: " + position);
            this.delegate.onItemSelected(parent, view, position, id);
        }
        this.position = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        this.delegate.onNothingSelected(parent);
    }

}
