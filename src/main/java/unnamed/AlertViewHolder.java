/*
 * Holds a list row's title, subtitle and checkbox views, stored as that row's tag.
 */
package unnamed;

import android.widget.CheckBox;
import android.widget.TextView;

public class AlertViewHolder
{
  public TextView title;
  public TextView subtitle;
  public CheckBox checkBox;

  AlertViewHolder()
  {
  }
}
