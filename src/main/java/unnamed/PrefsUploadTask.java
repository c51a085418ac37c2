/*
 * Uploads the local favorites, TV provider, zip and notification settings as one prefs JSON, and
 * reports to AppsFlyer when league data appears or disappears compared with what the server last
 * held. The constructor does all the work before the request is sent. It runs a non-applying
 * PrefsSyncTask synchronously to read the server's prefs, compares them with the local ones, then
 * posts the local prefs. If any step throws, the status becomes -1 and no prefs pair is posted.
 */
package unnamed;

import com.appsflyer.AppsFlyerLib;
import com.zalsavan.gtv.App;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads prefs to the server.
 */
public class PrefsUploadTask extends ServerTask {
	public PrefsUploadTask(App app) {
		super("prefs", app, true);
		
		try {
			JSONObject newPrefs = buildPrefsJson();

			PrefsSyncTask syncTask = new PrefsSyncTask(false, app);
            syncTask.execute2(); 

			JSONObject oldPrefs = new JSONObject();
			// Without a server response the old prefs stay empty, so any local league data counts
			// as newly set.
			if (syncTask.getResponse() != null) {
				oldPrefs = (JSONObject)syncTask.getResponse().get("prefs");
			}
            

			trackPrefChanges(app, oldPrefs, newPrefs);
			
			addPostPair(new BasicNameValuePair("prefs", buildPrefsJson().toString()));
			
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem in PrefsUpTask: ", t);
			setStatus(-1);
		}
	}
	
	@Override
	protected int parseResponse(JSONObject msg) {
		getApp().clearPrefsUploaded();
		return getStatus();
	}
    
    /**
     * Returns false when the key is absent or not a JSON object, and true only for a non-empty
     * object.
     */
    private boolean hasEntries(JSONObject prefs, String objKey) {
    	boolean result = false;
    	
    	JSONObject devObj = null;
        try {
            devObj = prefs.getJSONObject(objKey);
        } catch  (Throwable t) {
        	return result;
        }
         
            if (devObj.length() > 0) {
                result = true;
            }
        
        return result;
    }
    
    private boolean hasLeagueData(JSONObject prefs) {
        boolean result = false;
        //we'll consider availability of alerts to be prefs 
        boolean hasLeagues = hasEntries(prefs, "leagues");
        boolean hasGroups = hasEntries(prefs, "league_groups");
        boolean hasTeams = hasEntries(prefs, "teams");
 
        //found something!
        if (hasLeagues || hasGroups || hasTeams) {
            result = true;
        }
        
        return result;
    }
    
	
	private void trackPrefChanges(App app, JSONObject oldPrefs, JSONObject newPrefs)  {
        
		try {
			boolean hasLeagueOld = hasLeagueData(oldPrefs);
	        boolean hasLeagueNew = hasLeagueData(newPrefs);
	        
            String eventName = null;
            // For example, a server with no leagues, groups or teams and local favorites present
            // gives prefs_set. The reverse gives prefs_off, and no change sends nothing.
            if (! hasLeagueOld && hasLeagueNew) {
            	eventName = "prefs_set";
            } else if (hasLeagueOld && ! hasLeagueNew) {
            	eventName = "prefs_off";
            }   
	            
            if (eventName != null) {
		        Map<String, Object> data = new HashMap<String, Object>();
		        AppsFlyerLib.trackEvent(app.getApplicationContext(), eventName, data);
            }
			
			getLogger().info("Old Prefs JSON:" + oldPrefs.toString());
			getLogger().info("New Prefs JSON:" + newPrefs.toString());
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem in trackPrefChanges: ",t);
		}
	}
	
	@Override
	protected void onResult(int result, JSONObject msg) {
		getApp().markPrefsUploaded();
	}
	
	private JSONObject buildPrefsJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("leagues", getApp().getFavLeaguesJson());
		json.put("league_groups", getApp().getFavLeagueGroupsJson());
		json.put("teams", getApp().getFavTeamsJson());
		String tvProvider = getApp().getTvProvider();
		// The TV provider and zip are left out when unset rather than sent as null.
		if (tvProvider != null) json.put("tv_provider", tvProvider);
		String zip = getApp().getZipcode();
		if (zip != null) json.put("zipcode", zip);
		json.put("show_scores", getApp().getDisplayScores());
		json.put("push_alerts", getApp().isGlobalAlerts());
		json.put("notify_share", getApp().isNotifyShare());
		json.put("notify_invite", getApp().isNotifyInvite());
		
		return json;
	}
}
