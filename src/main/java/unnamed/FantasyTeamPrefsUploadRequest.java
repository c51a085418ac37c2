/*
 * Uploads one fantasy team's stored preferences, posting them as text with the team id as a
 * parameter. onResult posts an UploadErrorToast to the given handler, so a toast runs on that
 * handler's thread after any result, whatever its status.
 */
package unnamed;

import android.os.Handler;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FantasyTeamPrefsUploadRequest extends ServerTask {
	
	private Handler handler;
	private int teamId;

	public FantasyTeamPrefsUploadRequest(App app, int teamId, Handler handler) {
		super("fantasy_team_prefs", app, true);
		this.teamId = teamId;
		this.handler = handler;
		try {
			addBaseParams();
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			setStatus(-1);
		}
	}
	
	protected void addBaseParams() throws Exception {
		if (teamId > 0) {
			// A missing pref throws here, and the constructor catches it and sets status -1. A
			// teamId of 0 or below adds nothing and throws nothing.
			FantasyStatus fantasyPref = getApp().getFantasyTeamPref(teamId);
			if (fantasyPref != null) {
				addIntParam("team_id", teamId);
				addPostPair(new BasicNameValuePair("prefs", fantasyPref.toString()));
			} else {
				throw new Exception("Fantasy Team not found for id: "+teamId);
			}
		}
	}
	
	@Override
	protected void onResult(int status, JSONObject obj) {
	   try {
		   if (handler != null) {
			   handler.post(new UploadErrorToast(this));
		   }
	   } catch (Throwable e) {
		   getLogger().log(Level.SEVERE, "problem: ", e);
	   }
   }

	@Override
	protected int parseResponse(JSONObject obj) {
		getLogger().info("set fantasy team prefs SUCCESS");
		return getStatus();
	}

}
