/*
 * Holds the views of one favourite sports row, found once at inflation and kept in the row's tag
 * for reuse.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FavSportsViewHolder {
    public TextView separator;
    public TextView title;
    public TextView subtitle;
    public ImageView alertIcon;
    public RelativeLayout selectableItem;

    FavSportsViewHolder() {}
}
