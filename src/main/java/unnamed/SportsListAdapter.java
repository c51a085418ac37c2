/*
 * Feeds the sports picker's expandable list. Groups are sport items set by the caller, and
 * children are the leagues the service returns for a team sport. Children are not cached: getChild
 * and getChildrenCount each query the service again. Rows share one inflated layout. Group rows
 * show an icon chosen by sport, plus a disclosure arrow only for team sports; child rows show
 * indented text. Errors are logged and become null, zero or a partly filled view.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class SportsListAdapter extends BaseExpandableListAdapter {
	final SettingsSportsSelectActivity activity;
	/**
	 * Starts empty, so the list shows no groups until setGroups is called; setGroups stores the
	 * given list itself.
	 */
	private List<SportsListItem> groups = new ArrayList<SportsListItem>();
	
	public SportsListAdapter(SettingsSportsSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// A negative index gives null, and an index past the end of the league list also falls
		// through to null.
		if (childPosition < 0) {
			return null;
		} else {
			try {
				SportsListItem item = (SportsListItem) this.getGroup(groupPosition);
				if (item == null) {
					return null;
				}
				SportEvent event = item.group;
				if (event == null) {
					return null;
				}
				List<League> children = loadChildren(event);
				if (childPosition < children.size()) {
					// Each call builds a new item wrapping the league, with no listener attached.
					return new SportsListItem(activity, children.get(childPosition), null);
				}
			} catch (Throwable t) {
				activity.getLogger().log(Level.SEVERE, "problem: ", t);
			}
			return null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Non-team sports and a missing service yield an empty list, so such groups report zero
	 * children and have nothing to expand.
	 */
	private List<League> loadChildren(SportEvent se) {
		List<League> ret = new ArrayList<League>();
		if (se != null && se.isTeamSport()) {
			IService service = activity.getService();
			if (service != null) {
				ret = service.getTeamsForLeague(se.getId());
			}
		}
		return ret;
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			SportsListItem item = (SportsListItem) this.getGroup(groupPosition);
			if (item == null || item.group == null) {
				return 0;
			}
			List<League> teams = loadChildren(item.group);
			return teams.size();
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
			return 0;
		}
	}

	/**
	 * Inflates a fresh row that fills the parent's width and wraps its height. On OutOfMemoryError
	 * it requests garbage collection and hands the error to the activity. On that error, or any
	 * other failure, the result can be null.
	 */
	public View createItemView() {
		View ret = null;
		try {
			AbsListView.LayoutParams params= new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			LayoutInflater i = SettingsSportsSelectActivity.getInflaterFor(activity);
			ret = i.inflate(LayoutResources.sport_select_list_item, null);
			
			if (ret == null) return null;	// failed inflater
			ret.setLayoutParams(params);
		} catch (OutOfMemoryError oom) {
			System.gc(); System.gc();
			activity.handleOutOfMemory(oom);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem inflating sports select cell: ", t);
		}
		return ret;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			if (view == null) {
				view = createItemView();
			}
			
			TextView textView = (TextView) view.findViewById(ViewIds.title);
			SportsListItem p = (SportsListItem) this.getChild(groupPosition, childPosition);
			
			if (p != null) {
				textView.setText(SportsListItem.getItem(p).getName());
			}
			
			// The 45-pixel left padding indents child rows under their group; it is applied even
			// when no item was found.
			textView.setPadding(45, 0, 0, 0);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition < groups.size() ? groups.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			if (view == null) {
				view = createItemView();
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		// A null row from a failed inflate is passed straight back to the list.
		if (view == null) {
			return null;	// bad inflate
		}

		try {
			TextView textView = (TextView) view.findViewById(ViewIds.title);
			SportsListItem p = (SportsListItem) this.getGroup(groupPosition);
			if (p == null) {
				return view;
			}
			String label = p.getLabel();
			TextView subTextView = (TextView) view.findViewById(ViewIds.subtitle);
			subTextView.setVisibility(View.GONE);

			SportEvent event;
			// A group item carries its sport directly; for a league item, the sport is taken from
			// the wrapped league.
			if (p.group != null) {
				event = p.group;
			} else {
				event = SportsListItem.getItem(p).getSport();
			}
			
			ImageView iv = (ImageView) view.findViewById(ViewIds.disclosure_image);
			
			if (event.isTeamSport()) {
				iv.setVisibility(View.VISIBLE);
				
				int imageId;
				if (isExpanded) {
					imageId = DrawableIds.disclosure_down;						
				} else {
					imageId = DrawableIds.disclosure;
				}
				
				iv.setImageDrawable(activity.getResources().getDrawable(imageId));
			} else {
				iv.setVisibility(View.INVISIBLE);
			}
			
			textView.setText(label);
			// The icon is looked up by name, e.g. a sport of soccer gives the drawable
			// list_soccer. getIdentifier returns 0 when no such drawable exists, which leaves the
			// row with no left icon.
			String imageResName = "list_" + event.getSport();			
			int iconId = activity.getResources().getIdentifier(imageResName, "drawable", activity.getPackageName());
			
			textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
			textView.setCompoundDrawablePadding(20);
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setGroups(List<SportsListItem> groups) {
		this.groups = groups;
	}
}
