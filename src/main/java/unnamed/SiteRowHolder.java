/*
 * Holds the views of one fantasy site row (three text lines, a checkbox and a status label), so a
 * list can reuse them without looking them up again.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

public class SiteRowHolder {

    public TextView titleText;
    public TextView subtitleText;
    public TextView detailText;
    public CheckBox checkBox;
    public TextView statusText;

    SiteRowHolder() {
    }
}
