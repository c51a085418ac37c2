/*
 * Requests the server's follow lists for one follow type and parses the reply into two sets of
 * profiles. The constructor adds the type as a URL parameter, parseResponse fills the sets, and
 * the two public getters hand them out afterward. A status of -1 marks a failed setup or a failed
 * parse.
 */
package com.zalsavan.gtv.task;

import com.zalsavan.gtv.App;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ExpertProfile;
import unnamed.ServerTask;

public class FollowersTask extends ServerTask {
    Set<ExpertProfile> followed = new HashSet<>();
    Set<ExpertProfile> following = new HashSet<>();
    FollowType followType;

    public FollowersTask(App context, FollowType followType) {
        super("follows", context, true);
        this.followType = followType;
        try {
            // A null followType throws here and is caught, so construction still finishes but the
            // status is -1.
            appendUrlParam("type", this.followType.getType());
        } catch(Exception e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }
    }

    @Override
    protected int parseResponse(JSONObject response) {
        syncFollowers(response);
        return getStatus();
    }

    private void syncFollowers(JSONObject response) {
        try {
            // The following list must be read first, because the followed loop below checks
            // membership in it; reversing the order would leave every followed profile unmarked.
            if (response.has("following")) {
                JSONArray jarr = response.getJSONArray("following");
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject obj = jarr.getJSONObject(i);
                    ExpertProfile friend = new ExpertProfile(obj);
                    friend.setFollowed(true);
                    following.add(friend);
                }
            }
            if (response.has("followed")) {
                JSONArray jarr = response.getJSONArray("followed");
                for (int i = 0; i < jarr.length(); i++) {
                    JSONObject obj = jarr.getJSONObject(i);
                    ExpertProfile friend = new ExpertProfile(obj);
                    // Membership relies on ExpertProfile equality, so a profile in both lists is
                    // marked followed, while one only in the followed list is not.
                    if (following.contains(friend)) {
                        friend.setFollowed(true);
                    }
                    followed.add(friend);
                }
            }
        } catch (Throwable e) {
            // Profiles parsed before the failure stay in the sets.
            setStatus(-1);
            getLogger().log(Level.SEVERE, "Problem syncing followers from server: ", e);
        }
    }

    public Set<ExpertProfile> addBaseParams() {
        return followed;
    }

    public Set<ExpertProfile> checkResult() {
        return following;
    }
}
