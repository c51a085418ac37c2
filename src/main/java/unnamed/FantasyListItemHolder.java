/*
 * Holds a list row's views so a recycled row can be rebound without repeating the findViewById
 * lookups.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

public class FantasyListItemHolder
{
    public TextView separatorView;
    public TextView titleView;
    public TextView subtitleView;
    public CheckBox checkBox;
    public TextView freeView;

    FantasyListItemHolder() {}
}
