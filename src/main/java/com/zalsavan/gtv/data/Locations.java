/*
 * Map from location id to TV subscription, persisted as a JSON document {"locations":[...]} in the
 * app's invisible prefs, rewritten on each add or remove. The current location is stored
 * separately as an id under "my_location". Setting it updates the saved zipcode and can upload
 * prefs, and a "loc_set" broadcast goes out when the provider changes. Creating the first location
 * or removing the last one sends an AppsFlyer "tv_on" or "tv_off" event.
 */
package com.zalsavan.gtv.data;

import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.zalsavan.gtv.App;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TvSubscription;

public class Locations extends HashMap<Integer, TvSubscription> {

    private App app;

    /**
     * Each parsed entry goes through addLocation, which saves, so loading N entries rewrites the
     * pref N times. A parse failure partway through keeps the entries already added and logs the
     * error.
     */
    public Locations(String json, App app) {
        this.app = app;
        // loads, parses, and stores locations from json doc
        try {
            if (json != null && json.length() != 0) {
                JSONObject io = new JSONObject(json);
                JSONArray jsonLocArray = io.getJSONArray("locations");
                for (int i = 0; i < jsonLocArray.length(); i++) {
                    JSONObject jo = jsonLocArray.getJSONObject(i);
                    TvSubscription loc = new TvSubscription(jo);
                    addLocation(loc);
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    public TvSubscription getLocation(Integer loc_id) {
        return get(loc_id);
    }

    private void addLocation(TvSubscription loc) {
        // put replaces any existing entry with the same id.
        put(loc.getId(), loc);
        save();
    }

    public void removeLocation(Integer loc_id) {
        // removes a location from our collection and drops it from the store
        boolean hadTvLoc = size() >= 1;
        remove(loc_id);
        if (hadTvLoc && size() < 1) {
            try {
                HashMap<String, Object> events = new HashMap<String, Object>();
                AppsFlyerLib.a(app.getApplicationContext(), "tv_off", events);
            } catch (Exception ex) {
                getLogger().severe("problem with AppsFlyer event in deleteLocation:" + ex);
            }
        }
        save();
    }

    /**
     * Returns the smallest positive id not in use; with ids {1, 2, 4} it returns 3.
     */
    private Integer nextId() {
        Integer i = 1;
        while (get(i) != null) {
            i++;
        }
        return i;
    }

    /**
     * On any failure the result is null, and save then writes null into the "locations" pref.
     */
    private String toJson() {
        // serializes our locations to a json doc
        JSONArray jsonLocArray = new JSONArray();
        JSONObject io = new JSONObject();
        String json = null;
        try {
            for (TvSubscription loc : this.values()) {
                jsonLocArray.put(loc.getJson());
            }
            io.put("locations", jsonLocArray);
            json = io.toString();
        } catch (Throwable t) {
            // json will be null
        }
        return json;
    }

    private Logger getLogger() {
        // The logger level is re-synced to the app's level on every call.
        Logger log = Logger.getLogger(getClass().getSimpleName() + ":zalsavan");
        if (log.getLevel() != App.getLogLevel()) {
            log.setLevel(App.getLogLevel());
        }
        return log;
    }

    public TvSubscription getCurrentLocation() {
        TvSubscription lc = null;
        // -1 means no current location. A stored id that is no longer in the map also yields null.
        int loc_id = getApp().getInvisPrefs().getInt("my_location", -1);
        if (loc_id != -1) {
            lc = getLocation(loc_id);
        }
        return lc;
    }

    public void setCurrentLocation(TvSubscription location) {
        setCurrentLocation(location, true);
    }

    public void setCurrentLocation(TvSubscription location, boolean notify) {
        try {
            // The previous current location is read through the app's Locations instance, not
            // through this map directly.
            TvSubscription old_loc = getApp().getLocations().getCurrentLocation();
            if (location == null) {
                getApp().removeInvisPref("my_location");
            } else {
                getApp().setPrefInt("my_location", location.getId());
            }
            if (old_loc != null || location != null) {
                // The zip update, upload and broadcast run only when one side is null or the
                // provider ids differ. Switching between two locations with the same provider id
                // changes the pref but leaves the zipcode alone and sends no broadcast.
                if (old_loc == null || location == null || !old_loc.getProviderId().equals(location.getProviderId())) {
                    if (location != null) {
                        // saving user's location zip to prefs
                        app.setZipcode(location.getZipcode());
                        if (notify) {
                            app.uploadPrefs();
                        }
                    }
                    Intent intent = new Intent("loc_set");
                    if (old_loc != null) {
                        intent.putExtra("old", old_loc.getId());
                    }
                    // Only receivers holding this permission get the broadcast.
                    getApp().sendBroadcast(intent, "com.zalsavan.permission.local.broadcast");
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    private App getApp() { return this.app; }

    private void save() {
        String json = toJson();
        getApp().setInvisPref("locations", json);
    }

    public TvSubscription createLocation(String name, String zipcode, final String providerId, String providerName, String ctvType) {
        // creates new locations
        int prev_count = size();
        // The id is taken from nextId before insertion, so it fills the lowest free slot.
        TvSubscription loc = new TvSubscription(nextId(), name, zipcode, providerId, providerName, ctvType);
        addLocation(loc);
        // The first location becomes current automatically, using the notifying overload, which
        // uploads prefs.
        if (size() == 1) {
            // since it's the only one, make it ours
            setCurrentLocation(loc);
        }
        // prev_count is captured before insertion, so "tv_on" fires only on the transition from
        // zero locations to one.
        if (prev_count < 1 && size() >= 1) {
            try {
                HashMap<String, Object> events = new HashMap<String, Object>();
                AppsFlyerLib.a(app.getApplicationContext(), "tv_on", events);
            } catch (Exception ex) {
                getLogger().severe("problem with AppsFlyer event in updateLocation:" + ex);
            }
        }
        return loc;
    }

    public void putLocation(TvSubscription loc) {
        // saves updated location
        addLocation(loc);
    }

    public boolean hasLocation(final String providerId) {
        boolean found = false;
        for (TvSubscription locationItem : values()) {
            if (locationItem.getProviderId().equals(providerId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public boolean isCurrentLocation(TvSubscription toCheck) {
        TvSubscription current = this.getCurrentLocation();
        if (toCheck == null) {
            return current == null;
        } else {
            return toCheck.equals(current);
        }
    }

    /**
     * The copy gets a fresh id from nextId; the original id is not reused.
     */
    public TvSubscription copyLocation(TvSubscription loc) {
        return loc == null ? null : createLocation(loc.getName(), loc.getZipcode(), loc.getProviderId(), loc.getProviderName(), loc.getCtvType());
    }

    /**
     * For an id not in the map, a copy with a new id is created and returned instead of the
     * argument. For a known id, the entry is replaced and the argument itself is returned.
     */
    public TvSubscription saveLocation(TvSubscription loc) {
        if (loc == null) {
            return null;
        } else {
            if (getLocation(loc.getId()) == null) {
                return copyLocation(loc);
            } else {
                putLocation(loc);
            }
            return loc;
        }
    }

}
