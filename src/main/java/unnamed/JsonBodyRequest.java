/*
 * Volley request base that sends a string body as UTF-8 JSON and hands parsed results to a
 * listener. Subclasses implement only parseNetworkResponse, and deliverResponse passes the parsed
 * value to the stored listener. Both the current body getters and the older post-body getters give
 * the same content type and bytes.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.UnsupportedEncodingException;

public abstract class JsonBodyRequest<T> extends Request<T> {
    /**
     * Formatted once into "application/json; charset=utf-8" and returned for every request.
     */
    private static final String a = String.format("application/json; charset=%s", "utf-8");
    private final String c;
    private final Response.Listener<T> b;

    @Override // com.android.volley.Request
    protected abstract Response<T> parseNetworkResponse(NetworkResponse networkResponse);

    public JsonBodyRequest(final int method, final String url, final String requestBody, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.b = listener;
        this.c = requestBody;
    }

    @Override // com.android.volley.Request
    protected void deliverResponse(final T response) {
        this.b.onResponse(response);
    }

    @Override // com.android.volley.Request
    public String getPostBodyContentType() {
        return getBodyContentType();
    }

    /**
     * The older Volley post-body hook delegates to getBody, so both request paths send identical
     * bytes.
     */
    @Override // com.android.volley.Request
    public byte[] getPostBody() {
        return getBody();
    }

    @Override // com.android.volley.Request
    public String getBodyContentType() {
        return JsonBodyRequest.a;
    }

    @Override // com.android.volley.Request
    public byte[] getBody() {
        try {
            // A null body string gives a null byte array rather than an empty one.
            if (this.c == null) {
                return null;
            }
            return this.c.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", this.c, "utf-8");
            return null;
        }
    }
}
