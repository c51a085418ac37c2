/*
 * JSON-backed model of one fantasy site account, exposing id, competition id, title, status code
 * and status message. The integer status is mapped to an enum, with UNKNOWN for any unrecognised
 * code. The lower-cased title drives sort order, a matching website address and a provider number.
 */
package com.zalsavan.gtv.data;

import org.json.JSONObject;

import unnamed.JsonModel;

/**
 * Uses the raw Comparable; compareTo casts its argument, so comparing with anything other than a
 * FantasySite throws ClassCastException.
 */
public class FantasySite extends JsonModel implements Comparable {

    @Override
    public int compareTo(Object other) {
        FantasySite other1 = (FantasySite) other;
        return compareByTitle(other1);
    }

    public enum FantasySiteStatus {
        NO_ACCOUNT (0),
        CONNECTED (1),
        DISCONNECTED (2),
        UNKNOWN (3);

        FantasySiteStatus(int val) {
            mStatus = val;
        }
        private int mStatus;
        public int getValue() {return mStatus; }
    };

    public FantasySite(JSONObject json) {
        super(json);
    }

    public int getId() {
        return getInt2("id");
    }

    public void setId(int id) {
        setInt2("id", id);
    }

    public int getCompetitionId() {
        return getInt2("competition_id");
    }

    public void setCompetitionId(int competition_id) {
        setInt2("competition_id", competition_id);
    }

    public String getTitle() {
        return getString2("title");
    }

    public FantasySiteStatus getStatus() {
        FantasySiteStatus status;
        // Codes 0–2 map directly; any other stored value, such as 3 or 7, becomes UNKNOWN.
        // setStatus(UNKNOWN) writes 3.
        switch (getInt2("status")) {
            case 0 : status = FantasySiteStatus.NO_ACCOUNT; break;
            case 1 : status = FantasySiteStatus.CONNECTED; break;
            case 2 : status = FantasySiteStatus.DISCONNECTED; break;
            default : status = FantasySiteStatus.UNKNOWN; break;
        }
        return status;
    }

    public void setStatus(FantasySiteStatus status) {
        setInt2("status", status.getValue());
    }

    public String getStatusMessage() {
        return getString2("status_message");
    }

    public void setStatusMessage(String status_message) {
        setString2("status_message", status_message);
    }

    /**
     * Compares titles case-insensitively by lower-casing both. If either title is null, the result
     * is 0, so the two sites sort as equal.
     */
    public int compareByTitle(FantasySite other) {
        int res = 0;
        if (getTitle() != null && other.getTitle() != null) {
            res = getTitle().toLowerCase().compareTo(other.getTitle().toLowerCase());
        }
        return res;
    }

    public boolean isConnected() {
        return getStatus() ==  FantasySiteStatus.CONNECTED;
    }

    public boolean isDisconnected() {
        return getStatus() ==  FantasySiteStatus.DISCONNECTED;
    }

    /**
     * Substring checks run in this order and the first match wins; the result is null when the
     * title is null or matches none of them.
     */
    public String getSiteUrl() {
        String url = null;
        String s = getTitle();
        if (s != null) {
            String s1 = s.toLowerCase();
            if (s1.contains("yahoo")) {
                url = "http://sports.yahoo.com/fantasy";
            } else if (s1.contains("nfl.com")) {
                url = "http://www.nfl.com/fantasyfootball";
            } else if (s1.contains("cbs")) {
                url = "http://www.cbssports.com/fantasy";
            } else if (s1.contains("flea")) {
                url = "http://www.fleaflicker.com/";
            } else if (s1.contains("espn")) {
                url = "http://games.espn.go.com/frontpage";
            } else if (s1.contains("myfant")) {
                url = "http://myfantasyleague.com/";
            }
        }
        return url;
    }

    public int getProviderType() {
        // 2 survives only when the title is null. Otherwise "flea" gives 1, "espn" gives 2, and
        // any other title gives 0; for example, "Yahoo Sports" yields 0.
        int ptype = 2;
        String s = getTitle();
        if (s != null) {
            String s1 = s.toLowerCase();
            if (s1.contains("flea")) {
                ptype = 1;
            } else if (s1.contains("espn")) {
                ptype = 2;
            } else {
                ptype = 0;
            }
        }
        return ptype;
    }

}
