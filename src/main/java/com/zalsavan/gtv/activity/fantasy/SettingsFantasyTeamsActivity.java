/*
 * Shows the user's fantasy teams grouped by site as a focusable list, and lets the user open a
 * team, log out of a site or re-import a site's teams. doCreate wires the views and listeners, and
 * onResume and onContentReady both go through doRefresh. doRefresh first rebuilds the rows from
 * the service's cached data, then starts a TeamsLoadTask, but only while refreshTask is null.
 * Whatever finishes a load must therefore reset that field through setRefreshTask, or no later
 * load will start. The public static accessors give the listener and task classes access to
 * private state, such as the shared rows list and the handlers.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FantasySite;
import com.zalsavan.gtv.settings.AbstractLoginRequiredSettingsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;

import org.json.JSONObject;

import unnamed.FantasyTeamItem;
import unnamed.FantasyTeamsAdapter;
import unnamed.LayoutResources;
import unnamed.FantasyTeamRef;
import unnamed.FantasyTeam;
import unnamed.TeamsAddClickListener;
import unnamed.TeamsItemClickListener;
import unnamed.TeamsKeyListener;
import unnamed.TeamsLoadTask;
import unnamed.TeamsLongClickListener;
import unnamed.TeamsUpdateTask;
import unnamed.FantasyTeamsCancelDialogListener;
import unnamed.ConfirmDialogListener;
import unnamed.ViewIdResources;
import unnamed.ViewIds;

public class SettingsFantasyTeamsActivity extends AbstractLoginRequiredSettingsActivity {

    private Button importButton;
    private TextView noTeamsView;
    private ListView teamList;


    /**
     * When set, an empty team list shows the no-teams message.
     */
    private boolean importFirst;
    private TeamsLongClickListener teamActionHandler;
    private TeamsItemClickListener logoutHandler;
    private TeamsKeyListener updateHandler;

    /**
     * Filled only by clear and addAll in rebuildRows and never reassigned, so anyone holding this
     * list through getRows always sees the current rows.
     */
    private final List<FantasyTeamItem> rows = new ArrayList<FantasyTeamItem>();

    private FantasyTeamsAdapter rowAdapter = null;

    /**
     * While non-null, doRefresh treats a load as running and will not start another.
     */
    private TeamsLoadTask refreshTask;

    /**
     * Static accessors like this one let the separate listener and task classes read or change
     * private state without widening its visibility.
     */
    public static List<FantasyTeamItem> getRows(SettingsFantasyTeamsActivity activity) {
        return activity.rows;
    }

    public static ListView getTeamList(SettingsFantasyTeamsActivity activity) {
        return activity.teamList;
    }

    public static TeamsItemClickListener getLogoutHandler(SettingsFantasyTeamsActivity activity) {
        return activity.logoutHandler;
    }

    public static TeamsKeyListener getUpdateHandler(SettingsFantasyTeamsActivity activity) {
        return activity.updateHandler;
    }

    public static TeamsLongClickListener getTeamActionHandler(SettingsFantasyTeamsActivity activity) {
        return activity.teamActionHandler;
    }

    public static void handleRowAt(SettingsFantasyTeamsActivity activity, int position) {
        activity.onRowSelected(position);
    }

    public static void refreshRows(SettingsFantasyTeamsActivity activity) {
        activity.rebuildRows();
    }

    public static void applyImportFirst(SettingsFantasyTeamsActivity activity, boolean importFirst) {
        activity.setImportFirst(importFirst);
    }

    /**
     * Returns its argument so a caller can assign the field and use the task in one expression.
     */
    public static TeamsLoadTask setRefreshTask(SettingsFantasyTeamsActivity activity, TeamsLoadTask refreshTask) {
        activity.refreshTask = refreshTask;
        return refreshTask;
    }

    public SettingsFantasyTeamsActivity() {
        super("Fantasy Settings");
    }


    @Override
    public void doCreate(Bundle icicle) {
        setContentView(LayoutResources.settings_fantasy_teams_activity);

        importButton = (Button)findViewById(ViewIds.import_teams);
        importButton.setOnClickListener(new TeamsAddClickListener(this));

        noTeamsView = (TextView) findViewById(ViewIds.no_teams);

        // Stays hidden until rebuildRows finds no rows while importFirst is set.
        noTeamsView.setVisibility(View.GONE);

        teamList = (ListView)findViewById(ViewIds.list);
        // Lets focusable views inside a row take focus instead of only the row itself.
        teamList.setItemsCanFocus(true);
        addFooter(teamList);

        rowAdapter = new FantasyTeamsAdapter( this, this);
        teamList.setAdapter(rowAdapter);

        teamActionHandler = new TeamsLongClickListener(this);

        logoutHandler = new TeamsItemClickListener(this);

        updateHandler = new TeamsKeyListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        inflateRefreshMenu(menu);

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(ViewIdResources.add_fantasy, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int itemId = item.getItemId();

            // Only the add option is handled here; other items, and this one if launching throws,
            // fall through to the base class.
            if (itemId == ViewIds.add_fant_option) {
                this.launchFantasyCompetitions();

                return true;
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onContentReady() {
        IService service = getService();
        // The initial refresh waits until the service is bound; a null service would leave
        // rebuildRows nothing to read.
        if (service != null) {
            doRefresh();
        }
    }

    @Override
    public void doRefresh() {
        IService service = getService();
        // The rows are rebuilt from cached service data on every call, even when a load is already
        // running, so the list redraws at once.
        if (isVisibleOnScreen() && service != null) {
            rebuildRows();
            if (refreshTask == null) {
                refreshTask = new TeamsLoadTask(this);
                refreshTask.execute();
            }
            else {
                getLogger().info("ignoring refresh because one already ongoing");
            }
        }
    }


    @Override
    public void onResume() {

        super.onResume();

        doRefresh();

        getApp().trackPageView("/prefs/fantasy/teams");

    }

    @Override
    protected String getSettingsTitle() {
        return "#022";
    }

    private void rebuildRows() {
        try {
            IService service = getService();
            if (service != null) {
                ArrayList<FantasyTeamItem> tempRows = new ArrayList<FantasyTeamItem>();

                // Walks sorted teams, then the sorted sites of each team id, then the refs for
                // each site and competition. Each site adds its refs, with only the first one
                // flagged as a header, followed by a Logout row and an Update row. Example: a site
                // with 2 refs gives 4 rows: ref(header), ref, Logout, Update. A site with no refs
                // gives Logout(header) and Update.
                Iterator<FantasyTeam> itsps = service.getTeamsSorted().iterator();
                while(itsps.hasNext()) {
                    TreeSet<FantasySite> sitesList = service.getSitesSorted(itsps.next().getId());
                    Iterator<FantasySite> itfs = sitesList.iterator();
                    while(itfs.hasNext()) {
                        FantasySite site = itfs.next();
                        boolean headers = true;

                        TreeSet<FantasyTeamRef> teamsList = service.getGamesForRange(site.getId(), site.getCompetitionId());
                        Iterator<FantasyTeamRef> itp = teamsList.iterator();
                        while(itp.hasNext()) {
                            tempRows.add(new FantasyTeamItem(this, headers, itp.next()));
                            headers = false;
                        }

                        // Pseudo-rows per site: id -1 logs out, id -2 re-imports the team list.
                        FantasyTeamRef logout = new FantasyTeamRef(new JSONObject());
                        logout.setCompetitionId(site.getCompetitionId());
                        logout.setSiteId(site.getId());
                        logout.setId(-1);
                        logout.setName("Logout");
                        tempRows.add(new FantasyTeamItem(this, headers, logout));
                        FantasyTeamRef update = new FantasyTeamRef(new JSONObject());
                        update.setCompetitionId(site.getCompetitionId());
                        update.setSiteId(site.getId());
                        update.setId(-2);
                        update.setName("Update team list from " + site.getTitle());
                        tempRows.add(new FantasyTeamItem(this, false, update));
                    }
                }

                // The empty message appears only when there are no rows and importFirst is set.
                // With no rows and importFirst unset, the empty list stays visible and the button
                // still reads "Import More Teams".
                boolean noTeams = tempRows.isEmpty() ? this.importFirst : false;
                noTeamsView.setVisibility(noTeams ? View.VISIBLE : View.GONE);
                teamList.setVisibility(noTeams ? View.GONE : View.VISIBLE);

                importButton.setText(noTeams ? "Import Teams" : "Import More Teams");
                expandWidthByDevice(importButton);

                // The rows are built in a temporary list first, so an exception partway through
                // leaves the old rows and adapter state untouched.
                rows.clear();
                rows.addAll(tempRows);
                rowAdapter.notifyDataSetChanged();

            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Problem: ", t);
        }
    }

    private void onRowSelected(int position) {

        try {
            FantasyTeamItem row;
            // A stale position makes get throw; the outer catch logs it and nothing happens.
            row = rows.get(position);
            if (row != null) {
                FantasyTeamRef team = row.team;
                // The sentinel ids set in rebuildRows pick the action; any other id is a real team
                // and opens its detail screen.
                if (team.getId() == -1) {
                    try {
                        confirmLogout(team);
                    } catch (Throwable t) {
                        getLogger().log(Level.SEVERE, "problem: ", t);
                    }
                }
                else if (team.getId() == -2) {
                    updateSiteTeams(team);
                }
                else {
                    launchFantasyTeamDetail(team.getId(), team.getName());
                }
            }
        }
        catch(Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }


    private void confirmLogout(FantasyTeamRef participant) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());

        // The message becomes "Logout from <site title>?" when the site is found, or just
        // "Logout?" when the service or site is missing.
        StringBuilder buf = new StringBuilder("Logout");

        IService service = getService();
        if (service != null) {
            FantasySite site = service.getFantasySite(participant.getSiteId(),
                        participant.getCompetitionId());
            if (site != null) {
                buf.append(" from ");
                buf.append(site.getTitle());
            }
        }
        buf.append("?");

        builder.setMessage(buf.toString())
                .setCancelable(true)
                .setPositiveButton("Yes", new ConfirmDialogListener(this,
                        participant))
                .setNegativeButton("No", new FantasyTeamsCancelDialogListener(this));
        final AlertDialog alert = builder.create();
        // The dialog is handed to the base class before showing, and showing is skipped once the
        // activity is destroyed.
        setDialog(alert);
        if (!isDestroyed()) {
            alert.show();
        }
    }

    private void updateSiteTeams(FantasyTeamRef team) {

        int siteId = team.getSiteId();
        IService service = getService();
        if (service != null) {

            // The site is looked up by site and competition id, and the lookup result is handed to
            // the update task whether or not a site was found.
            FantasySite site = service.getFantasySite(siteId, team.getCompetitionId());

            TeamsUpdateTask updateTask = new TeamsUpdateTask(this, site, this);
            updateTask.execute();
        }
    }

    private void setImportFirst(boolean importFirst) {

        this.importFirst = importFirst;
    }
}
