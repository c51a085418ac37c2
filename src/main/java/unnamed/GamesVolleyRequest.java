/*
 * Wraps a GamesRequest as a Volley JSON POST to its URL, reading the form parameters from the
 * GamesRequest only when Volley asks for them, so parameters added before sending are included.
 * getBody URL-encodes those parameters itself. parseNetworkResponse turns an out-of-memory error
 * during parsing into a ParseError after telling the GamesRequest. deliverError falls back to a
 * plain NetworkError if delivering the original error throws.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.zalsavan.gtv.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * constructs the params on the fly from the games request.
 */
public class GamesVolleyRequest extends JsonObjectRequest {
    private final GamesRequest request;

    public GamesVolleyRequest(GamesRequest gameRequest, Response.Listener<JSONObject> listener,
                              ErrorListener errorListener) {
        // 1 = POST
        super(1, gameRequest.getUrl() , null, listener, errorListener);
        this.request = gameRequest;
        // 15 second timeout with one retry; a backoff multiplier of 1 doubles the timeout to 30
        // seconds for that retry.
        setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));
    }

    /**
     * Returns a Map of parameters to be used for a Content-Type of
     * "application/x-www-form-urlencoded; charset=UTF-8
     * */
    @Override
    protected Map<String, String> getParams() {
        return this.request.getParams();
    }

    @Override
    public byte[] getBody() {
        byte[] body = null;
        try {
            Map<String, String> params = getParams();
            // With no parameters the body is null, so the POST carries no body; an encoding
            // failure is logged and also yields null.
            if( params != null && params.size() > 0 ) {
                body = encodeBody(params, getParamsEncoding());
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return body;
    }

    /**
     * Converts <code>params</code> into an application/x-www-form-urlencoded encoded string.
     */
    private byte[] encodeBody(Map<String, String> params, String paramsEncoding) {
        // Each pair is written as key=value& with both sides encoded, so {a: x y} gives a=x+y&.
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            throw new RuntimeException("Encoding not supported: " + paramsEncoding,
                    uee);
        }
    }

    public Logger getLogger() {
        // The logger is named after the class's simple name plus a suffix, and its level is reset
        // to App's log level whenever the two differ.
        Logger real = Logger.getLogger( getClass().getSimpleName() + ":zalsavan");
        if( real.getLevel() != App.getLogLevel() )
            real.setLevel(App.getLogLevel() );
        return real;
    }

    public GamesRequest getGames() {
        return request;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        Response<JSONObject> res;
        try {
            res =  super.parseNetworkResponse(response);
        } catch (OutOfMemoryError oom) {
            request.handleOom();
            res = Response.error(new ParseError());
        }
        return res;
    }

    @Override
    public void deliverError(VolleyError error) {
        try {
            super.deliverError(error);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem delivering volley error: ", t);
            super.deliverError(new NetworkError());
        }
    }
}
