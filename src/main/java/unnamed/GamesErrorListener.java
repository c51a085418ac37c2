/*
 * Handles a failed asynchronous games request. It marks the GamesRequest failed with status -1,
 * logs according to the type of the cause, and calls onFinished in every case, so the fetch
 * callback learns that the fetch ended.
 */
package unnamed;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.logging.Level;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

/**
 * This handles the async error callback from the games request
 */
public class GamesErrorListener implements ErrorListener {
    private final GamesRequest request;

    public GamesErrorListener(GamesRequest request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError result) {
        try {
            request.setStatus(-1);
            Throwable t = result.getCause();
            if( t != null ) {
                // The SSL check is nested inside the IOException branch because
                // SSLHandshakeException is an IOException, so a handshake failure logs both
                // warnings. A non-null cause of any other type is not logged.
                if( t instanceof IOException) {
                    if( t instanceof SSLHandshakeException ) {
                        request.getLogger().warning("SSL Exception:" + result);
                    }
                    request.getLogger().warning("comm problem with 'games': " + result);
                } else if( t instanceof JSONException ) {
                    request.getLogger().warning("json parse problem with 'games': " + result);
                } else if( t instanceof OutOfMemoryError ) {
                    // An out-of-memory cause triggers a GC hint and the app's out-of-memory
                    // handling.
                    Runtime.getRuntime().gc();
                    request.getLogger().severe("OoM with 'games': " + result);
                    request.getApp().handleOutOfMemory();
                }
            } else {
                request.getLogger().warning("failed games request: " + result + " " + request.getUrl());
            }
        } catch (Throwable t) {
            request.getLogger().log(Level.SEVERE, "problem: ", t);
        } finally {
            // Runs even if logging throws, so onConcludeFetch is reached on every error whenever a
            // callback is set.
            request.onFinished();
        }
    }
}
