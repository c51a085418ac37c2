/*
 * Feeds an ExpandableListView with the sliding menu. rebuildGroups, or refreshAll, which also
 * notifies the view, asks the activity's service for leagues, favorites and alerts and fills the
 * group list. Children are not stored: they are worked out from the service each time
 * getChildrenCount or getChild runs. Group and child rows share one inflated layout whose
 * sub-views sit in a holder stored as the view's tag, so each bind resets icons, padding, colors
 * and counts before drawing. The activity is held weakly, and whenever it or its service is gone
 * the methods return null, 0 or the row unchanged, logging failures instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.sliding.SlidingMenuItemType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SlidingMenuAdapter extends BaseExpandableListAdapter {

	// ids of the special league entries of the menu
	static final class LeagueIds {
		static final int MY_SPORTS = -1;
		static final int MY_TEAMS = -2;
		static final int FRIENDS_GAMES = -5;
		static final int ALL_SPORTS = -7;
		static final int OTHER_SPORTS = -8;
		static final int FAVORITES = -9;
	}

	/**
	 * listener is attached to every bound row; listView is used only by toggleGroup.
	 */
	public SlidingMenuAdapter(ExpandableListView listView,
			AbstractActivity activity, View.OnClickListener listener) {
		this.listener = listener;
		this.listView = listView;
		activityRef = new WeakReference<AbstractActivity>(activity);
	}

	/**
	 * Copies the given items into the adapter's own list without notifying the view, so callers
	 * must call notifyDataSetChanged afterwards, as refreshAll does.
	 */
	public void replaceGroups(List<SlidingMenuItem> groups) {
		this.groups.clear();
		this.groups.addAll(groups);
	}
	
	public void toggleGroup(SlidingMenuItem item)
	{
		try
		{
			// indexOf compares with equals, which SlidingMenuItem does not override, so item must
			// be the same instance held in groups, such as the tag set on a bound row.
			int pos = groups.indexOf(item);
			if (listView.isGroupExpanded(pos))
			{
				listView.collapseGroup(pos);
			}
			else
			{
				listView.expandGroup(pos);
				int flatPos = listView.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(pos));
				// Scrolls only when the header sits at or past the bottom edge: a header at flat
				// position 10 with last visible 10 gives 10 < 11, so setSelection moves the header
				// up and its first children come into view.
				if (listView.getLastVisiblePosition() < flatPos + 1)
				{
					listView.setSelection(flatPos);
				}
			}
		}
		catch(Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Positions past the end yield null, which the callers treat as nothing to bind.
		if (groupPosition < groups.size()) {
			return groups.get(groupPosition);
		} else {
			return null;
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id combines the item id with the type ordinal. With 4 type values, id 5 and ordinal
		// 1 give 5*4+1 = 21, and id -7 with ordinal 2 gives -28+2 = -26. The ordinal is always
		// below the multiplier, so different (id, type) pairs get different ids.
		SlidingMenuItem item = (SlidingMenuItem) getGroup(groupPosition);
		if (item == null) {
			return groupPosition;
		}
		// Built from the group's type and id so it follows the group when the order changes.
		return (long) item.getId() * SlidingMenuItemType.values().length + item.getType().ordinal();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Each call rebuilds the service list and wraps the league at childPosition in a new
		// LEAGUE item whose id is the league id. Negative positions and positions past the list
		// give null.
		if (childPosition < 0)
		{
			return null;
		}
		
		AbstractActivity activity = activityRef.get();
		if (activity == null)
		{
			return null;
		}
		try
		{
			SlidingMenuItem item = (SlidingMenuItem) getGroup(groupPosition);
			if (item == null)
			{
				return null;
			}
			IService service = activity.getService();
			if (service == null)
			{
				return null;
			}
			if (item.getType() == SlidingMenuItemType.SPORT)
			{
				List<League> leagues = service.getTeamsByLeague(item.getId(), true);
				if (childPosition < leagues.size())
				{
					League league = leagues.get(childPosition);
					SlidingMenuItem section = new SlidingMenuItem(SlidingMenuItemType.LEAGUE, league.getId());
					// Children of a SPORT group are that sport's leagues; marking them invisible
					// makes getChildView hide their sport icon.
					section.setVisible(false);
					return section;
				}
			}
			else if (item.getType() == SlidingMenuItemType.LEAGUE)
			{
				if (item.getId() == LeagueIds.OTHER_SPORTS)
				{
					// OTHER_SPORTS lists the service's ZalsavanService.GROUP_OTHER leagues and
					// FAVORITES its favorite teams; both keep visible=true, so their children show
					// an icon.
					Map<Integer, List<League>> map = service.getTeamsByCategory();
					List<League> leagues = map.get(ZalsavanService.GROUP_OTHER);
					if (childPosition < leagues.size())
					{
						League league = leagues.get(childPosition);
						SlidingMenuItem section = new SlidingMenuItem(SlidingMenuItemType.LEAGUE, league.getId());
						return section;
					}
				}
				else if (item.getId() == LeagueIds.FAVORITES)
				{
					List<League> leagues = service.getFavoriteTeams();
					if (childPosition < leagues.size())
					{
						League league = leagues.get(childPosition);
						SlidingMenuItem section = new SlidingMenuItem(SlidingMenuItemType.LEAGUE, league.getId());
						return section;
					}
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Must mirror the three cases in getChild (SPORT, OTHER_SPORTS, FAVORITES), or the list
		// asks for children that getChild returns as null; every other group has none.
		try
		{
			AbstractActivity activity = activityRef.get();
			if (activity == null)
			{
				return 0;
			}
			SlidingMenuItem item = (SlidingMenuItem) getGroup(groupPosition);
			if (item == null)
			{
				return 0;
			}
			IService service = activity.getService();
			if (service == null)
			{
				return 0;
			}
			if (item.getType() == SlidingMenuItemType.SPORT)
			{
				List<League> leagues = service.getTeamsByLeague(item.getId(), true);
				return leagues.size();
			}
			else if (item.getType() == SlidingMenuItemType.LEAGUE)
			{
				if (item.getId() == LeagueIds.OTHER_SPORTS)
				{
					Map<Integer, List<League>> map = service.getTeamsByCategory();
					return map.get(ZalsavanService.GROUP_OTHER).size();
				}
				else if (item.getId() == LeagueIds.FAVORITES)
				{
					return service.getFavoriteTeams().size();
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		
		return 0;
	}

	/**
	 * Inflates one row with no parent and returns null if the activity is gone or inflation fails.
	 * On OutOfMemoryError it requests two collections and hands the error to the activity instead
	 * of logging it.
	 */
	public View createItemView() {
		View v = null;
		try {
			AbstractActivity activity = activityRef.get();
			if (activity == null) {
				return null;
			}
			LayoutInflater li = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = li.inflate(LayoutResources.sliding_drawer_list_item, null);
			if (v == null) {
				return null;
			}
		} catch (java.lang.OutOfMemoryError e) {
			System.gc();
			System.gc();
			AbstractActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleOutOfMemory(e);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return v;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A reused row carries the holder that createViewHolder stored as its tag; a new row is
		// inflated and given one. Any failure here returns whatever view exists so far.
		View v = convertView;
		CellViews cv = null;
		if (convertView != null) {
			try {
				cv = (CellViews) convertView.getTag();
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
				return v;
			}
		} else {
			try {
				v = createItemView();
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
				return v;
			}
			try {
				cv = createViewHolder(v);
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
				return v;
			}
		}
		try {

			// getChild only ever returns LEAGUE items, so the type check below passes for each
			// child it produces.
			SlidingMenuItem group = (SlidingMenuItem) getChild(groupPosition, childPosition);
			if (group == null) {
				return v;
			}
			SlidingMenuItemType type = group.getType();
			if (type == SlidingMenuItemType.LEAGUE) {
				// Children never show the disclosure arrow; it is reset because the row may have
				// been used before.
				cv.scoreIcon.setVisibility(View.INVISIBLE);
				AbstractActivity activity = activityRef.get();
				if (activity == null) {
					return v;
				}
				IService service = activity.getService();
				if (service == null) {
					return v;
				}
				
				// Child rows indent the icon container by 42 dp of padding, while the
				// three-argument bindSportIcon sets the icon's left margin to 0.
				int dpToPx = activity.getApp().dpToPx(42);
				cv.team1Divider.setPadding(dpToPx, 0, 0, 0);
				League t = service.getTeamByIndex(group.getId());
				if (t != null && group.getVisible()) {
					bindSportIcon(cv, t.getSport(), t);
				} else {
					cv.team1Icon.setVisibility(View.GONE);
				}
				bindLeagueTitle(cv.team1Name, t);
				// bindLeagueTitle sets the full name and picks the color; the text is then
				// replaced by the short name, so children show short names in that color.
				if (t != null) cv.team1Name.setText(t.getShortName());
				
				bindLiveCount(cv, activity, group, service);
				
				cv.rootView.setOnClickListener(listener);
				cv.rootView.setTag(group);
				if (v != null) {
					if (activity.getApp().isLargeNoTouchDevice2()) {
						// When isLargeNoTouchDevice2 holds, only the last child of the last group
						// gets Integer.MAX_VALUE as next-focus-down id; each other child is set
						// back to NO_ID.
						if (groupPosition == getGroupCount() - 1 && isLastChild) {
							v.setNextFocusDownId(Integer.MAX_VALUE);
						} else {
							v.setNextFocusDownId(View.NO_ID);
						}
					}
				}
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return v;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		CellViews cv = null;
		if (convertView != null) {
			try {
				cv = (CellViews) convertView.getTag();
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
				return v;
			}
		} else {
			try {
				v = createItemView();
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
				return v;
			}
			try {
				cv = createViewHolder(v);
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
				return v;
			}
		}
		try {
			cv.scoreIcon.setVisibility(View.INVISIBLE);
			AbstractActivity activity = activityRef.get();
			if (activity == null) {
				return v;
			}
			SlidingMenuItem group = (SlidingMenuItem) getGroup(groupPosition);
			if (group == null) {
				return v;
			}

			// Resets icon, padding, margin and title color to group defaults so nothing from the
			// row's previous use survives; the switch below turns on only what this group needs.
			cv.team1Icon.setVisibility(View.GONE);
			cv.team1Divider.setPadding(0,0,0,0);
		    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) cv.team1Divider.getLayoutParams();
		        if (marginParams != null) {
		            marginParams.leftMargin = 0;
		        }
			// titleColor stays null until bindLeagueTitle first grays a title and records the
			// color it had.
			if (titleColor != null) {
				cv.team1Name.setTextColor(titleColor);
			}
			IService service = activity.getService();
			
			// Group icons get a 10 dp left margin.
			int dpToPx = activity.getApp().dpToPx(10);

			switch (group.getType()) {
			case SPORT:
				// SPORT groups show the sport's title and icon and always get the disclosure
				// arrow, since they have children.
				if (service != null)
				{
					SportEvent sport = service.getGame(group.getId());
					cv.team1Name.setText(sport.getTitle());
					bindSportIcon(cv, sport, null, dpToPx);
					bindDisclosure(isExpanded, cv, activity);
				}
				break;
			case GUIDE:
			case FEED:
			case PROFILE:
				// These groups show only their type's title; the icon stays hidden from the reset
				// above.
				cv.team1Name.setText(group.getType().getTitle());
				break;
			case LEAGUE:
				League l = null;

				// Menu-only ids get their display object from the activity, and FAVORITES and
				// OTHER_SPORTS also show the arrow, matching the groups that have children. Any
				// other id is a league looked up through the service, and stays null without one.
				switch (group.getId()) {
				case LeagueIds.MY_TEAMS:
					l = activity.createMyTeamsItem();
					break;
				case LeagueIds.MY_SPORTS:
					l = activity.createMySportsItem();
					break;
				case LeagueIds.FRIENDS_GAMES:
					l = activity.createFriendsGamesItem();
					break;
				case LeagueIds.FAVORITES:
					l = activity.createOffSeasonItem();
					bindDisclosure(isExpanded, cv, activity);
					break;
				case LeagueIds.ALL_SPORTS:
					l = activity.createAllSportsItem();
					break;
				case LeagueIds.OTHER_SPORTS:
					l = activity.createOtherSportsItem();
					bindDisclosure(isExpanded, cv, activity);
					break;
				default:
					if (service != null)
					{
						l = service.getTeamByIndex(group.getId());
					}
					break;
				}

				bindLeagueTitle(cv.team1Name, l);
				// Groups keep visible=true unless setVisible(false) was called; a null league
				// leaves the icon hidden from the earlier reset.
				if (group.getVisible()) {
					if (l != null) {
						bindSportIcon(cv, l.getSport(), l, dpToPx);
					}
				} else {
					cv.team1Icon.setVisibility(View.GONE);
				}
				break;
			}
			
			bindLiveCount(cv, activity, group, service);
			
			cv.rootView.setOnClickListener(listener);
			cv.rootView.setTag(group);
			if (v != null) {
				if (activity.getApp().isLargeNoTouchDevice2()) {
					// The last group row carries Integer.MAX_VALUE only while collapsed; once it
					// is expanded, its last child takes that role in getChildView.
					if (groupPosition == getGroupCount() - 1 && !isExpanded) {
						v.setNextFocusDownId(Integer.MAX_VALUE);
					} else {
						v.setNextFocusDownId(View.NO_ID);
					}
				}
			}

		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return v;
	}

	private void bindLiveCount(CellViews cv, AbstractActivity activity, SlidingMenuItem group, IService service)
	{
		// Shows the count only when positive; otherwise it hides the view and leaves its old text
		// in place.
		int count = activity.getLiveCount(group, service);
		int visibility = View.GONE;
		if (count > 0) {
			visibility = View.VISIBLE;
			cv.score1.setText(String.valueOf(count));
		}
		cv.score1.setVisibility(visibility);
	}
	
	private void bindDisclosure(boolean isExpanded, CellViews cv, AbstractActivity activity)
	{
		// Shows the down arrow for an expanded group and the plain one otherwise, and makes the
		// view visible, since each bind first sets it INVISIBLE.
		int id = isExpanded ? DrawableIds.disclosure_down : DrawableIds.disclosure;
		Drawable d = activity.getResources().getDrawable(id);
		cv.scoreIcon.setImageDrawable(d);
		cv.scoreIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Looks up the row's sub-views once and stores the holder as the view's tag; this is how
	 * getChildView and getGroupView find it when the row is reused.
	 */
	private CellViews createViewHolder(View v)
	{
		CellViews cv = new CellViews(this);
		cv.team1Name = (TextView) v.findViewById(ViewIds.title);
		cv.team1Divider = v.findViewById(ViewIds.icon_container);
		cv.team1Icon = (ImageView) v.findViewById(ViewIds.icon);
		cv.score1 = (TextView) v.findViewById(ViewIds.live_count);
		cv.scoreIcon = (ImageView) v.findViewById(ViewIds.disclosure_image);
		cv.rootView = v.findViewById(ViewIds.title_layout);
		v.setTag(cv);
		return cv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	final WeakReference<AbstractActivity> activityRef;
	/**
	 * Only replaceGroups changes this list; the adapter callbacks read it by position.
	 */
	private final List<SlidingMenuItem> groups = new ArrayList<SlidingMenuItem>();
	/**
	 * getLogger looks this name up on every call.
	 */
	private String logTag = getClass().getSimpleName() + ":zalsavan";
	private final View.OnClickListener listener;
	private final ExpandableListView listView;

	/**
	 * Leagues not active at the activity's server time get the gray selector, and active ones get
	 * titleColor back once it is known. The first time a non-gray title is grayed, its current
	 * colors are saved in titleColor, which then holds the layout's own color. A null league
	 * leaves the text unchanged.
	 */
	private void bindLeagueTitle(TextView textView, League league) {
		if (league != null) {
			try {
				AbstractActivity activity = activityRef.get();
				if (activity == null) {
					return;
				}
				textView.setText(league.getName());
				if ((league.isActiveOn(activity.getServerTime()))) {
					if (titleColor != null) {
						textView.setTextColor(titleColor);
					}
				} else {
					ColorStateList grayColor = activity.getResources()
							.getColorStateList(ColorIds.gray_text_selector);

					if (titleColor == null) {
						ColorStateList currentColor = textView.getTextColors();
						if (currentColor != null) {
							if (!currentColor.equals(grayColor)) {
								titleColor = currentColor;
							}
						}
					}

					textView.setTextColor(grayColor);
				}
			} catch (Throwable t) {
				getLogger().log(Level.SEVERE, "problem: ", t);
			}
		}
	}

	private void bindSportIcon(CellViews cv, SportEvent sport, League league) {
		bindSportIcon(cv, sport, league, 0);
	}

	/**
	 * Builds the drawable name from the sport and adds _out for an inactive league: a sport value
	 * x with an inactive league gives list_x_out, and with a null league the suffix is never
	 * added. If no drawable has that name, getIdentifier yields 0, getDrawable throws, and the
	 * error is logged with the icon left as it was. left becomes the icon container's left margin,
	 * and the three-argument form passes 0.
	 */
	private void bindSportIcon(CellViews cv, SportEvent sport, League league, int left) {
		if (cv != null) {
			if (sport == null) {
				cv.team1Icon.setVisibility(View.GONE);
			} else {
				AbstractActivity activity = activityRef.get();
				if (activity == null) {
					return;
				}
				try {
					String imagePath = "list_" + sport.getSport();
					if (league != null) {
						if (!league.isActiveOn(activity.getServerTime())) {
							imagePath += "_out";
						}
					}
					int resId = activity.getResources().getIdentifier(imagePath,
							"drawable", activity.getPackageName());
					Drawable d = activity.getResources().getDrawable(resId);
					cv.team1Icon.setImageDrawable(d);
					cv.team1Icon.setVisibility(View.VISIBLE);
				    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) cv.team1Divider.getLayoutParams();
				        if (marginParams != null) {
				            marginParams.leftMargin = left;
				        }
				} catch (Throwable t) {
					getLogger().log(Level.SEVERE, "problem showing sport icon: ", t);
				}
			}
		}
	}

	/**
	 * Re-applies App.getLogLevel() whenever the logger's level differs, so a level change takes
	 * effect on the next log call.
	 */
	public Logger getLogger() {
		Logger logger = Logger.getLogger(logTag);
		if (logger.getLevel() != App.getLogLevel()) {
			logger.setLevel(App.getLogLevel());
		}
		return logger;
	}

	/**
	 * refreshAll, notifyDataChanged and rebuildGroups all lock the adapter, so a rebuild and its
	 * notify do not interleave with another call to these three.
	 */
	public synchronized void refreshAll() {
		rebuildGroups();
		notifyDataSetChanged();
	}

	public synchronized void notifyDataChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Groups come in this order: PROFILE first on small screens, then GUIDE, FEED, ALL_SPORTS,
	 * MY_SPORTS and MY_TEAMS. FRIENDS_GAMES follows when signed in, then either sport or league
	 * entries or the sorted favorite leagues plus FAVORITES, then OTHER_SPORTS, with PROFILE last
	 * on large screens. Nothing changes if the activity or service is missing, or if any step
	 * throws, because replaceGroups runs last.
	 */
	public synchronized void rebuildGroups() {

		AbstractActivity activity = activityRef.get();
		if (activity == null) {
			return;
		}
		IService service = activity.getService();

		if (service == null) {
			return;
		}
		try {
			

			List<SlidingMenuItem> sections = new ArrayList<SlidingMenuItem>();

			boolean largeScreen = activity.getApp().isLargeScreenActivity((Activity) activity);
			if (!largeScreen)
			{
				addProfileGroup(sections);
			}
			
			sections.add(new SlidingMenuItem(SlidingMenuItemType.GUIDE, 0));
			sections.add(new SlidingMenuItem(SlidingMenuItemType.FEED, 0));
			
			sections.add(new SlidingMenuItem(SlidingMenuItemType.LEAGUE, LeagueIds.ALL_SPORTS));
			sections.add(new SlidingMenuItem(SlidingMenuItemType.LEAGUE, LeagueIds.MY_SPORTS));
			sections.add(new SlidingMenuItem(SlidingMenuItemType.LEAGUE, LeagueIds.MY_TEAMS));
			
			if (activity.getApp().isSignedIn()) {
				sections.add(new SlidingMenuItem(SlidingMenuItemType.LEAGUE, LeagueIds.FRIENDS_GAMES));
			}
			
			Set<Integer> favLeagues = activity.getApp().getFavLeagueIds();

			// Leagues with active alerts count as favorites too; their ids are added to the set
			// getFavLeagueIds returned.
			List<LeagueListing> activeEvents = service.getAlerts();

			for (LeagueListing le : activeEvents) {
				favLeagues.add(le.getLeague().getId());
			}

			Map<Integer, List<League>> leagues = service.getTeamsByCategory();
			List<League> majorLeagues = leagues.get(ZalsavanService.GROUP_CURRENT);
			List<League> otherLeagues = leagues.get(ZalsavanService.GROUP_OTHER);

			// Keeps only favorites that are major leagues, e.g. favorites {1,2,3}, major {1,2},
			// leagues under ZalsavanService.b {2} give {1}.
			Set<Integer> favLeaguesNoOther = new HashSet<Integer>(favLeagues);

			for (League l : otherLeagues) {
				if (favLeaguesNoOther.contains(l.getId())) {
					favLeaguesNoOther.remove(l.getId());
				}
			}

			Set<Integer> majorLeagueIds = new HashSet<Integer>();
			for (League l : majorLeagues) {
				majorLeagueIds.add(l.getId());
			}

			// Only favorite or alerted major leagues remain: favorites {1,3} plus alert league 4
			// give {1,3,4}, and major leagues {1,4} leave {1,4}.
			favLeaguesNoOther.retainAll(majorLeagueIds);

			if (favLeaguesNoOther.size() == 0) {
				// no favorites in major leagues, show sports instead
				Set<SportEvent> shownSports = new HashSet<SportEvent>();
				// Team sports collapse into one SPORT group each, placed where their first major
				// league appears, and other major leagues are listed one by one. For example,
				// major leagues A and B of team sport S and C of a non-team sport give SPORT S,
				// then LEAGUE C.
				for (League l : majorLeagues) {
					SportEvent sport = l.getSport();
					if (sport.isTeamSport()) {
						if (!shownSports.contains(sport))
						{
							SlidingMenuItem section = new SlidingMenuItem(SlidingMenuItemType.SPORT, sport.getId());
							sections.add(section);
							shownSports.add(sport);
						}
					} else {
						SlidingMenuItem section = new SlidingMenuItem(SlidingMenuItemType.LEAGUE, l.getId());
						sections.add(section);
					}
				}
			} else {
				// show user's preferred leagues
				List<SlidingMenuItem> favSections = new ArrayList<SlidingMenuItem>();
				// HashSet order is arbitrary, so entries are collected first and then ordered by
				// HolderSortComparator; ids the service no longer resolves are dropped.
				for (int fid : favLeaguesNoOther) {
					League checkit = service.getTeamByIndex(fid);
					if (checkit != null) {
						SlidingMenuItem section = new SlidingMenuItem(SlidingMenuItemType.LEAGUE, fid);
						favSections.add(section);
					}
				}
				Collections.sort(favSections, new HolderSortComparator(this));
				sections.addAll(favSections);
				// FAVORITES appears only in this branch, and only when the service has favorite
				// teams.
				if (service.getFavoriteTeams().size() > 0)
				{
					SlidingMenuItem section = new SlidingMenuItem(SlidingMenuItemType.LEAGUE, LeagueIds.FAVORITES);
					sections.add(section);
				}
			}
			// Added in both branches whenever leagues exist under ZalsavanService.b.
			if (otherLeagues.size() > 0) {
				SlidingMenuItem section = new SlidingMenuItem(SlidingMenuItemType.LEAGUE, LeagueIds.OTHER_SPORTS);
				sections.add(section);
			}

			if (largeScreen)
			{
				addProfileGroup(sections);
			}
			
			replaceGroups(sections);
		} catch (Throwable t) {
    		getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	private ColorStateList titleColor;

	private void addProfileGroup(List<SlidingMenuItem> sections) {
		
		sections.add(new SlidingMenuItem(SlidingMenuItemType.PROFILE, 0));
	}
}
