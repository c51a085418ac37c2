/*
 * Wraps the JSON for fantasy alert settings, with one entry per alert type keyed by the enum's
 * key. Each type also carries a built-in title and subtitle. updateSettings merges incoming
 * entries into the wrapped JSON, storing "comment" as a string and every other type as a nested
 * object. The getters read fields from those nested objects; title and subtitle fall back to the
 * enum defaults when the stored text is empty.
 */
package com.zalsavan.gtv.data;

import java.util.logging.Level;

import org.json.JSONObject;

import unnamed.JsonModel;

public class FantasySettingsCustomizations extends JsonModel {

    public enum ALERT_TYPE {
        ALERT_TYPE_COMMENT (0, "comment", "", ""),
        ALERT_TYPE_COMPETITION (1, "competition", "Competition Alerts", "Updates on your Fantasy match ups and opportunities to talk smack"),
        ALERT_TYPE_SCORING_POSITION (2, "scoring_position", "Scoring Position Alerts", "When your players are in scoring position"),
        ALERT_TYPE_HOT_PLAYER (3, "hot_player", "Hot Player Alerts", "When your players score or reach statistical milestones"),
        ALERT_TYPE_INJURY (4, "injury", "Injury Alerts", "Changes to the injury status of your players");

        /**
         * val and key are stored alongside the default title and subtitle; the comment type has
         * empty defaults, so its title stays empty even after fallback.
         */
        ALERT_TYPE(int val, String key, String ttl, String subttl) {
            this.val = val;
            this.key = key;
            this.defaultTitle = ttl;
            this.subtitleDefault = subttl;
        }

        private String key;
        private int val;
        String defaultTitle;
        String subtitleDefault;

        public String getKey() {
            return key;
        }
        public String getDefaultTitle() { return defaultTitle; }
        public String getSubtitleDefault() { return subtitleDefault; }
    }


    public FantasySettingsCustomizations(JSONObject json) {
        super(json);
    }

    public void updateSettings(JSONObject jobj) {
        try {
            // Unlike the plain alert settings, every type here is copied, including comment. The
            // first value with the wrong type still aborts the remaining types through the catch.
            for (ALERT_TYPE t : ALERT_TYPE.values()) {
                String k = t.getKey();
                if (jobj.has(k)) {
                    if (t == ALERT_TYPE.ALERT_TYPE_COMMENT) {
                        getJson().put(k, jobj.getString(k));
                    } else {
                        getJson().put(k, jobj.getJSONObject(k));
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
            JSONObject jsonObject = getJson().getJSONObject(t.getKey());
            // The has check makes a missing "visible" field return false without logging. A
            // missing type entry still makes getJSONObject throw, which is logged.
            if (jsonObject != null && jsonObject.has("visible")) {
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
            if (jsonObject != null && jsonObject.has("default")) {
                b = jsonObject.getBoolean("default");
            }
        } catch(Throwable th) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", th);
        }
        return b;
    }

    public String getTitle(ALERT_TYPE t) {
        String ttl = "";
        try {
            JSONObject jsonObject = getJson().getJSONObject(t.getKey());
            if (jsonObject != null && jsonObject.has("title")) {
                ttl = jsonObject.getString("title");
            }
            // An empty stored title falls back to the enum default; for example, a "hot_player"
            // entry with title "" yields "Hot Player Alerts". If the whole entry is missing,
            // getJSONObject throws before this check, so the result stays "".
            if (ttl.length() == 0) {
                ttl =  t.getDefaultTitle();
            }
        } catch(Throwable th) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", th);
        }
        return ttl;
    }
    public String getSubtitle(ALERT_TYPE t) {
        String ttl = "";
        try {
            JSONObject jsonObject = getJson().getJSONObject(t.getKey());
            if (jsonObject != null && jsonObject.has("subtitle")) {
                ttl = jsonObject.getString("subtitle");
            }
            // Same fallback as the title: an empty or absent subtitle uses the enum default, but a
            // missing entry returns "" because the exception skips this step.
            if (ttl.length() == 0) {
                ttl =  t.getSubtitleDefault();
            }
        } catch(Throwable th) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", th);
        }
        return ttl;
    }

}
