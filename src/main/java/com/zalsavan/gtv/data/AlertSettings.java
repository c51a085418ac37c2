/*
 * Wraps a JSON object holding one settings entry per alert type, keyed by the enum's key string.
 * updateSettings copies matching keys from an incoming object into the wrapped JSON, keeping
 * "comment" as a string and every other type as a nested object. The getters then read one field
 * from a type's nested object. When the entry or field is missing or has the wrong type, they log
 * and fall back to false, an empty string, or a fixed threshold level.
 */
package com.zalsavan.gtv.data;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.json.JSONObject;

import unnamed.JsonModel;

public class AlertSettings extends JsonModel {

    public enum ALERT_TYPE {
        ALERT_TYPE_UNKNOWN (-1, "unknown"),
        ALERT_TYPE_COMMENT (0, "comment"),
        ALERT_TYPE_GAME_EXCITEMENT (1, "game_excitement"),
        ALERT_TYPE_GAME_REMINDERS (2, "game_reminders"),
        ALERT_TYPE_SCORING_PLAYS (3, "scoring_plays"),
        ALERT_TYPE_GAME_UPDATES (4, "game_updates");

        /**
         * The int argument is never stored; only the key is kept, and every lookup in this class
         * goes through it.
         */
        ALERT_TYPE(int val, String key) {
            this.key = key;
        }

        private String key;

        public String getKey() {
            return key;
        }
    }


    public AlertSettings(JSONObject json) {
        super(json);
    }

    public void updateSettings(JSONObject jobj) {
        try {
            for (ALERT_TYPE t : ALERT_TYPE.values()) {
                // UNKNOWN has the key "unknown" and is skipped, so an incoming "unknown" entry is
                // never copied.
                if (t != ALERT_TYPE.ALERT_TYPE_UNKNOWN) {
                    String k = t.getKey();
                    if (jobj.has(k)) {
                        // Types are processed in declaration order, and one bad value stops the
                        // whole loop through the catch below. For example, if "game_reminders"
                        // holds a non-object, "game_excitement" has already been copied but
                        // "scoring_plays" and "game_updates" are not.
                        if (t == ALERT_TYPE.ALERT_TYPE_COMMENT) {
                            getJson().put(k, jobj.getString(k));
                        } else {
                            getJson().put(k, jobj.getJSONObject(k));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }

    public boolean isVisible(ALERT_TYPE t) {
        boolean b = false;
        try {
            // getJSONObject in org.json throws when the key is absent or is not an object, so a
            // missing entry is handled by the catch (logged, result false) rather than by the null
            // check.
            JSONObject jsonObject = getJson().getJSONObject(t.getKey());
            if (jsonObject != null) {
                b = jsonObject.getBoolean("visible");
            }
        } catch(Throwable th) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", th);
        }
        return b;
    }
    public boolean isDefault(ALERT_TYPE t) {
        boolean b = false;
        try {
            JSONObject jsonObject = getJson().getJSONObject(t.getKey());
            if (jsonObject != null) {
                b = jsonObject.getBoolean("default");
            }
        } catch(Throwable th) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", th);
        }
        return b;
    }
    public String getTitle(ALERT_TYPE t) {
        try {
            JSONObject jsonObject = getJson().getJSONObject(t.getKey());
            if (jsonObject != null) {
                return jsonObject.getString("title");
            }
        } catch(Throwable th) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", th);
        }
        return "";
    }
    public String getSubtitle(ALERT_TYPE t) {
        try {
            JSONObject jsonObject = getJson().getJSONObject(t.getKey());
            if (jsonObject != null) {
                return jsonObject.getString("subtitle");
            }
        } catch(Throwable th) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", th);
        }
        return "";
    }
    public int getThreshold(ALERT_TYPE t) {
        try {
            JSONObject jsonObject = getJson().getJSONObject(t.getKey());
            if (jsonObject != null) {
                return jsonObject.getInt("threshold");
            }
        } catch(Throwable th) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", th);
        }
        // Fallback used whenever the entry or its "threshold" field is missing or not an int.
        return App.ALERT_LEVEL.ALERT_LEVEL_ENTHUUZIAST.getValue();
    }
}
