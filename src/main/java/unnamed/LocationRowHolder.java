/*
 * Caches a location row's title, subtitle and check-mark views; LocationListAdapter stores it as
 * the row view's tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class LocationRowHolder
{
    public TextView title;
    public TextView subtitle;
    public ImageView checkedImage;

    LocationRowHolder()
    {
    }
} // LocationRowHolder
