/*
 * Requests a single game from the game endpoint and reshapes the reply so the shared parseGameIds
 * can read it. addBaseParams sends the game id, the device SDK level, either an update-only flag
 * or the full-detail flags, the network operator name and TV provider when known, and the list of
 * related objects to include. parseResponse copies every top-level key except game into a new
 * object, and puts the game under ratings as a one-element array.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FetchRequest;

import java.util.Iterator;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailRequest extends AbstractGameRequest {
    public GameDetailRequest(App app, FetchRequest req, IService service) {
        super("game", app, service, req, true);
    }

    @Override
    protected void addBaseParams() {
        // With no request, nothing is added here.
        if( request == null )
            return;
        final int gameId = request.getGameId();
        addIntParam("game_id", gameId);
        addIntParam("device_os_vers", Build.VERSION.SDK_INT);
        // A notified request asks only for updates; otherwise schedule, online and detail are all
        // requested. The two conditions are exact opposites, so exactly one branch applies.
        if( request.isNotified() )
            appendUrlParam("update_only", "Y");
        if( !request.isNotified() ) {
            appendUrlParam("schedule", "True");
            // online stream map info goes here
            appendUrlParam("online", "Y");
            appendUrlParam("detail", "Y");
        }
        // The telephony lookup is wrapped in a catch, so a device without telephony still builds
        // the request, just without operator.
        try {
            TelephonyManager tm = (TelephonyManager) getApp().getSystemService(Context.TELEPHONY_SERVICE);
            if( tm != null ) {
                String operatorName = tm.getNetworkOperatorName();
                if( operatorName != null && operatorName.length() > 0 )
                    appendUrlParam("operator", operatorName);
            }
        } catch (Throwable t) {
            getLogger().log(Level.WARNING, "no telephony manager found", t);
        }
        String myLoc = getApp().getMyLocationName();
        if( myLoc != null ) {
            appendUrlParam("tv_provider", myLoc);
        }
        // highlights is requested only when Google is reported reachable.
        String objectsToInclude = getApp().isGoogleReachable() ? "highlights,fantasy_players,friend_thuuzes" : "fantasy_players,friend_thuuzes";
        appendUrlParam("objects", objectsToInclude);
    }

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            parseGameIds(parseGameId(jsonObject));
        } catch (Throwable e) {
            getLogger().log(Level.WARNING, "problem with parsing game: " + e );
            setStatus(-1);
        }
        return getStatus();
    }

    private JSONObject parseGameId(JSONObject response) throws JSONException {
        JSONObject results = new JSONObject();
        // A reply without game throws; parseResponse catches it and sets status -1.
        if( !response.has("game")) {
            throw new IllegalArgumentException("cannot find simgle-game key: game in: " + response);
        }
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if( !"game".equals(key))
                results.put(key, response.get(key));
        }
        JSONArray ratings = new JSONArray();
        // Example: {game: G, date: D} becomes {date: D, ratings: [G]}.
        ratings.put(0, response.get("game"));
        results.put("ratings", ratings);
        return results;
    }

}
