/*
 * Holds one event's alert choices as short keys in a JSON object inherited from AlertPreference,
 * built either from existing JSON or from individual flags. fromSettings2 derives those flags from
 * an AlertSettings object. The getters and setters read and write the same keys that the flag
 * constructor fills, so a key renamed in one place must be renamed in all of them.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.data.AlertSettings;

import org.json.JSONObject;

public class AlertPreferences extends AlertPreference
{
    public AlertPreferences(final JSONObject json)
    {
        super(json);
    }

    /**
     * Starts from an empty JSON object and writes each argument under its key; tfn is always
     * written as true whatever the arguments are.
     */
    public AlertPreferences(final Integer eventId,
                            final boolean excitementAlert,
                            final Integer excitementThreshold,
                            final boolean gameAlert,
                            final boolean scoreAlert,
                            final boolean textAlert)
    {
        super(new JSONObject());
        setInt2("id", eventId);
        setBoolean2("eqa", excitementAlert);
        setInt2("eqt", excitementThreshold);
        setBoolean2("grm", gameAlert);
        setBoolean2("gsp", scoreAlert);
        setBoolean2("gsu", textAlert);
        setBoolean2("tfn", true);
    }

    /**
     * Each flag is whether that alert type is on by default in alertSettings, and the excitement
     * threshold comes from the same settings. When alertSettings is null, only the excitement
     * alert is enabled, at ALERT_LEVEL_ENTHUUZIAST, and the game, score and text alerts are off.
     */
    public static AlertPreferences fromSettings2(final Integer eventId, final AlertSettings alertSettings)
    {
        AlertPreferences detail;

        if(alertSettings != null)
        {
            boolean excitement = alertSettings.isDefault(AlertSettings.ALERT_TYPE.ALERT_TYPE_GAME_EXCITEMENT);

            Integer equalizerThreshold = alertSettings.getThreshold(AlertSettings.ALERT_TYPE.ALERT_TYPE_GAME_EXCITEMENT);
            boolean game = alertSettings.isDefault(AlertSettings.ALERT_TYPE.ALERT_TYPE_GAME_REMINDERS);
            boolean score = alertSettings.isDefault(AlertSettings.ALERT_TYPE.ALERT_TYPE_SCORING_PLAYS);
            boolean text = alertSettings.isDefault(AlertSettings.ALERT_TYPE.ALERT_TYPE_GAME_UPDATES);

            detail = new AlertPreferences(
                eventId,
                excitement,
                equalizerThreshold,
                game,
                score,
                text
            );
        }
        else
        {
            boolean excitement = true;
            Integer equalizerThreshold = App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST.getValue();
            boolean game = false;
            boolean score = false;
            boolean text = false;

            detail = new AlertPreferences(
                eventId,
                excitement,
                equalizerThreshold,
                game,
                score,
                text
            );
        }
        return detail;
    }

    public Boolean getGameReminders()
    {
        return getBoolean2("grm");
    }

    public void setGameReminders(final boolean gameReminders)
    {
        setBoolean2("grm", gameReminders);
    }

    public Boolean getScoringPlays()
    {
        return getBoolean2("gsp");
    }

    public void setScoringPlays(final boolean scoring)
    {
        setBoolean2("gsp", scoring);
    }

    public Boolean getGameUpdates()
    {
        return getBoolean2("gsu");
    }

    public void setGameUpdates(final boolean alerts)
    {
        setBoolean2("gsu", alerts);
    }

    /**
     * True when at least one of the four alert kinds is on; the checks run in order and stop at
     * the first true one.
     */
    public boolean hasAnyAlert()
    {
        return getExcitementEnabled() || getGameReminders() || getScoringPlays() || getGameUpdates();
    }

    @Override
    public boolean isExcitementEnabled()
    {
        return getBoolean2("eqa");
    }
}
