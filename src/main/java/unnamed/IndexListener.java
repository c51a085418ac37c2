/*
 * Callback for a selected position and for changed or removed ranges, each given by a start index
 * and a count.
 */
package unnamed;

public interface IndexListener {
       void onSelected(int position);

       void onRangeChanged(int start, int count);

       void onRangeRemoved(int start, int count);

}
