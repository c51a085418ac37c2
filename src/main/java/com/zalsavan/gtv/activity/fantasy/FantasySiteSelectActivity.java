/*
 * Lists fantasy sites that teams can be imported from for one competition. The competition id
 * comes from the "competition_id" intent extra or saved state, and the activity finishes when
 * neither supplies it. The sites list is shared through getSites, and refreshList sorts it in
 * place and notifies the adapter. doRefresh, run on resume and once the service is available, sets
 * the title and starts a FantasySiteSelectTask. A new task is skipped while refreshTask is
 * non-null, and this class never resets that field itself, so further refreshes wait until
 * setRefreshTask(activity, null) is called.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.os.Bundle;
import android.widget.ListView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.FantasySite;
import com.zalsavan.gtv.settings.AbstractLoginRequiredSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import unnamed.FantasySiteSelectAdapter;
import unnamed.FantasySiteSelectItemClickListener;
import unnamed.FantasySiteSelectTask;
import unnamed.FantasyTeam;
import unnamed.ViewIds;
import unnamed.LayoutResources;

/**
 * list of fantasy sites to import teams from
 */
public class FantasySiteSelectActivity extends AbstractLoginRequiredSettingsActivity {
       /**
        * The list object is never replaced, only sorted in place, so a reference obtained through
        * getSites stays the one the adapter is refreshed for.
        */
       private final List<FantasySite> sites = new ArrayList<FantasySite>();
       private FantasySiteSelectAdapter adapter;
       private int competitionId = -1;
       private FantasySiteSelectTask refreshTask;

       /**
        * Returns the task it stores, so a caller can assign and use the value in one expression.
        */
       public static FantasySiteSelectTask setRefreshTask(final FantasySiteSelectActivity activity, final FantasySiteSelectTask refreshTask) {
              activity.refreshTask = refreshTask;
              return refreshTask;
       }

       public static List<FantasySite> getSites(final FantasySiteSelectActivity activity) {
              return activity.sites;
       }

       public static int getCompetitionId(final FantasySiteSelectActivity activity) {
              return activity.competitionId;
       }

       public static void refreshList(final FantasySiteSelectActivity activity) {
              activity.refreshList();
       }

       public FantasySiteSelectActivity() {
              super("Import Teams");
       }

       @Override
       public void doCreate(final Bundle savedInstanceState) {
              setContentView(LayoutResources.fantasy_site_select_activity);

              // The intent extra takes priority, and saved state is used only when the extra is
              // missing.
              competitionId = getIntent().getIntExtra("competition_id", -1);
              if (competitionId == -1 && savedInstanceState != null) {
                     // reconstruct from a previous instance
                     competitionId = savedInstanceState.getInt("competition_id", -1);
              }
              if (competitionId == -1) {
                     // no where to go .. just exit
                     getLogger().info("no competition_id for fantasy sites. bailing.");
                     // On this path no adapter or click listener is created.
                     finish();
              } else {
                     final ListView list = (ListView) findViewById(ViewIds.list);

                     adapter = new FantasySiteSelectAdapter(this, this);
                     list.setAdapter(adapter);
                     list.setOnItemClickListener(new FantasySiteSelectItemClickListener(this, null));
              }
       }

       @Override
       protected void onSaveInstanceState(final Bundle outState) {
              super.onSaveInstanceState(outState);
              outState.putInt("competition_id", competitionId);
       }

       @Override
       public void onContentReady() {
              // Without a service, doRefresh would do nothing, so the call is skipped here and
              // left to a later onResume.
              if (getService() != null) {
                     // only refresh once a service reference is available
                     doRefresh();
              }
       }

       @Override
       public void doRefresh() {
              final IService svc = getService();
              if (isVisibleOnScreen() && svc != null) {
                     // The competition's stats supply the title, for example "Import Teams from "
                     // followed by its title; a null result leaves the title unchanged.
                     final FantasyTeam team = svc.getTeamStats(competitionId);
                     if (team != null) {
                            setTitle(new StringBuilder().append("Import Teams from ").append(team.getTitle()).toString());
                     }
                     // Sorting and redisplaying the current sites before the task starts means
                     // whatever is already in the list shows at once.
                     refreshList();

                     // Guards against overlapping loads, because the field stays set until
                     // something clears it through setRefreshTask.
                     if (refreshTask == null) {
                            refreshTask = new FantasySiteSelectTask(this, null);
                            refreshTask.execute();
                     } else {
                            getLogger().info("skipping refresh because one is ongoing");
                     }
              }
       }

       @Override
       public void onResume() {
              super.onResume();
              doRefresh();
              getApp().trackPageView("/fantasy/import/account");
       }

       /**
        * The method is synchronized on the activity so that sorting cannot overlap another sort
        * from a different caller. Collections.sort uses FantasySite's natural ordering, and the
        * adapter is told to redraw only after the order is final.
        */
       private synchronized void refreshList() {
              try {
                     if (getService() != null) {
                            Collections.sort(sites);
                            adapter.notifyDataSetChanged();
                     }
              } catch (Throwable t) {
                     // Any failure while sorting or notifying is logged, not rethrown.
                     getLogger().log(Level.SEVERE, "Problem: ", t);
              }
       }

       @Override
       public Class<? extends AbstractActivity> getParentActivityClass() {
              return FantasyActivity.class;
       }

       @Override
       protected String getSettingsTitle() {
              return "#022";
       }
}
