/*
 * Runs a "search_users" task, optionally filtered by email, and turns each object in the
 * response's "users" array into an ExpertProfile. The profiles are collected in a list read
 * through getUsers.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchUsersRequest extends ServerTask {

    private List<ExpertProfile> users;

    public SearchUsersRequest(App app, String email) {
        super("search_users", app, true);
        users = new ArrayList<ExpertProfile>();
        // A null email sends no email pair.
        if (email != null) {
            try {
                addPostPair(new BasicNameValuePair("email", email));
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, "Cannot handle: ", e);
                setStatus(-1);
            }
        }
    }

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        try {
            JSONArray result = jsonObject.getJSONArray("users");
            // If an entry fails, profiles parsed before it stay in the list while the status
            // becomes -1.
            for (int i = 0; i < result.length(); i++) {
                JSONObject info = result.getJSONObject(i);
                ExpertProfile expert = new ExpertProfile(info);
                users.add(expert);
            }
        } catch (Throwable t) {
            getLogger().log(Level.WARNING, "problem with parsing search users: " + t);
            setStatus(-1);
        }
        return getStatus();
    }

    /**
     * Returns the live list, which stays empty until parsing adds entries.
     */
    public List<ExpertProfile> getUsers() {
        return users;
    }
}
