package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.settings.SettingsActivity;

import java.util.logging.Level;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Binds SettingItems from SettingsActivity to settings-list rows. getView inflates a row only when
 * no recycled view is given, caches its child views in a SettingViewHolder, and then rebinds
 * title, subtitle, icon and, for the display-scores row, the switch. One shared
 * DisplayScoresToggleListener serves every row and finds its row through the switch's tag. Errors
 * are caught so a failing row is still returned. Out-of-memory errors are passed to the activity
 * and others are logged.
 */
public class SettingsListAdapter extends ArrayAdapter<SettingItem> {
	
	final SettingsActivity activity;
	/**
	 * A single instance is shared by all rows. It can do this because each switch's tag identifies
	 * its own row.
	 */
	private final DisplayScoresToggleListener scoresToggleListener = new DisplayScoresToggleListener(this);

	public SettingsListAdapter(SettingsActivity activity, Context context) {
		// Both the superclass and getView read the list from SettingsActivity.getSettingItems, so
		// positions line up as long as that call returns the same list.
		super(context, LayoutResources.settings_activity_list_item, SettingsActivity.getSettingItems(activity));
		this.activity = activity;
	}

	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View out = convertView;
		OutOfMemoryError oom = null;
		Throwable err = null;
		try {
			if (out == null) {
				// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
				final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
				out = inflater.inflate(LayoutResources.settings_activity_list_item, null);
				final SettingViewHolder holder = new SettingViewHolder();
				holder.title = (TextView)out.findViewById(ViewIds.title);
				holder.subtitle = (TextView)out.findViewById(ViewIds.subtitle);
				holder.checkbox = (Switch)out.findViewById(ViewIds.checkbox);
				holder.icon = (ImageView)out.findViewById(ViewIds.icon);
				// DisplayScoresToggleListener reads this tag to learn which row's switch changed.
				holder.checkbox.setTag(holder);
				holder.rightSide = out.findViewById(ViewIds.rightside);
				out.setTag(holder);
			}
			final SettingViewHolder holder = (SettingViewHolder)out.getTag();
			// Recycled rows may have been disabled by an earlier scores binding, so each bind
			// starts enabled.
			out.setEnabled(true);
			final SettingItem item = SettingsActivity.getSettingItems(activity).get(position);
			holder.item = item;
			holder.title.setText(item.title);
			holder.subtitle.setText(item.subtitle);
			// A null or empty subtitle hides the line instead of leaving a blank gap.
			if (item.subtitle != null && item.subtitle.length() != 0) {
				holder.subtitle.setVisibility(View.VISIBLE);
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}
			if (item.type == SettingsActivity.SETTING_TYPE.SETTING_DISPLAY_SCORES) {
				holder.rightSide.setVisibility(View.VISIBLE);
				// The listener is removed before setChecked so that binding the stored value does
				// not count as a user toggle and open the confirm dialog.
				holder.checkbox.setOnCheckedChangeListener(null);
				holder.checkbox.setChecked(activity.getApp().isDisplayScores());
				holder.checkbox.setOnCheckedChangeListener(scoresToggleListener);
				// Set in both branches because a recycled view can move between the scores row and
				// other rows.
				holder.scoresRow = true;
				if (activity.getApp().isDisplayScoresEditable()) {
					out.setEnabled(true);
					holder.checkbox.setFocusable(false);
				} else {
					// When scores are not editable, the whole row is disabled.
					out.setEnabled(false);
				}
			} else {
				// Other rows hide the switch area, and scoresRow false makes the toggle listener
				// ignore them.
				holder.rightSide.setVisibility(View.GONE);
				holder.scoresRow = false;
			}
			holder.icon.setImageResource(item.iconRes);
		} catch (OutOfMemoryError e) {
			oom = e;
		} catch (Throwable t) {
			err = t;
		}
		// Handled after the try so the error path runs once and the row is returned as far as it
		// was bound.
		if (oom != null) {
			System.gc();
			System.gc();
			activity.handleOutOfMemory(oom);
		} else if (err != null) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", err);
		}
		return out;
	}
}
