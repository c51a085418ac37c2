/*
 * Shows and edits the alert preferences of one favorite team, which is chosen by an integer id
 * read from the launching intent or from saved instance state. doCreate resolves that id and the
 * team's AlertPreferences from the app, and finishes early if either is missing; otherwise it
 * binds the views and tags each fan-level radio with its alert level. Once a service exists,
 * onContentReady either draws the screen at once or starts FavoriteTeamsLoadTask when the service
 * lacks the team entry. doRefresh, which also runs on every resume, applies the league's titles
 * and visibility, sets each toggle from teamSettings and attaches its listeners. Edits to the
 * shared teamSettings object are persisted through saveSettingsFrom.
 */
package com.zalsavan.gtv.settings;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractSettings;
import com.zalsavan.gtv.data.AlertSettings;
import com.zalsavan.gtv.data.AlertSettings.ALERT_TYPE;

import java.util.logging.Level;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.ViewIdResources;
import unnamed.StringResources;
import unnamed.Franchise;
import unnamed.AlertPreferences;
import unnamed.TeamDetailDismissClickListener;
import unnamed.GameUpdatesCheckListener;
import unnamed.TeamDetailToggleClickListener;
import unnamed.TeamDetailSecondaryToggleClickListener;
import unnamed.LeagueAlertToggleListener;
import unnamed.ToggleRowOneClickListener;
import unnamed.ToggleRowTwoClickListener;
import unnamed.TeamDetailFinishOnCancelListener;
import unnamed.DismissAndFinishListener;
import unnamed.FirstOptionCheckListener;
import unnamed.ToggleRowThreeClickListener;
import unnamed.ToggleRowFourClickListener;
import unnamed.SecondOptionCheckListener;
import unnamed.ToggleRowFiveClickListener;
import unnamed.ToggleRowSixClickListener;
import unnamed.TeamAlertLevelCheckListener;
import unnamed.FavoriteTeamsLoadTask;

/**
 * Settings panel for individually editing a favorite team
 */
public class SettingsTeamDetailActivity extends AbstractSettings {

    /**
     * Team being edited; -1 means no id was supplied. It is written to the instance state so that
     * a recreated activity can find the team again.
     */
    public int teamId;

    /**
     * Preferences loaded in doCreate. doRefresh reads them to set the toggles, and saveSettings
     * writes them back, so changes reach storage only through a save.
     */
    public AlertPreferences teamSettings;

    TextView subtitle;
    View reminderContainer;
    TextView gameReminderTitle;
    TextView gameReminderSubtitle;
    public CheckBox gameReminderToggle;

    View excitementContainer;
    TextView gameExcitementTitle;
    TextView gameExcitementSubtitle;
    /**
     * Visible only while excitement is enabled in teamSettings, as set at the end of doRefresh.
     */
    public View fanLevelContainer;
    public CheckBox excitementToggle;
    public RadioButton casualRadio;
    public RadioButton enthuuziastRadio;
    public RadioButton fanaticRadio;
    /**
     * Copied from teamSettings on each refresh and left public, so classes outside this one can
     * read or replace it.
     */
    public App.ALERT_LEVEL alertLevel;
    View scoringPlaysContainer;
    TextView scoringPlaysTitle;
    TextView scoringPlaysSubtitle;
    public CheckBox scoringPlaysToggle;

    View gameUpdatesContainer;
    TextView gameUpdatesTitle;
    TextView gameUpdatesSubtitle;
    public CheckBox gameUpdatesToggle;

    /**
     * A single listener instance is shared by all three radios; each radio carries its level as
     * the view tag set in doCreate.
     */
    TeamAlertLevelCheckListener alertLevelListener = new TeamAlertLevelCheckListener(this, null);


    // ------------------------------------------------------------------------------------
    // Implementation


    public static void saveSettingsFrom(SettingsTeamDetailActivity activity) {
        activity.saveSettings();
    }

    public SettingsTeamDetailActivity() {
        super("Alert Settings");
    }


    /**
     * Looks up the id in the intent first, then in the saved bundle, and finishes when both give
     * -1. For example, an intent extra of 42 is used directly; if the extra is missing and the
     * bundle holds 42, the bundle wins. Either early finish returns before any findViewById call,
     * so every view field stays null.
     */
    @Override
    public void doCreate(Bundle savedInstanceState) {

        setContentView(LayoutResources.settings_team_details);
        teamId = getIntent().getIntExtra("team_id", -1);
        if (teamId == -1) {

            // attempt to parse from bundle
            if (savedInstanceState != null) {
                teamId = savedInstanceState.getInt("team_id", -1);
            }

            if (teamId == -1) {
                getLogger().warning("no id for team. bailing back");
                finish();
                return;
            }
        }

        // If the app holds no preferences for the id, nothing can be shown, so the activity
        // finishes before binding any views.
        teamSettings = getApp().getTeamAlertPreferences(teamId);
        if (teamSettings == null) {
            getLogger().log(Level.SEVERE, "No fav team settings found, bailing.");
            finish();
            return;
        }

        subtitle = (TextView) findViewById(ViewIds.subtitle);
        reminderContainer = findViewById(ViewIds.reminder_container);
        gameReminderTitle = (TextView) findViewById(ViewIds.game_reminder_title);
        gameReminderSubtitle = (TextView) findViewById(ViewIds.game_reminder_subtitle);
        gameReminderToggle = (CheckBox) findViewById(ViewIds.game_reminder_toggle);

        excitementContainer = findViewById(ViewIds.excitement_container);
        gameExcitementTitle = (TextView) findViewById(ViewIds.game_excitement_title);
        gameExcitementSubtitle = (TextView) findViewById(ViewIds.game_excitement_subtitle);
        fanLevelContainer = findViewById(ViewIds.fan_level_container);
        excitementToggle = (CheckBox) findViewById(ViewIds.gec_toggle);
        casualRadio = (RadioButton) findViewById(ViewIds.radio_casual);
        // Each radio is tagged with the level it stands for, so that code holding only the view
        // can read the level back with getTag.
        casualRadio.setTag(App.ALERT_LEVEL.ALERT_LEVEL_CASUAL);
        enthuuziastRadio = (RadioButton) findViewById(ViewIds.radio_enthuuziast);
        enthuuziastRadio.setTag(App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST);
        fanaticRadio = (RadioButton) findViewById(ViewIds.radio_fanatic);
        fanaticRadio.setTag(App.ALERT_LEVEL.ALERT_LEVEL_FANATIC);
        scoringPlaysContainer = findViewById(ViewIds.scoring_plays_container);
        scoringPlaysTitle = (TextView) findViewById(ViewIds.scoring_plays_title);
        scoringPlaysSubtitle = (TextView) findViewById(ViewIds.scoring_plays_subtitle);
        scoringPlaysToggle = (CheckBox) findViewById(ViewIds.scoring_plays_toggle);

        gameUpdatesContainer = findViewById(ViewIds.game_updates_container);
        gameUpdatesTitle = (TextView) findViewById(ViewIds.game_updates_title);
        gameUpdatesSubtitle = (TextView) findViewById(ViewIds.game_updates_subtitle);
        gameUpdatesToggle = (CheckBox) findViewById(ViewIds.game_updates_toggle);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "team_id" key that doCreate reads, so the team is found again even when
        // the intent has no extra.
        outState.putInt("team_id", teamId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflation errors are logged and swallowed, and the method still returns true, so the
        // menu is shown even if adding the delete item failed. The result of findMenuItem is not
        // used.
        try {
            super.onCreateOptionsMenu(menu);
            getSupportMenuInflater().inflate(ViewIdResources.delete, menu);
            findMenuItem(menu, ViewIds.delete_option);

        } catch (Throwable error) {
            getLogger().log(Level.SEVERE, "problem: ", error);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            // The delete item asks for confirmation before removing the team. Any other item goes
            // to the superclass, and so does delete if the confirmation call throws.
            if (item.getItemId() == ViewIds.delete_option)  {
                confirmRemoveFavorite(teamId, new TeamDetailDismissClickListener(this));
                return true;
            }
        } catch (Throwable error) {
            getLogger().log(Level.SEVERE, "problem: ", error);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onContentReady() {
        // With no service yet nothing happens here. A team entry the service already has lets the
        // screen draw at once; otherwise a load task is started first.
        IService api = getService();
        if (api == null) {
            return;
        }

        if (api.getFavoriteEntry(teamId) != null) {
            doRefresh();
        } else {
            // team data is not loaded yet; load it before display
            new FavoriteTeamsLoadTask(this).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // doRefresh returns early while there is no service or the screen is not visible, so this
        // call has no effect until both conditions hold.
        doRefresh();
    }

    @Override
    public void doRefresh() {

        // Rebuilds the screen from the service and teamSettings, in this order: find the team,
        // fetch its league settings, apply the league rows or a dialog, then bind the toggles. Any
        // exception along the way is logged and swallowed by the outer catch.
        try {
            IService api = getService();
            if (api == null || !isVisibleOnScreen()) {
                return;
            }

            Franchise team = api.getFavoriteEntry(teamId);

            // A missing team while the service is not syncing returns silently and leaves the
            // screen unchanged. Only when the service is syncing does the activity show a status,
            // if visible, and finish.
            if (team == null) {
                if (!api.isSyncing()) {
                    return;
                }


                getLogger().warning("Can't get team info from service, bailing for team ID: " + teamId);
                if (isVisibleOnScreen()) {
                    showStatusRes("Team Info Not Available", StringResources.pls_try_again_later);
                }
                finish();
                return;
            }

            AlertSettings leagueMeta = api.getAlertSettings(team.getLeagueId());
            if (leagueMeta == null) {

                // An existing dialog ends this refresh, so repeated refreshes do not stack "League
                // Not Available" dialogs.
                if (getDialog() != null) {
                    return;
                }

                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
                    builder.setTitle("League Not Available");
                    builder.setMessage("Cannot edit preferences for " + team.getShortName() +
                            " because its league is not available at this time. Please try again later.");

                    builder.setCancelable(true);
                    // The cancel listener and the Ok button listener are both built with this
                    // activity; the button listener also receives the dialog itself.
                    builder.setOnCancelListener(new TeamDetailFinishOnCancelListener(this));
                    final AlertDialog modal = builder.create();
                    modal.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DismissAndFinishListener(this, modal));

                    // The dialog is registered before the destroyed check, so the guard above
                    // finds it on the next refresh even if it was never shown.
                    setDialog(modal);
                    if (isDestroyed()) {
                        return;
                    }

                    modal.show();
                } catch (Throwable error) {
                    getLogger().log(Level.SEVERE, "problem: ", error);
                }
            } else {

                gameExcitementTitle.setText(leagueMeta.getTitle(ALERT_TYPE.ALERT_TYPE_GAME_EXCITEMENT));
                gameExcitementSubtitle.setText(leagueMeta.getSubtitle(ALERT_TYPE.ALERT_TYPE_GAME_EXCITEMENT));
                gameReminderTitle.setText(leagueMeta.getTitle(ALERT_TYPE.ALERT_TYPE_GAME_REMINDERS));
                gameReminderSubtitle.setText(leagueMeta.getSubtitle(ALERT_TYPE.ALERT_TYPE_GAME_REMINDERS));
                scoringPlaysTitle.setText(leagueMeta.getTitle(ALERT_TYPE.ALERT_TYPE_SCORING_PLAYS));
                scoringPlaysSubtitle.setText(leagueMeta.getSubtitle(ALERT_TYPE.ALERT_TYPE_SCORING_PLAYS));
                gameUpdatesTitle.setText(leagueMeta.getTitle(ALERT_TYPE.ALERT_TYPE_GAME_UPDATES));
                gameUpdatesSubtitle.setText(leagueMeta.getSubtitle(ALERT_TYPE.ALERT_TYPE_GAME_UPDATES));


                // Each section appears only when the league marks its alert type visible. Its
                // title and subtitle were filled from the same league settings just above.
                boolean hasGameReminder = leagueMeta.isVisible(ALERT_TYPE.ALERT_TYPE_GAME_REMINDERS);
                reminderContainer.setVisibility(hasGameReminder ? View.VISIBLE : View.GONE);

                boolean hasGec = leagueMeta.isVisible(ALERT_TYPE.ALERT_TYPE_GAME_EXCITEMENT);
                excitementContainer.setVisibility(hasGec ? View.VISIBLE : View.GONE);

                boolean hasBigPlays = leagueMeta.isVisible(ALERT_TYPE.ALERT_TYPE_SCORING_PLAYS);
                scoringPlaysContainer.setVisibility(hasBigPlays ? View.VISIBLE : View.GONE);

                boolean hasGameUpdates = leagueMeta.isVisible(ALERT_TYPE.ALERT_TYPE_GAME_UPDATES);
                gameUpdatesContainer.setVisibility(hasGameUpdates ? View.VISIBLE : View.GONE);

                // Warns when alerts are off app-wide but this team still has at least one alert
                // on. saveSettings repeats the same check after every save.
                if (!getApp().areAlertsEnabled() && teamSettings.hasAnyAlert()) {
                    showAlertsOffDialog();
                }

                // without a game reminder row, focus the first visible toggle
                if (getApp().isTvDevice() && !hasGameReminder) {
                    if (hasGameUpdates) {
                        gameUpdatesToggle.requestFocus();
                    } else if (hasBigPlays) {
                        scoringPlaysToggle.requestFocus();
                    } else if (hasGec) {
                        excitementToggle.requestFocus();
                    }
                }
            }

            // This binding is reached even after the "League Not Available" dialog is shown,
            // because only an existing dialog or a destroyed activity returns early above.
            subtitle.setText(team.getName());

            // update view of data...

            gameReminderToggle.setChecked(teamSettings.getGameReminders());
            gameReminderToggle.setOnCheckedChangeListener(new FirstOptionCheckListener(this));
            gameReminderTitle.setOnClickListener(new ToggleRowThreeClickListener(this));
            gameReminderSubtitle.setOnClickListener(new ToggleRowFourClickListener(this));

            scoringPlaysToggle.setChecked(teamSettings.getScoringPlays());
            scoringPlaysToggle.setOnCheckedChangeListener(new SecondOptionCheckListener(this));
            scoringPlaysTitle.setOnClickListener(new ToggleRowFiveClickListener(this));
            scoringPlaysSubtitle.setOnClickListener(new ToggleRowSixClickListener(this));

            gameUpdatesToggle.setChecked(teamSettings.getGameUpdates());
            gameUpdatesToggle.setOnCheckedChangeListener(new GameUpdatesCheckListener(this));
            gameUpdatesTitle.setOnClickListener(new TeamDetailToggleClickListener(this));
            gameUpdatesSubtitle.setOnClickListener(new TeamDetailSecondaryToggleClickListener(this));

            excitementToggle.setChecked(teamSettings.getExcitementEnabled());
            excitementToggle.setOnCheckedChangeListener(new LeagueAlertToggleListener(this));
            gameExcitementTitle.setOnClickListener(new ToggleRowOneClickListener(this));
            gameExcitementSubtitle.setOnClickListener(new ToggleRowTwoClickListener(this));


            // A level matching none of the three cases leaves every radio as it was.
            alertLevel = teamSettings.getAlertLevel();
            switch (alertLevel) {
                case ALERT_LEVEL_CASUAL:
                    casualRadio.setChecked(true);
                    break;
                case ALERT_LEVEL_ENTHUUZIAST:
                    enthuuziastRadio.setChecked(true);
                    break;
                case ALERT_LEVEL_FANATIC:
                    fanaticRadio.setChecked(true);
                    break;
            }

            // The shared listener is attached only after the stored level has been checked.
            casualRadio.setOnCheckedChangeListener(alertLevelListener);
            enthuuziastRadio.setOnCheckedChangeListener(alertLevelListener);
            fanaticRadio.setOnCheckedChangeListener(alertLevelListener);

            fanLevelContainer.setVisibility(teamSettings.getExcitementEnabled() ? View.VISIBLE : View.GONE);

        } catch (Throwable error) {
            getLogger().log(Level.SEVERE, "problem: ", error);
        }
    }

    /**
     * Saves the current settings and reports the notification preference change
     */
    private void saveSettings() {

        final boolean wasEnabled = getApp().areNotificationsEnabled();
        getApp().saveTeamAlertPreferences(teamSettings);
        getApp().syncPreferences();
        onNotificationPrefChanged(wasEnabled);



        // show the alerts-off dialog if alerts are disabled but any team alert is on
        if (!getApp().areAlertsEnabled() && teamSettings.hasAnyAlert()) {
            showAlertsOffDialog();
        }
    }

    @Override
    public boolean supportsNotifications() {
        return false;
    }

    @Override
    protected String getSettingsTitle() {
        return "#006";
    }
}
