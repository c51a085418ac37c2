/*
 * Builds the rows of the fantasy teams list from SettingsFantasyTeamsActivity.getRows, the same
 * list the adapter was created with. A newly inflated row gets a FantasyTeamViewHolder, and its
 * selectable area gets the activity's click, key and long-click handlers. Every call then fills
 * the row from the item, the activity's service and the app's saved team preferences. Errors are
 * logged or passed to the activity's out-of-memory handler instead of being thrown.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.fantasy.SettingsFantasyTeamsActivity;
import com.zalsavan.gtv.data.FantasySite;

import java.util.logging.Level;

/**
 * Adapter for rows in the team list
 */
public class FantasyTeamsAdapter extends ArrayAdapter<FantasyTeamItem> {

	final SettingsFantasyTeamsActivity activity;
	public FantasyTeamsAdapter(SettingsFantasyTeamsActivity activity, Context context) {
		super(context, LayoutResources.fantasy_list_item, SettingsFantasyTeamsActivity.getRows(activity));
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {
			if (v == null) {
				LayoutInflater vi;
				vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(LayoutResources.fantasy_list_item, null);
				initViewHolder(v);
			}

			// Inflation may give null, in which case no holder was attached and the row cannot be
			// filled.
			if (v == null)  return null;

			final FantasyTeamItem item = SettingsFantasyTeamsActivity.getRows(activity).get(position);
			if (item != null) {
				final FantasyTeamViewHolder viewHolder = (FantasyTeamViewHolder)v.getTag();

				final IService service = activity.getService();
				// Without a bound service the view is returned as it is, so a recycled row keeps
				// the texts of its previous item.
				if (service == null) return v;

				final FantasyTeamRef team = item.team;

				// icon only for enabled teams
				final int vis;
				// The icon shows only when the app's saved preference for this team id has any
				// alert on; a missing preference hides it.
				if (isPositionEnabled(team.getId())) vis = View.VISIBLE;
				else vis = View.GONE;
				viewHolder.iconContainer.setVisibility(vis);

				viewHolder.title.setText(team.getName());

				final StringBuilder subtitle = new StringBuilder();
				// The competition line is hidden up front and shown again only when an expanded
				// item finds its stats, so recycled rows don't keep an old title.
				viewHolder.compTitle.setVisibility(View.GONE);

				if (item.expanded) {
					viewHolder.separator.setVisibility(View.VISIBLE);
					final FantasyTeam tt = service.getTeamStats(team.getCompetitionId());
					if (tt != null) {
						// The competition title comes first, and the site title follows after a
						// comma when the service knows the site; for example, title A and site B
						// give "A, B".
						StringBuilder text = new StringBuilder(tt.getTitle());
						FantasySite fantasySite = service.getFantasySite(team.getSiteId(), team.getCompetitionId());
						if (fantasySite != null) {
							text.append(", ");
							text.append(fantasySite.getTitle());
						}

						viewHolder.compTitle.setText(text.toString());
						viewHolder.compTitle.setVisibility(View.VISIBLE);
					}
					ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams)viewHolder.separator.getLayoutParams();
					if (marginParams != null) {
						// The first row's separator gets no top margin, and later rows use the
						// list_sep_top_margin dimension.
						if (position == 0) {
							marginParams.topMargin = 0;
						} else {
							marginParams.topMargin = activity.getResources().getDimensionPixelSize(DimensionIds.list_sep_top_margin);
						}
					}
				} else {
					viewHolder.separator.setVisibility(View.GONE);
				}
				
				// separator rows - right justified
				if (item.isSeparator()) {
					viewHolder.title.setGravity(Gravity.RIGHT);
				} else {
					viewHolder.title.setGravity(Gravity.NO_GRAVITY);
				}

				subtitle.append(team.getLeagueName());
				if (subtitle.length() > 0) {
					viewHolder.subtitle.setVisibility(View.VISIBLE);
					viewHolder.subtitle.setText(subtitle.toString());
				} else {
					viewHolder.subtitle.setVisibility(View.GONE);
				}
			}

		} catch (OutOfMemoryError ome) {
			System.gc();
			System.gc();
			activity.handleOutOfMemory(ome);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}

		return v;
	}

	/**
	 * Runs once per newly inflated row, and null views are skipped. The whole selectable area is
	 * made clickable and focusable so it takes touch, key and long-press input, each routed to a
	 * handler taken from the activity. The site header is always hidden in this list.
	 */
	private void initViewHolder(View v) {
		if (v != null) {
			FantasyTeamViewHolder viewHolder = new FantasyTeamViewHolder();
			viewHolder.separator = v.findViewById(ViewIds.separator);
			viewHolder.title = (TextView)v.findViewById(ViewIds.title);
			viewHolder.subtitle = (TextView)v.findViewById(ViewIds.subtitle);
			viewHolder.iconContainer = v.findViewById(ViewIds.icon_container);
			viewHolder.selectableItem = (RelativeLayout)v.findViewById(ViewIds.selectable_item);
			viewHolder.selectableItem.setClickable(true);
			viewHolder.selectableItem.setFocusable(true);
			viewHolder.selectableItem.setOnClickListener(
					SettingsFantasyTeamsActivity.getLogoutHandler(activity)
					);
			viewHolder.selectableItem.setOnKeyListener(
					SettingsFantasyTeamsActivity.getUpdateHandler(activity)
					);
			viewHolder.selectableItem.setOnLongClickListener(
					SettingsFantasyTeamsActivity.getTeamActionHandler(activity)
					);
			viewHolder.compTitle = (TextView)v.findViewById(ViewIds.comp_title);
			v.findViewById(ViewIds.site_header).setVisibility(View.GONE);
			v.setTag(viewHolder);
		}
	}

	/**
	 * Receives a team id, despite the parameter name, and looks up that team's preference; a
	 * missing preference or any error counts as not enabled.
	 */
	private boolean isPositionEnabled(int position) {
		try {
			final FantasyStatus status = activity.getApp().getFantasyTeamPref(position);
			if (status != null) {
				return status.hasAny();
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Problem: ", t);
		}
		return false;
	}
}
