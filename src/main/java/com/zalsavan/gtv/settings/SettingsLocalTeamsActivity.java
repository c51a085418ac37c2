/*
 * Lists nearby teams and lets the user mark or unmark each one as a local team. doCreate binds
 * teamList to a LocalTeamsAdapter, installs the item click listener and a
 * LocalTeamsRefreshCallback, and starts the location request when requestPermission returns false.
 * requestLocationPermission takes one of two paths. With coarse location granted, it registers
 * LocationReceiver for the single_loc_local action and starts AccountSyncTask with a matching
 * PendingIntent. Without that permission, it shows a dialog instead. The ItemCallback methods
 * refill teamList and update the empty-state text, while toggleTeamAt changes the app's stored
 * local teams and mirrors the change in the adapter's selected ids.
 */
package com.zalsavan.gtv.settings;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractSettings;
import com.zalsavan.gtv.data.AlertSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import unnamed.AccountSyncTask;
import unnamed.AlertPreferences;
import unnamed.Franchise;
import unnamed.ItemCallback;
import unnamed.LayoutResources;
import unnamed.LeagueSelection;
import unnamed.LocalTeamsAdapter;
import unnamed.LocalTeamsDismissListener;
import unnamed.LocalTeamsItemClickListener;
import unnamed.LocalTeamsRefreshCallback;
import unnamed.LocationReceiver;
import unnamed.ServiceCheckTask;
import unnamed.StringResources;
import unnamed.UpdateListenerHolder;
import unnamed.ViewIds;

public class SettingsLocalTeamsActivity extends AbstractSettings implements
        ItemCallback {
    /**
     * The adapter and getTeamList callers share this one list object, so it is always changed in
     * place with clear and addAll and never reassigned.
     */
    private final List<Franchise> teamList = new ArrayList<Franchise>();
    private BroadcastReceiver locationReceiver;
    private ListView teamListView;
    private LocalTeamsAdapter adapter;
    /**
     * Becomes true only once the list actually holds focus, so focus is requested again on later
     * position callbacks until it sticks.
     */
    private boolean focusRequested6;

    /**
     * These public static forwarders give code outside the class access to the private location
     * request, the toggle and the team list.
     */
    public static void triggerLocationRequest(SettingsLocalTeamsActivity activity) {
        activity.requestLocationPermission();
    }

    public static void toggleTeam(SettingsLocalTeamsActivity activity,
            int position) {
        activity.toggleTeamAt(position);
    }

    public static List getTeamList(SettingsLocalTeamsActivity activity) {
        return activity.teamList;
    }

    public SettingsLocalTeamsActivity() {
        super("Local Teams");
    }

    private void requestLocationPermission() {
        // With coarse location granted, results are awaited by broadcast; otherwise the user is
        // only told where in system settings to turn location on.
        if (getApp().hasPermission(
                android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            IntentFilter filter = new IntentFilter("single_loc_local");
            locationReceiver = new LocationReceiver(this);
            // Passing the custom broadcast permission means only senders holding it are delivered
            // to locationReceiver, which stays registered until onDestroy.
            registerReceiver(locationReceiver, filter,
                    "com.zalsavan.permission.local.broadcast", null);
            // The PendingIntent carries the same single_loc_local action as the filter above, so a
            // broadcast sent through it reaches locationReceiver. FLAG_UPDATE_CURRENT reuses a
            // matching existing PendingIntent and replaces its extras.
            PendingIntent pintent = PendingIntent
                    .getBroadcast(
                            this,
                            0,
                            new Intent("single_loc_local"),
                            PendingIntent.FLAG_UPDATE_CURRENT);
            new AccountSyncTask(pintent, this).execute();
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivityContext());
                builder.setTitle("Local Teams")
                        .setCancelable(true)
                        .setMessage(
                                "You have declined location services for Zalsavan.  To enable go to Settings | Apps | Zalsavan Sports | Permissions and turn Location on.");
                AlertDialog alert = builder.create();
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                        new LocalTeamsDismissListener(this, alert));

                setDialog(alert);
                alert.show();
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "problem: ", t);
            }
        }
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.settings_local_teams_activity);

        teamListView = (ListView) findViewById(ViewIds.team_list);
        // The adapter receives the same list object that replaceTeams later refills, so
        // notifyDataSetChanged is enough to show new teams.
        adapter = new LocalTeamsAdapter(this, this, this.teamList);
        teamListView.setAdapter(adapter);
        teamListView.setOnItemClickListener(new LocalTeamsItemClickListener(
                this));
        UpdateListenerHolder.setListener(new LocalTeamsRefreshCallback(this));
        // When requestPermission returns false the location request runs at once; otherwise
        // nothing more happens here.
        if (!requestPermission(
                android.Manifest.permission.ACCESS_COARSE_LOCATION, true)) {
            requestLocationPermission();
        }
    }

    @Override
    public void onDestroy() {
        try {
            // A receiver exists only if the granted-permission branch of requestLocationPermission
            // ran, so the null check skips unregistering one that was never registered.
            if (locationReceiver != null) {
                unregisterReceiver(locationReceiver);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }

        super.onDestroy();
    }

    @Override
    public void onContentReady() {
        IService service = getService();
        // With no service nothing happens. With push disabled, ServiceCheckTask runs instead of an
        // immediate refresh.
        if (service != null) {
            if (!service.isPushEnabled()) {
                new ServiceCheckTask(this).execute();
            } else {
                doRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doRefresh();
        getApp().trackPage("/prefs/local_teams");
    }

    @Override
    public void doRefresh() {
        try {
            // Copies the app's current local team ids into the adapter so the checked rows match
            // stored preferences; any failure is only logged.
            this.adapter.setSelectedIds(getApp().getLocalTeamIds());
            this.adapter.notifyDataSetChanged();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "cannot handle: ", t);
        }
    }

    @Override
    protected String getSettingsTitle() {
        return "#006";
    }

    @Override
    public boolean supportsNotifications() {
        return false;
    }

    @Override
    public void onChannelSelected(LeagueSelection selection) {
        replaceTeams(selection);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPositionChanged(Integer position) {
        TextView tv = (TextView) findViewById(ViewIds.none_found);
        // For example, an empty list with position -666 shows enable_wireless_loc, an empty list
        // with any other position such as 0 shows no_local_teams, and a non-empty list hides the
        // message.
        if (teamList.size() == 0) {
            tv.setVisibility(View.VISIBLE);
            if (position == -666) {
                tv.setText(getString(StringResources.enable_wireless_loc));
            } else {
                tv.setText(getString(StringResources.no_local_teams));
            }
        } else {
            tv.setVisibility(View.GONE);
            // on first get, focus down.
            if (!focusRequested6 && teamListView.getChildCount() > 0) {
                teamListView.requestFocus();
                focusRequested6 = teamListView.hasFocus();
            }
        }
    }

    private synchronized void replaceTeams(LeagueSelection selection) {
        // Only a selection whose count is zero replaces the list; any other count leaves teamList
        // unchanged. Synchronizing on the activity keeps two replacements from interleaving.
        if (selection.count == 0) {
            teamList.clear();
            teamList.addAll(selection.items);
        }
    }

    private void toggleTeamAt(int position) {
        try {
            // An out-of-range position throws here, and the catch below logs it, leaving all state
            // unchanged.
            Franchise item = teamList.get(position);
            if (item != null) {
                // Membership in the app's stored ids, not in the adapter, decides between removing
                // and adding.
                if (getApp().getLocalTeamIds().contains(item.getId())) {
                    // DEL
                    getApp().removeLocalTeam(item.getId());

                    getApp()
                            .trackEvent("teams", "delete",
                                    String.valueOf(item.getId()), 0L);
                    adapter.getSelectedIds().remove(item.getId());
                } else {
                    // ADD
                    IService service = getService();
                    // Without a service the add is abandoned before any preference, analytics or
                    // adapter change, and syncPreferences is skipped.
                    if (service == null) {
                        return;
                    }
                    AlertSettings defaults = service.getAlertSettings(item
                            .getLeagueId());
                    // New alert preferences for this team start from the default alert settings of
                    // its league.
                    AlertPreferences alert = AlertPreferences.fromSettings2(
                            Integer.valueOf(item.getId()), defaults);
                    getApp().addAlertPreferences(alert);
                    service.addFavorite(item);

                    // analytics
                    getApp().trackEvent("teams", "add",
                            String.valueOf(item.getId()), 0L);
                    adapter.getSelectedIds().add(item.getId());

                    // sync up the league alerts when the league is not
                    // followed yet
                    if (!getApp().getFollowedLeagueIds()
                            .contains(item.getLeagueId())) {
                        syncAlerts(item, getService(), getApp());
                    }
                }

                // Both the remove path and a completed add path end by redrawing the list and
                // calling syncPreferences.
                adapter.notifyDataSetChanged();
                getApp().syncPreferences();
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

}
