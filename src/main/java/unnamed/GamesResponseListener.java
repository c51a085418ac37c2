/*
 * Receives a successful asynchronous games response, stores it on the GamesRequest and runs
 * handleResponse. Any throwable sets status -1, and onFinished runs in every case, so the callback
 * is told that the fetch ended.
 */
package unnamed;

import com.android.volley.Response;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * This handles the async callback from the games request
 */
public class GamesResponseListener implements Response.Listener<JSONObject> {
    private final GamesRequest request;

    public GamesResponseListener(GamesRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(JSONObject object) {
        try {
            request.setResponse(object);
            request.handleResponse();
        } catch (Throwable t) {
            request.getLogger().log(Level.SEVERE, "cannot get games: " + t, t);
            request.setStatus(-1);
        } finally {
            request.onFinished();
        }
    }
}
