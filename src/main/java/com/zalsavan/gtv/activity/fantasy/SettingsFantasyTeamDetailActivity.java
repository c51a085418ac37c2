/*
 * Lists the alert types that can be switched on for one fantasy team and loads their current state
 * for the list adapter. doCreate needs a team id and name from the intent or saved state and
 * finishes without them. When content is ready, a missing service shows a status and finishes,
 * disabled push starts an async task, and otherwise loadTeamSettings builds teamSettings and
 * alertItems from the customizations for the team's competition and notifies the adapter. The
 * static accessors give the adapter, listener and task classes that receive this activity access
 * to its private state and methods. setCheckedSilently detaches the check listener while a box is
 * set from code, so only user changes reach it.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.FantasySettingsCustomizations;
import com.zalsavan.gtv.data.FantasySettingsCustomizations.ALERT_TYPE;
import com.zalsavan.gtv.settings.AbstractLoginRequiredSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

import unnamed.FantasyAlertSetting;
import unnamed.FantasyStatus;
import unnamed.FantasyTeamDetailAdapter;
import unnamed.FantasyTeamRef;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.SettingsFantasyTeamDetailAsync;
import unnamed.StringResources;
import unnamed.TeamDetailCheckListener;
import unnamed.TeamDetailItemClickListener;
import unnamed.TeamDetailViewHolder;

public class SettingsFantasyTeamDetailActivity
        extends AbstractLoginRequiredSettingsActivity {

    private ListView listView;
    private FantasyTeamDetailAdapter adapter;
    private int teamId = -1;
    private final TeamDetailCheckListener checkedListener = new TeamDetailCheckListener(this);
    /**
     * Rebuilt by loadTeamSettings in the fixed order competition, scoring position, hot player,
     * injury; the adapter reads it through getAlertItems.
     */
    private final List<FantasyAlertSetting> alertItems = new ArrayList<>();
    /**
     * Starts as an empty-JSON status so onResume can call hasAny before any load, and
     * loadTeamSettings never leaves it null.
     */
    private FantasyStatus teamSettings = new FantasyStatus(new JSONObject());

    public static List<FantasyAlertSetting> getAlertItems(SettingsFantasyTeamDetailActivity activity) {
        return activity.alertItems;
    }

    public static TeamDetailCheckListener getCheckedListener(SettingsFantasyTeamDetailActivity activity) {
        return activity.checkedListener;
    }

    public static ListView getListView(SettingsFantasyTeamDetailActivity activity) {
        return activity.listView;
    }

    public static int getTeamId(SettingsFantasyTeamDetailActivity activity) {
        return activity.teamId;
    }

    public static FantasyStatus getTeamSettings(SettingsFantasyTeamDetailActivity activity) {
        return activity.teamSettings;
    }

    public static void setCheckedSilentlyFor(SettingsFantasyTeamDetailActivity activity, CheckBox checkBox, boolean isChecked) {
        activity.setCheckedSilently(checkBox, isChecked);
    }

    public static void toggleItemFor(SettingsFantasyTeamDetailActivity activity, int position) {
        activity.toggleItem(position);
    }

    /**
     * refreshFor forwards to onNotificationPrefChanged and refreshAlerts to showAlertsOffDialog;
     * callers go by these names.
     */
    public static void refreshFor(SettingsFantasyTeamDetailActivity activity, boolean wasEnabled) {
        activity.onNotificationPrefChanged(wasEnabled);
    }

    public static void refreshAlerts(SettingsFantasyTeamDetailActivity activity) {
        activity.showAlertsOffDialog();
    }

    public SettingsFantasyTeamDetailActivity() {
        super("Fantasy Alert Settings");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.settings_fantasy_team_detail_activity);

        // -1 marks a missing id, and only then is saved state consulted; the save method below
        // writes team_id but not team_name.
        teamId = (getIntent()).getIntExtra("team_id", -1);
        if (teamId == -1) {
            if (savedInstanceState != null) {
                teamId = savedInstanceState.getInt("team_id", -1);
            }

            if (teamId == -1) {
                getLogger().info("no team_id for fantasy settings. bailing.");
                finish();
                return;
            }
        }

        String teamName = getIntent().getStringExtra("team_name");
        // A name from the intent is required unless the bundle holds one; without either the
        // screen closes before any view is set up.
        if(teamName == null) {
            if (savedInstanceState != null) {
                teamName = savedInstanceState.getString("team_name");
            }

            if (teamName == null) {
                getLogger().info("no team_name for fantasy settings. bailing.");
                finish();
                return;
            }
        }

        TextView textView = (TextView) findViewById(ViewIds.subtitle);
        textView.setText(teamName);

        listView = (ListView) findViewById(ViewIds.list);
        adapter = new FantasyTeamDetailAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new TeamDetailItemClickListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle map) {
        super.onSaveInstanceState(map);

        map.putInt("team_id", teamId);
    }

    @Override
    public void onContentReady() {
        final IService service = getService();
        if (service == null) {
            // The status is shown only if the screen is visible, but the activity finishes either
            // way.
            if (isVisibleOnScreen()) {
                showStatusRes("Cannot Access Service", StringResources.pls_try_again_later);
            }

            finish();
        } else if (!service.isPushEnabled()) {
            startSportInfoTask((AbstractActivity) this);
        } else {
            loadTeamSettings(true, service);
        }
    }

    /**
     * Returns true only when the service and the team entry both exist and the list has been
     * rebuilt; otherwise it finishes the activity and returns false, and logError controls only
     * the log line for missing customizations.
     */
    public boolean loadTeamSettings(final boolean logError, final IService service) {
        if (service == null) {
            if (isVisibleOnScreen()) {
                showStatusRes("Cannot Access Service", StringResources.pls_try_again_later);
            }

            finish();
        } else {
            final FantasyTeamRef qgame = service.getGameEntry(teamId);
            if (qgame == null) {
                if (isVisibleOnScreen()) {
                    showStatusRes("Cannot Access Team", StringResources.pls_try_again_later);
                }

                finish();
            } else {
                boolean loadDefault = false;
                // Stored settings are used as they are; only a null result gets a fresh status
                // flagged for defaults.
                teamSettings = getApp().getFantasyTeamSettings(teamId);
                if (teamSettings == null) {
                    teamSettings = new FantasyStatus(new JSONObject());
                    // Asp starts false on fresh settings; when customizations exist it is replaced
                    // by their default below.
                    teamSettings.setAsp(false);

                    loadDefault = true;
                }

                // Applied to stored and fresh settings alike.
                teamSettings.setFlags(teamId);
                final FantasySettingsCustomizations fsc = service.getCustomizations(qgame.getCompetitionId());
                if (fsc != null) {
                    // Defaults fill in freshly created settings only and never overwrite stored
                    // choices.
                    if (loadDefault) {
                        boolean val = fsc.isDefault(ALERT_TYPE.ALERT_TYPE_COMPETITION);
                        teamSettings.setAcm(val);

                        val = fsc.isDefault(ALERT_TYPE.ALERT_TYPE_SCORING_POSITION);
                        teamSettings.setAsp(val);

                        val = fsc.isDefault(ALERT_TYPE.ALERT_TYPE_HOT_PLAYER);
                        teamSettings.setAhp(val);

                        val = fsc.isDefault(ALERT_TYPE.ALERT_TYPE_INJURY);
                        teamSettings.setAir(val);
                    }

                    // Only visible types become rows, in fixed order, e.g. with just hot player
                    // and injury visible the list has two rows.
                    alertItems.clear();

                    if (fsc.isVisible(ALERT_TYPE.ALERT_TYPE_COMPETITION)) {
                        alertItems.add(new FantasyAlertSetting(this, ALERT_TYPE.ALERT_TYPE_COMPETITION, fsc));
                    }

                    if (fsc.isVisible(ALERT_TYPE.ALERT_TYPE_SCORING_POSITION)) {
                        alertItems.add(new FantasyAlertSetting(this, ALERT_TYPE.ALERT_TYPE_SCORING_POSITION, fsc));
                    }

                    if (fsc.isVisible(ALERT_TYPE.ALERT_TYPE_HOT_PLAYER)) {
                        alertItems.add(new FantasyAlertSetting(this, ALERT_TYPE.ALERT_TYPE_HOT_PLAYER, fsc));
                    }

                    if (fsc.isVisible(ALERT_TYPE.ALERT_TYPE_INJURY)) {
                        alertItems.add(new FantasyAlertSetting(this, ALERT_TYPE.ALERT_TYPE_INJURY, fsc));
                    }
                } else {
                    if (logError) {
                        getLogger().severe("cannot find settings for fantasy competition: " + qgame.getCompetitionId());
                    }

                    // Without customizations all four types are listed, each with null
                    // customizations.
                    alertItems.clear();
                    alertItems.add(new FantasyAlertSetting(this, ALERT_TYPE.ALERT_TYPE_COMPETITION, null));
                    alertItems.add(new FantasyAlertSetting(this, ALERT_TYPE.ALERT_TYPE_SCORING_POSITION, null));
                    alertItems.add(new FantasyAlertSetting(this, ALERT_TYPE.ALERT_TYPE_HOT_PLAYER, null));
                    alertItems.add(new FantasyAlertSetting(this, ALERT_TYPE.ALERT_TYPE_INJURY, null));
                }

                // Called after either branch so the adapter redraws from the rebuilt list.
                adapter.notifyDataSetChanged();
                return true;
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Warns when alerts are off app-wide yet this team still has an alert set.
        if (!getApp().areAlertsEnabled() && teamSettings.hasAny()) {
            showAlertsOffDialog();
        }

        getApp().trackPage("/fantasy/alert_settings");
    }

    private void setCheckedSilently(final CheckBox checkBox, final boolean isChecked) {
        // The listener is removed first so setting the box from code does not reach
        // checkedListener, then put back for user taps.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(isChecked);
        checkBox.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * getChildAt counts only rows currently attached to the list, so position must be relative to
     * them; an index with no row gives null and nothing changes, and toggle goes through whatever
     * listener the box has.
     */
    private void toggleItem(final int position) {
        try {
            final View v = listView.getChildAt(position);
            if (v != null) {
                final TeamDetailViewHolder holder = (TeamDetailViewHolder) v.getTag();
                if (holder != null) {
                    holder.checkbox.toggle();
                }
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

    @Override
    protected String getSettingsTitle() {
        return "#022";
    }

    private void startSportInfoTask(final AbstractActivity activity) {
        try {
            // The service connection is prepared before the task starts; any failure is logged and
            // the screen stays open with its list unloaded.
            getApp().prepareServiceConnect();

            SettingsFantasyTeamDetailAsync task = new SettingsFantasyTeamDetailAsync(this, activity);
            task.execute();
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "service connect problem starting sportinfo async: ", e);
        }
    }

    @Override
    public boolean supportsNotifications() {
        return false;
    }
}
