/*
 * Edits alert settings for one league or league group, identified by an id and a group flag. These
 * come from the launching intent, or from saved state when the intent has no id. It loads the
 * stored alert preference, creating and saving a default when none exists. It then sets the
 * excitement checkbox and the radio button for the stored alert level before attaching listeners.
 * Listener classes share the public fields. applyLeagueChange writes leagueSettings back through
 * the setter that matches isLeagueGroup and saves it. onSaveInstanceState stores the same three
 * values that doCreate reads back.
 */
package com.zalsavan.gtv.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractSettings;

import java.util.logging.Level;

import unnamed.AlertLevelCheckListener;
import unnamed.AlertPreference;
import unnamed.LayoutResources;
import unnamed.LeagueDetailCheckListener;
import unnamed.LeagueDetailItemClickListener;
import unnamed.League;
import unnamed.ServiceCheckTask;
import unnamed.StringResources;
import unnamed.ViewIdResources;
import unnamed.ViewIds;

public class SettingsLeagueDetailActivity extends AbstractSettings {

  int leagueId;
  boolean isLeagueGroup;
  String fullName;
  public AlertPreference leagueSettings;
  public LinearLayout fanLevelContainer;
  CheckBox gecToggle;
  public RadioButton casualRadio;
  public RadioButton enthuuziastRadio;
  public RadioButton fanaticRadio;
  public App.ALERT_LEVEL alertLevel;
  /**
   * One listener instance serves all three radio buttons; each button's tag carries its alert
   * level.
   */
  AlertLevelCheckListener radioListener = new AlertLevelCheckListener(this, null);

  public static void saveLeagueSettings(SettingsLeagueDetailActivity activity) {
    activity.applyLeagueChange();
  }

  public static void removeLeague(SettingsLeagueDetailActivity activity) {
    activity.showAlertsOffDialog();
  }

  public SettingsLeagueDetailActivity() {
    super("Alert Settings");
  }

  @Override
  public void doCreate(Bundle savedInstanceState) {
    setContentView(LayoutResources.settings_league_detail_layout);

    // -1 means no id was given. The intent wins, and saved state is checked only when the intent
    // lacks the id. If both lack it, the screen finishes before any view is bound.
    leagueId = getIntent().getIntExtra("league_id", -1);
    if (leagueId == -1) {
      if (savedInstanceState != null) {
        leagueId = savedInstanceState.getInt("league_id", -1);
        isLeagueGroup = savedInstanceState.getBoolean("is_league_group", false);
        fullName = savedInstanceState.getString("full_name");
      }
      if (leagueId == -1) {
        getLogger().warning("no id for team. bailing back to league selection settings!");
        finish();
        return;
      }
    } else {
      // In this branch the name and group flag come from the intent; in the other branch they come
      // from the saved bundle.
      fullName = getIntent().getStringExtra("full_name");
      isLeagueGroup = getIntent().getBooleanExtra("is_league_group", false);
    }

    if (isLeagueGroup) {
      leagueSettings = getApp().getLeagueGroupAlertSettings(leagueId);
    } else {
      leagueSettings = getApp().getLeagueAlertSettings(leagueId);
    }

    // A missing preference is replaced by AlertPreference.fromSettings(leagueId, null), stored
    // through the group or league setter and saved at once. Merely opening the screen therefore
    // persists a default.
    if (leagueSettings == null) {
      leagueSettings = AlertPreference.fromSettings(leagueId, null);
      if (isLeagueGroup) {
        getApp().setLeagueGroupAlertSettings(leagueSettings);
      } else {
        getApp().setLeagueAlertSettings(leagueSettings);
      }
      getApp().saveAlertSettings();
    }

    // Covers the case where fromSettings itself returned null.
    if (leagueSettings == null) {
      getLogger().log(Level.WARNING, "No league settings found, bailing back.");
      finish();
      return;
    }

    TextView fullNameView = (TextView) findViewById(ViewIds.subtitle);
    fullNameView.setText(fullName);

    fanLevelContainer = (LinearLayout) findViewById(ViewIds.fan_level_container);
    gecToggle = (CheckBox) findViewById(ViewIds.gec_toggle);

    casualRadio = (RadioButton) findViewById(ViewIds.radio_casual);
    // The tags let the shared radio listener tell which level was chosen.
    casualRadio.setTag(App.ALERT_LEVEL.ALERT_LEVEL_CASUAL);
    enthuuziastRadio = (RadioButton) findViewById(ViewIds.radio_enthuuziast);
    enthuuziastRadio.setTag(App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST);
    fanaticRadio = (RadioButton) findViewById(ViewIds.radio_fanatic);
    fanaticRadio.setTag(App.ALERT_LEVEL.ALERT_LEVEL_FANATIC);

    // The checkbox state is set before its listener is attached, so this initial setChecked does
    // not reach the listener.
    gecToggle.setChecked(leagueSettings.getExcitementEnabled());
    gecToggle.setOnCheckedChangeListener(new LeagueDetailCheckListener(this));

    alertLevel = leagueSettings.getAlertLevel();
    // A level other than these three leaves every radio button unchecked.
    switch (alertLevel) {
    case ALERT_LEVEL_CASUAL: {
      casualRadio.setChecked(true);
      break;
    }

    case ALERT_LEVEL_ENTHUUZIAST: {
      enthuuziastRadio.setChecked(true);
      break;
    }

    case ALERT_LEVEL_FANATIC: {
      fanaticRadio.setChecked(true);
      break;
    }
    }

    // Radio listeners are attached only after the initial check above, for the same reason as the
    // checkbox.
    casualRadio.setOnCheckedChangeListener(radioListener);
    enthuuziastRadio.setOnCheckedChangeListener(radioListener);
    fanaticRadio.setOnCheckedChangeListener(radioListener);

    // Fan-level options are visible only while excitement alerts are on.
    fanLevelContainer.setVisibility(leagueSettings.getExcitementEnabled() ? View.VISIBLE : View.GONE);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("league_id", leagueId);
    outState.putBoolean("is_league_group", isLeagueGroup);
    outState.putString("full_name", fullName);
  }

  @Override
  public void onContentReady() {
    // "Game" is used when there is no service or no league matches the id; the id is looked up as
    // a league even for a league group.
    String sportName = "Game";
    IService service = getService();
    if (service != null) {
      League team = service.getTeamByIndex(leagueId);
      if (team != null) {
        sportName = team.getSport().getTitle();
      }

      // The check task starts only when the service reports push as disabled.
      if (!service.isPushEnabled()) {
        new ServiceCheckTask(this).execute();
      }
    }

    TextView title = (TextView) findViewById(ViewIds.game_excitement_title);
    title.setText(getResources().getString(StringResources.game_excitement, sportName));

    TextView subtitle = (TextView) findViewById(ViewIds.game_excitement_subtitle);
    // The sport name is lowercased here, so "Basketball" is inserted as "basketball".
    subtitle.setText(getResources().getString(StringResources.get_alerts, sportName.toLowerCase()));
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    try {
      super.onCreateOptionsMenu(menu);
      MenuInflater menuInflater = getSupportMenuInflater();
      menuInflater.inflate(ViewIdResources.delete, menu);

      findMenuItem(menu, ViewIds.delete_option);
    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "problem: ", e);
    }
    return (true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    try {
      // Delete opens the removal confirmation with this screen's id, group flag and name. Any
      // exception is logged and handling falls through to the superclass.
      if (item.getItemId() == ViewIds.delete_option) {
        confirmRemoveFavoriteNamed(leagueId, isLeagueGroup, fullName, new LeagueDetailItemClickListener(this));
        return true;
      }

    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "problem: ", e);
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();

    // On every resume, the alerts-off dialog appears if global alerts are off while this league
    // has excitement alerts on.
    if (!getApp().isAlertsEnabled() && leagueSettings.getExcitementEnabled()) {
      showAlertsOffDialog();
    }
  }

  private void applyLeagueChange() {
    // The overall alert state is captured before saving, so onNotificationPrefChanged receives the
    // value from before this change.
    boolean was = getApp().hasAnyAlertEnabled();

    if (isLeagueGroup) {
      getApp().setLeagueGroupAlertSettings(leagueSettings);
    } else {
      getApp().setLeagueAlertSettings(leagueSettings);
    }
    getApp().saveAlertSettings();
    onNotificationPrefChanged(was);
  }

  @Override
  protected String getSettingsTitle() {
    return "#006";
  }
}
