/*
 * Wraps a JSON object holding an alert preference: an id under "id", the excitement alert flag
 * under "eqa" and a threshold number under "eqt", all read and written through the JsonModel
 * helpers. Instances come from parsed JSON, from the three-value constructor, or from
 * fromSettings, which copies the game-excitement values out of AlertSettings. getAlertLevel turns
 * the stored number back into an App.ALERT_LEVEL.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.data.AlertSettings;

import java.util.logging.Level;

import org.json.JSONObject;

public class
        AlertPreference extends JsonModel
{
    public AlertPreference(JSONObject json)
    {
        super(json);
    }

    /**
     * id and qaThreshold are unboxed into setInt2's int parameter, so each must be non-null or a
     * NullPointerException is thrown.
     */
    public AlertPreference(Integer id, boolean qaEnabled, Integer qaThreshold)
    {
        super(new JSONObject());
        setInt2("id", id);
        setBoolean2("eqa", qaEnabled);
        setInt2("eqt", qaThreshold);
    }

    public static AlertPreference fromSettings(Integer id, AlertSettings alertSettings)
    {
        AlertPreference result;
        if (alertSettings != null)
        {
            result =
                new AlertPreference(
                    id,
                    alertSettings.isDefault(AlertSettings.ALERT_TYPE.ALERT_TYPE_GAME_EXCITEMENT),
                    alertSettings.getThreshold(AlertSettings.ALERT_TYPE.ALERT_TYPE_GAME_EXCITEMENT));
        }
        else
        {
            // Without settings the preference defaults to enabled with the ENTHUUZIAST threshold.
            result = new AlertPreference(id, true, App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST.getValue());
        }
        return result;
    }

    public void setId(int id)
    {
        setInt2("id", id);
    }

    public Integer getId()
    {
        // Returns null when "id" is absent, but a present JSON-null id comes back as -1 from
        // getInt2.
        Integer id = null;
        try
        {
            if (hasKey("id"))
                id = getInt2("id");
        }
        catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return id;
    }

    public Boolean getExcitementEnabled()
    {
        return getBoolean2("eqa");
    }

    public void setExcitementEnabled(boolean enabled)
    {
        setBoolean2("eqa", enabled);
    }

    public Integer getAlertLevelValue()
    {
        // A missing "eqt" yields 0 here, while a present JSON-null "eqt" yields -1 from getInt2.
        int result = 0;
        try
        {
            if (hasKey("eqt"))
                result = getInt2("eqt");
        } catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
        return result;
    }

    public void setAlertLevel(App.ALERT_LEVEL value)
    {
        setInt2("eqt", value.getValue());
    }

    public App.ALERT_LEVEL getAlertLevel()
    {
        // A value at or above CASUAL's number maps to CASUAL, from ENTHUUZIAST's number up to just
        // below CASUAL's maps to ENTHUUZIAST, and below ENTHUUZIAST's maps to FANATIC; the
        // ENTHUUZIAST default covers any value no branch catches.
        int value = getAlertLevelValue();
        App.ALERT_LEVEL result = App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST;
        if (value >= App.ALERT_LEVEL.ALERT_LEVEL_CASUAL.getValue())
        {
            result = App.ALERT_LEVEL.ALERT_LEVEL_CASUAL;
        }
        else if (value >= App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST.getValue() && value < App.ALERT_LEVEL.ALERT_LEVEL_CASUAL.getValue())
        {
            result = App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST;
        }
        else if (value < App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST.getValue())
        {
            result = App.ALERT_LEVEL.ALERT_LEVEL_FANATIC;
        }
        return result;
    }

    public boolean isExcitementEnabled()
    {
        return getBoolean2("eqa");
    }

}
