/*
 * Lists the teams of one fantasy competition, grouped by site, as the rows of a pager page. The
 * competition comes from the constructor or, after recreation through the no-argument constructor,
 * is looked up from the service by the id saved in onSaveInstanceState. assembleTeamList rebuilds
 * mTeamItems from the service's sites and teams and adds placeholder rows for sites that need
 * reconnecting or have no teams. handleItemSelection turns a tapped row into either an import
 * launch for its site or the team's page.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.FantasySite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseTabFragment;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.FantasyCompListAdapter;
import unnamed.FantasyItemClickListener;
import unnamed.FantasyItemKeyListener;
import unnamed.FantasyCompItem;
import unnamed.FantasyTeam;
import unnamed.FantasyTeamRef;

public class FantasyCompListFrag extends BaseTabFragment {
	public ListView mListView;
	private TextView mNoneFound;
	/**
	 * The row source that handleItemSelection reads by position; assembleTeamList replaces its
	 * whole contents on each rebuild.
	 */
	public List<FantasyCompItem> mTeamItems = new ArrayList<FantasyCompItem>();
	private FantasyCompListAdapter mTeamsAdapter = null;

	public FantasyItemClickListener mClickListener;
	public FantasyItemKeyListener mKeyListener;
	/**
	 * -1 until a competition is known; it is saved under "id" and restored in onCreateView.
	 */
	private int compId = -1;
	private FantasyTeam competition;

	/**
	 * Used when the framework recreates the fragment; the competition is then resolved from compId
	 * in assembleTeamList.
	 */
	public FantasyCompListFrag() {
	}

	public FantasyCompListFrag(final FantasyTeam competition) {
		this.competition = competition;
		if (this.competition != null) {
			// remember the id so the competition can be restored later
			this.compId = this.competition.getId();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedState) {
		View rootView = null;
		try {
			rootView = inflater.inflate(LayoutResources.fantasy_comp_list_frag, container, false);
		} catch (final Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		// A failed inflation is only logged, and no view is returned.
		if (null == rootView) {
			return null;
		}
		try {
			// A saved id overrides the one taken from the constructor.
			if (null != savedState) {
				this.compId = savedState.getInt("id");
				getLogger().info("restoring from comp id: " + this.compId);
			}

			this.mListView = (ListView) rootView.findViewById(ViewIds.list);
			this.mListView.setItemsCanFocus(true);
			final AbstractActivity activity = getFragsActivity();
			// Without an activity, the adapter, the none-found view and the listeners are never
			// set up.
			if (null == activity) {
				getLogger().severe("cannot get activity");
				return rootView;
			}
			this.mTeamsAdapter = new FantasyCompListAdapter(this, activity);
			this.mListView.setAdapter(this.mTeamsAdapter);
			activity.addFooterWith(this.mListView, true);
			this.mNoneFound = (TextView) rootView.findViewById(ViewIds.none_found);
			this.mClickListener = new FantasyItemClickListener(this);
			this.mKeyListener = new FantasyItemKeyListener(this);

		} catch (final Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putInt("id", this.compId);
	}

	@Override
	public void onResume() {
		super.onResume();

		doRefresh(false);
	}

	@Override
	public void doRefresh(final boolean userRefresh) {
		try {
			if (isActive()) {
				assembleTeamList();
			}
		} catch (final Throwable t) {
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
	}

	/**
	 * Runs under the fragment's lock; rows are collected in a local list and swapped into
	 * mTeamItems only after every site has been read.
	 */
	synchronized public void assembleTeamList() {
		try {
			final IService service = getService();
			if (service != null) {
				final ArrayList<FantasyCompItem> teams = new ArrayList<FantasyCompItem>();

				if (null == this.competition) {
					// no competition so try to get it from the service
					getLogger().info("attempting to get comp from id: " + this.compId);
					this.competition = service.getTeamStats(this.compId);
				}
				if (null != this.competition) {
					// first is true for every row of the first site only, and firstLeague is true
					// only for the first row of each site; for example, site A with two teams and
					// disconnected site B with one team give A1 (firstLeague true, first true), A2
					// (false, true), B's placeholder (true, false) and B1 (false, false).
					boolean first = true;
					final Iterator<FantasySite> sitesIter = service.getSitesSorted(
							this.competition.getId()).iterator();
					while (sitesIter.hasNext()) {
						final FantasySite league = sitesIter.next();
						final TreeSet<FantasyTeamRef> set = service.getGamesForRange(
								league.getId(), league.getCompetitionId());
						final List<FantasyTeamRef> list = new ArrayList<FantasyTeamRef>(set);
						// A disconnected site gets the reconnect placeholder even when it has
						// teams, while a site that is neither connected nor disconnected and has
						// no teams adds no rows.
						if (league.isDisconnected()
								|| (league.isConnected() && (list.size() == 0))) {
							// placeholder row on top for reconnecting or for no teams
							list.add(0, createEmptyTeam(league, league.isDisconnected()));
						}
						boolean firstLeague = true;
						final Iterator<FantasyTeamRef> iterator = list.iterator();
						while (iterator.hasNext()) {
							final FantasyTeamRef team = iterator.next();
							teams.add(new FantasyCompItem(this, firstLeague, team, first));
							firstLeague = false;
						}
						first = false;
					}
				} else {
					getLogger().severe("null competition from id: " + this.compId);
				}

				this.mTeamItems.clear();
				this.mTeamItems.addAll(teams);
				if (this.mTeamItems.size() == 0) {
					// Only a known, disabled competition changes the text to Coming soon...;
					// otherwise the layout's own text stays.
					if (null != this.competition && !this.competition.isEnabled()) {
						this.mNoneFound.setText("Coming soon...");
					}
					this.mNoneFound.setVisibility(View.VISIBLE);
				} else {
					this.mNoneFound.setVisibility(View.GONE);
				}
				this.mTeamsAdapter.notifyDataSetChanged();
			}
		} catch (final Throwable t) {
			getLogger().log(Level.SEVERE, "Problem: ", t);
		}
	}

	/**
	 * id -1 marks a no-teams row and -2 a reconnect row, the value that isNeedReconnect tests; the
	 * site and competition ids are copied so handleItemSelection can launch the import. A
	 * JSONException from put reaches the catch in assembleTeamList, which abandons the whole
	 * rebuild.
	 */
	private FantasyTeamRef createEmptyTeam(final FantasySite site, final boolean reconnect)
			throws JSONException {
		// placeholder "team" row for a site without teams or one needing reconnect
		final JSONObject emptyTeamInfo = new JSONObject();

		String name = "(no teams)";
		int siteId = -1;
		if (reconnect) {
			name = " Reconnect";
			siteId = -2;
		}
		emptyTeamInfo.put("name", name);
		emptyTeamInfo.put("league_name", "");
		emptyTeamInfo.put("site_id", site.getId());
		emptyTeamInfo.put("id", siteId);
		emptyTeamInfo.put("competition_id", site.getCompetitionId());
		return new FantasyTeamRef(emptyTeamInfo);
	}

	public FantasyTeam getCompetition() {
		return this.competition;
	}

	public final boolean isNeedReconnect(final FantasyTeamRef item) {
		return -2 == item.getId();
	}

	/**
	 * position indexes mTeamItems; a position out of range throws, and the outer catch logs it.
	 */
	public final void handleItemSelection(final int position) {
		try {
			final IService service = getService();
			if (service != null) {
				final AbstractActivity activity = getFragsActivity();
				if (null != activity) {
					final FantasyCompItem item = this.mTeamItems.get(position);
					if (item != null) {
						// A placeholder row acts only when it is a reconnect row; a "(no teams)"
						// row does nothing.
						if (item.isPlaceholder()) {
							// was placeholder
							if (isNeedReconnect(FantasyCompItem.getCompetition(item))) {
								try {
									final Integer compId = FantasyCompItem
											.getCompetition(item).getCompetitionId();
									final int siteid = FantasyCompItem.getCompetition(item)
											.getSiteId();
									activity.launchFantasyImport(compId.intValue(), siteid);
								} catch (final Throwable t) {
									getLogger().log(Level.SEVERE, "problem: ", t);
								}
							}
						} else {
							// go to this team page
							final FantasyTeamRef gameRef = service
									.getGameEntry(item.competitionId);
							if (gameRef != null) {
								activity.launchFantasyTeam(gameRef.getId());
							}
						}
					}
				}
			}
		} catch (final Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}

}
