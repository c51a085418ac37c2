/*
 * Posts a "social_recommend_prefs" task with optional social params and reads recommended teams
 * from the response's "recommended_prefs" "teams" array. Each valid team goes into a sorted set
 * returned by checkResult. When a service is available, each valid team is also saved in the App
 * as a favorite team, with alert preferences built from its league's alert settings.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.AlertSettings;

import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SocialRecommendPrefsRequest extends ServerTask {

    private Set<Franchise> recommendedTeams;
    private String socialParams;

    public SocialRecommendPrefsRequest(App app, IService svc, String socialParams) {
        super("social_recommend_prefs", app, svc, true);
        recommendedTeams = new TreeSet<Franchise>();
        // A null service is only logged: the task is still built, and parsing later skips saving
        // favorites.
        if (svc == null) {
            getLogger().severe("service param null");
        }
        setLogParams(true);
        this.socialParams = socialParams;
        try {
            addBaseParams();
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }
    }

    protected void addBaseParams() {
        if (socialParams != null && socialParams.length() != 0) {
            addPostPair(new BasicNameValuePair("social_params", socialParams));
        }
    }

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            JSONObject rootObj = jsonObject.getJSONObject("recommended_prefs");

            // parse team recommendations:
            JSONArray teams = rootObj.getJSONArray("teams");
            for (int i = 0; i < teams.length(); i++) {
                // In org.json a JSON null element equals null, so this skips null entries.
                if (teams.get(i).equals(null)) {
                    continue;
                }

                JSONObject teamObj = teams.getJSONObject(i);
                Franchise team = new Franchise(teamObj);
                // Teams with a league id or id of zero or less, or an empty name, are logged and
                // skipped before being stored.
                if (team.getLeagueId() <= 0
                        || team.getName().length() == 0
                        || team.getId() <= 0) {
                    getLogger().severe(
                            "cannot get required team info: " + team.getJson().toString());
                    continue;
                }
                // The TreeSet orders and drops duplicates by Franchise's natural ordering.
                recommendedTeams.add(team);

                //save this as a "favorite team" eg an alert pref setting
                IService svc = getService();
                if (svc != null) {
                    AlertSettings as = svc.getAlertSettings(team.getLeagueId());
                    AlertPreferences ap = AlertPreferences.fromSettings2(team.getId(), as);
                    getApp().saveFavTeam(ap);
                }
            }
            return getStatus();
        } catch (Throwable t) {
            setStatus(-1);
            getLogger().log(Level.SEVERE, "problem: ", t);
            return super.parseResponse(jsonObject);
        }
    }


    /**
     * Left empty, so the inherited onResult does not run for this task.
     */
    @Override
    protected void onResult(int status, JSONObject jsonObject) {
    }

    public Set<Franchise> checkResult() {
        return recommendedTeams;
    }
}
