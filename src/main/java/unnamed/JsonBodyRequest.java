package unnamed;

import com.android.volley.Request;

import java.io.UnsupportedEncodingException;

/**
 * Request whose body is the given string sent as UTF-8, with the content type "application/json;
 * charset=utf-8".
 */
public abstract class bk<T> extends Request<T> {
    private static final String a = String.format("application/json; charset=%s", "utf-8");
    private final String c;
    private final aj<T> b;

    @Override // com.android.volley.Request
    protected abstract ah<T> a(ae networkResponse);

    public bk(final int method, final String url, final String requestBody, final aj<T> listener, final ai errorListener) {
        super(method, url, errorListener);
        this.b = listener;
        this.c = requestBody;
    }

    @Override // com.android.volley.Request
    protected void a(final T response) {
        // Hands a parsed response to the listener given at construction.
        this.b.a(response);
    }

    @Override // com.android.volley.Request
    public String k() {
        // Both content-type methods return the same JSON type string.
        return o();
    }

    @Override // com.android.volley.Request
    public byte[] l() {
        return p();
    }

    @Override // com.android.volley.Request
    public String o() {
        return bk.a;
    }

    @Override // com.android.volley.Request
    public byte[] p() {
        try {
            // A null body sends no bytes. UTF-8 is always supported by Java, so the catch branch
            // is not expected to run.
            if (this.c == null) {
                return null;
            }
            return this.c.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            am.d("Unsupported Encoding while trying to get the bytes of %s using %s", this.c, "utf-8");
            return null;
        }
    }
}
