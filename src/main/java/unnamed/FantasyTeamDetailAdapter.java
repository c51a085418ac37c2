/*
 * Fills the alert-setting rows of the team detail screen. The adapter's backing list and each
 * getView call both come from SettingsFantasyTeamDetailActivity.getAlertItems. Each row's checkbox
 * shows the matching flag from the activity's current team settings. Row views are recycled: the
 * first inflation caches the child views in a TeamDetailViewHolder kept as the view's tag, and
 * every checkbox gets the activity's shared checked listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamDetailActivity;

import java.util.logging.Level;

public class FantasyTeamDetailAdapter extends ArrayAdapter<FantasyAlertSetting> {

	final SettingsFantasyTeamDetailActivity activity;
	public FantasyTeamDetailAdapter(SettingsFantasyTeamDetailActivity activity, Context context) {
		super(context, LayoutResources.settings_fantasy_list_item, SettingsFantasyTeamDetailActivity.getAlertItems(activity));
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(LayoutResources.settings_fantasy_list_item, null);
				// Without an inflated view there is nothing to fill, so null is returned before
				// any holder is built.
				if (v == null) return null;

				TeamDetailViewHolder viewHolder = new TeamDetailViewHolder();
				viewHolder.separator = (TextView)v.findViewById(ViewIds.separator);
				viewHolder.title = (TextView)v.findViewById(ViewIds.title);
				viewHolder.subtitle = (TextView)v.findViewById(ViewIds.subtitle);
				viewHolder.freeLabel = (TextView)v.findViewById(ViewIds.free);
				viewHolder.checkbox = (CheckBox)v.findViewById(ViewIds.checkbox);
				// The listener and the holder tag are attached only when the view is first
				// inflated; recycled rows keep them.
				viewHolder.checkbox.setOnCheckedChangeListener(SettingsFantasyTeamDetailActivity.getCheckedListener(activity));
				viewHolder.checkbox.setTag(viewHolder);
				v.setTag(viewHolder);
			}

			final FantasyAlertSetting item = SettingsFantasyTeamDetailActivity.getAlertItems(activity).get(position);
			final TeamDetailViewHolder viewHolder = (TeamDetailViewHolder)v.getTag();
	        viewHolder.separator.setVisibility(View.GONE);
			viewHolder.title.setText(item.title);
			viewHolder.subtitle.setText(item.description);
			viewHolder.freeLabel.setVisibility(View.GONE);
			viewHolder.checkbox.setVisibility(View.VISIBLE);
			
			// The flag is chosen by alert type; a type outside the four cases leaves the box
			// unchecked.
			boolean chk = false;
			final FantasyStatus teamSettings = SettingsFantasyTeamDetailActivity.getTeamSettings(activity);
			switch (item.alertType) {
			case ALERT_TYPE_COMPETITION: chk = teamSettings.isAcm();
				break;
			case ALERT_TYPE_HOT_PLAYER: chk = teamSettings.isAhp();
				break;
			case ALERT_TYPE_INJURY: chk = teamSettings.isAir();
				break;
			case ALERT_TYPE_SCORING_POSITION: chk = teamSettings.isAsp();
				break;
			}
			// The state is applied through the activity helper rather than setChecked on the box,
			// which already carries the shared checked listener.
			SettingsFantasyTeamDetailActivity.setCheckedSilentlyFor(activity, viewHolder.checkbox, chk);

		} catch (OutOfMemoryError ome) {
			// On out-of-memory the collector is requested before the activity handles the error,
			// and the row is not filled further.
			System.gc();
			System.gc();
			activity.handleOutOfMemory(ome);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}

		// Whatever view was obtained is returned even when an error was caught, filled or not.
		return v;
	}



}
