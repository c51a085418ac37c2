/*
 * Holds one friend alert row's views, kept in the row tag for reuse.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

public class FriendAlertsViewHolder {
    public TextView title;
    public TextView subtitle;
    public CheckBox checkbox;

    FriendAlertsViewHolder() {}
}
