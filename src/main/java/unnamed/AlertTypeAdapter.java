/*
 * Builds the rows of the alerts settings list, one for each entry returned by
 * SettingsAlertsActivity.getAlertTypes. getView inflates a row only when no recycled view is given
 * and caches its child views in an AlertViewHolder tag. On every call it resets the row, then
 * fills the title, subtitle and checkbox from the alert type and the app's alert settings. Only
 * the global row shows a checkbox, wired to the activity's check listener.
 * GlobalAlertCheckListener calls notifyDataSetChanged after a toggle, so these rows redraw with
 * the new setting.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsavan.gtv.settings.SettingsAlertsActivity;
import com.zalsavan.gtv.settings.SettingsAlertsActivity.ALERT_TYPE;

import java.util.logging.Level;

public class AlertTypeAdapter extends ArrayAdapter<SettingsAlertsActivity.ALERT_TYPE>
{
  public AlertTypeAdapter(SettingsAlertsActivity activity, Context pContext)
  {
    // The adapter's items come from the same getAlertTypes list that getView indexes by position.
    super(pContext, LayoutResources.settings_alert_list_item, SettingsAlertsActivity.getAlertTypes(activity));
    this.activity = activity;
  }

  final SettingsAlertsActivity activity;

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View v = convertView;

    try
    {

      if (v == null)
      {
        LayoutInflater vi;
        vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(LayoutResources.settings_alert_list_item, null);

        // With no inflated view there is nothing to hold, so null is returned to the list.
        if (v == null) return null;

        final AlertViewHolder viewHolder = new AlertViewHolder();
        viewHolder.title = (TextView) v.findViewById(ViewIds.title);
        viewHolder.subtitle = (TextView) v.findViewById(ViewIds.subtitle);
        viewHolder.checkBox = (CheckBox) v.findViewById(ViewIds.checkbox);

        v.setTag(viewHolder);
      }

      final String alertName;
      final ALERT_TYPE alertType = SettingsAlertsActivity.getAlertTypes(activity).get(position);
      final AlertViewHolder holder = (AlertViewHolder) v.getTag();

      //Reset things on the recycled view
      holder.subtitle.setVisibility(View.VISIBLE);
      holder.checkBox.setVisibility(View.GONE);
      // Cleared before any checked state is set, so a listener left from this view's previous row
      // cannot fire for the new one.
      holder.checkBox.setOnCheckedChangeListener(null);

      // Read once per row. It decides both the global checkbox state and whether the other rows
      // are enabled.
      boolean alerts_on = activity.getApp().areAlertsEnabled();

      switch (alertType)
      {
        case ALERT_INDEX_GLOBAL:
          alertName = "Enable Alerts";
          holder.title.setText(alertName);
          holder.subtitle.setText("");

          SettingsAlertsActivity.setCheckedSilently(activity, holder.checkBox, alerts_on);

          holder.checkBox.setOnCheckedChangeListener(SettingsAlertsActivity.getCheckChangeListener(activity));

          holder.subtitle.setVisibility(View.GONE);
          holder.checkBox.setVisibility(View.VISIBLE);
          break;

        case ALERT_INDEX_SPORT:
          alertName = "Sport & Team Alerts";
          holder.title.setText(alertName);
          holder.subtitle.setText("Know when a game just can't be missed; favorite teams");
          break;

        case ALERT_INDEX_FRIEND:
          alertName = "Friend Alerts";
          holder.title.setText(alertName);
          holder.subtitle.setText("Know when friends check in");
          break;

        case ALERT_INDEX_FANTASY:
          alertName = "Fantasy Alerts";
          holder.title.setText(alertName);
          holder.subtitle.setText("Know about injuries and hot players");
          break;

        case ALERT_INDEX_SOUNDS:
          // The defaults describe sound and vibration. When the app uses text alerts, the same row
          // instead describes how long alert text stays.
          String tv = "Sound & Vibration", tt = "Customize how alerts sound";
          if(activity.getApp().usesTextAlerts()){
            tv = "Alert Text Duration";
            tt = "Customize the duration of alert text";
          }
          alertName = tv;
          holder.title.setText(alertName);
          holder.subtitle.setText(tt);
          break;

        case ALERT_INDEX_REGISTRATION:
          alertName = "Update Registration ID";
          holder.title.setText(alertName);
          holder.subtitle.setText("Registration ID: " + activity.getApp().getRegistrationId());
          break;

        default:
          break;
      }

      // The global row stays enabled so alerts can be switched back on. Other rows follow
      // alerts_on, so with alerts off the sport row is drawn disabled.
      if(alertType == ALERT_TYPE.ALERT_INDEX_GLOBAL)
      {
        holder.title.setEnabled(true);
        holder.subtitle.setEnabled(true);
      }
      else
      {
        holder.title.setEnabled(alerts_on);
        holder.subtitle.setEnabled(alerts_on);
      }

    }
    catch (java.lang.OutOfMemoryError er)
    {
      // After an out-of-memory error the row may be only partly filled. It is still returned,
      // after two collection requests and the activity's handler.
      System.gc();
      System.gc();
      activity.handleOutOfMemory(er);

    }
    catch (Throwable e)
    {
      activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }

    return v;
  }
}
