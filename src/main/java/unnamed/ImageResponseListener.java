/*
 * Receives results of the refresh requests queued by ImageCacheAdapter. A successful bitmap is
 * stored in the adapter's expiring cache under the key it was requested for. A failure is only
 * logged at info level and leaves the cached entry as it is.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;

class ImageResponseListener
    implements ErrorListener, Response.Listener<Bitmap>
{

    private final String url;
    final GameListAdapter adapter;

    public ImageResponseListener(GameListAdapter gamelistadapter, String s)
    {
        adapter = gamelistadapter;
        url = s;
    }

    @Override
    public void onResponse(Bitmap bitmap)
    {
        adapter.timedCache.put(url, bitmap);
    }

    @Override
    public void onErrorResponse(VolleyError volleyerror)
    {
        adapter.getLogger().info("cannot get image: " + volleyerror);
    }
}
