/*
 * A Volley error listener that forwards a failed request's error, together with the cache key it
 * was created for, to the owning BatchingImageLoader's onGetImageError.
 */
package unnamed;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class RequestErrorCallback implements ErrorListener {

    final BatchingImageLoader owner;
    final String key;

    RequestErrorCallback(BatchingImageLoader parent, String cacheKey) {
        owner = parent;
        key = cacheKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.onGetImageError(key, error);
    }
}
