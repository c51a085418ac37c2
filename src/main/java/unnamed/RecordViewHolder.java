/*
 * Plain holder for the views of one record row, with no behaviour of its own; every field stays
 * null until the code that builds the row assigns it.
 */
package unnamed;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.gtv.view.PlayTriangleView;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

public class RecordViewHolder {
    public NetworkListenableImageView imageView;
    public TextView titleView;
    public TextView subtitleView;
    public TextView timeView;
    public TextView statusView;
    public View dividerView;
    public View leftView;
    public View rightView;
    public RelativeLayout contentLayout;
    public View selectionView;
    public PlayTriangleView playTriangleView;

    /**
     * The constructor is package-private, so only classes in this package can create holders.
     */
    RecordViewHolder() {
    }
}
