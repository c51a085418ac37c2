/*
 * Plain container for one menu cell's views, tied through its final owner field to the
 * SlidingMenuAdapter passed in.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class CellViews {

    public View rootView;
    TextView team1Name;
    View team1Divider;
    ImageView team1Icon;
    TextView score1;
    ImageView scoreIcon;
    final SlidingMenuAdapter owner;

    CellViews(SlidingMenuAdapter slidingMenuAdapter) {
        owner=slidingMenuAdapter;
    }
}
