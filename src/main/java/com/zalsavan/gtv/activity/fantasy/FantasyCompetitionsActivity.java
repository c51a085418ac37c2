/*
 * Shows the list of fantasy competitions and opens site selection for the one the user picks. Each
 * refresh first copies the service's sorted teams into competitions for the adapter. It then
 * starts a CompetitionsLoadTask unless one is still recorded in refreshTask. Static accessors let
 * the task and listeners update the list, record the task, show toasts, remember a competition id
 * before launching account settings and open a competition. When account settings return result 1
 * for request 3300, the remembered competition is opened.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.WebViewFragment;
import com.zalsavan.gtv.settings.SettingsAccountActivity;

import java.util.ArrayList;
import java.util.logging.Level;

import unnamed.BaseTabFragment;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.CompetitionsLoadTask;
import unnamed.FantasyCompetitionsAdapter;
import unnamed.FantasyCompetitionsItemClickListener;
import unnamed.FantasyScreen;
import unnamed.FantasyTeam;

public class FantasyCompetitionsActivity extends AbstractActivity implements FantasyScreen {

	private final ArrayList<FantasyTeam> competitions = new ArrayList<FantasyTeam>();
	private FantasyCompetitionsAdapter competitionsAdapter = null;
	/**
	 * doRefresh starts a task only while this is null; setLoadTask is the only other code that
	 * writes it.
	 */
	private CompetitionsLoadTask refreshTask;
	/**
	 * Written only by rememberCompetition and read when the account settings result comes back.
	 */
	private Integer pendingCompId;

	public static ArrayList<FantasyTeam> getCompetitions(FantasyCompetitionsActivity activity) {
		return activity.competitions;
	}

	public static void updateList(FantasyCompetitionsActivity activity) {
		activity.refreshCompetitions();
	}

	public static CompetitionsLoadTask setLoadTask(FantasyCompetitionsActivity activity, CompetitionsLoadTask task) {
		activity.refreshTask = task;
		return task;
	}

	public static void showMessage(FantasyCompetitionsActivity activity, String message) {
		activity.showSuccessToast(message);
	}

	public static Integer rememberCompetition(FantasyCompetitionsActivity activity, Integer competitionId) {
		activity.pendingCompId = competitionId;
		return competitionId;
	}

	public static void launchAccountSettingsFor(FantasyCompetitionsActivity activity, SettingsAccountActivity.SOURCE source, int requestCode) {
		activity.launchAccountSettingsFor(source, requestCode);
	}

	public static void openCompetition(FantasyCompetitionsActivity activity, Integer competitionId) {
		activity.selectCompetition(competitionId);
	}

	public FantasyCompetitionsActivity() {
		super("Fantasy Sports");
	}

	@Override
	public void doCreate(final Bundle savedInstance) {
		setContentView(LayoutResources.fantasy_competitions_activity);

		this.competitionsAdapter = new FantasyCompetitionsAdapter(this, this);

		final ListView list = (ListView) findViewById(ViewIds.list);
		list.setAdapter(this.competitionsAdapter);
		list.setOnItemClickListener(new FantasyCompetitionsItemClickListener(this, null));
	}

	@Override
	public void doRefresh() {
		final IService service = getService();
		// Needs both a visible screen and a bound service; otherwise the call does nothing.
		if (isVisibleOnScreen() && service != null) {
			refreshCompetitions();

			if (null == this.refreshTask) {
				this.refreshTask = new CompetitionsLoadTask(this);
				this.refreshTask.execute();
			} else {
				getLogger().info("skipping refresh because one already ongoing");
			}
		}
	}

	@Override
	public void onContentReady() {
		if (null != getService()) {
			doRefresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		doRefresh();

		getApp().trackPageView("/fantasy/competitions");
	}

	private void selectCompetition(final Integer competitionId) {
		launchFantasySiteSelect(competitionId.intValue());
	}

	/**
	 * Refills the existing list in place under the activity's lock and then notifies the adapter;
	 * failures are only logged.
	 */
	synchronized private void refreshCompetitions() {
		try {
			final IService service = getService();
			if (service != null) {
				this.competitions.clear();
				this.competitions.addAll(service.getTeamsSorted());
				this.competitionsAdapter.notifyDataSetChanged();
			}
		} catch (final Throwable t) {
			getLogger().log(Level.SEVERE, "Problem: ", t);
		}
	}

	@Override
	public Class<? extends AbstractActivity> getParentActivityClass() {
		return FantasyActivity.class;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getLogger().info("got result " + resultCode + " for req: " + requestCode);
		// Any other request or result only produces the log line above.
		if (3300 == requestCode && 1 == resultCode) {
			if (null == this.pendingCompId) {
				getLogger().warning("null comp id after signin");
			} else {
				selectCompetition(this.pendingCompId);
			}
		}
	}

	@Override
	public BaseTabFragment createSidebarFragment() {
		return new WebViewFragment(buildFaqUrl("#022"));
	}

}
