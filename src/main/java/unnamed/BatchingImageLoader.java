package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

/**
 * Loads images through the request queue into a BitmapCache. Requests for the same cache key share
 * one network request, and finished requests are handed to their callbacks in batches on the main
 * thread.
 */
public class BatchingImageLoader {
    /**
     * How long finished requests are collected before one dispatch hands them all out.
     */
    private static final int BATCH_RESPONSE_DELAY_MS = 100;

    private final RequestQueue queue;
    private final BitmapCache cache;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Requests on the network, by cache key.
     */
    final HashMap<String, BatchedImageRequest> inFlight = new HashMap<String, BatchedImageRequest>();
    /**
     * Finished requests waiting for the dispatch, by cache key. pendingRequests is the same map.
     */
    final HashMap<String, BatchedImageRequest> batchedRequests = new HashMap<String, BatchedImageRequest>();
    final HashMap<String, BatchedImageRequest> pendingRequests = batchedRequests;
    /**
     * The scheduled dispatch, or null when none is scheduled.
     */
    Runnable pendingDispatch;

    public BatchingImageLoader(RequestQueue queue, BitmapCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    /**
     * A cached bitmap goes to the callback at once. Otherwise the callback first gets an empty
     * result at once, and the bitmap or error once the request finishes.
     */
    public ImageCacheRequest get(String requestUrl, ItemToggleListener callback) {
        final String cacheKey = getCacheKey(requestUrl);

        Bitmap cachedBitmap = cache.getBitmap(cacheKey);
        if (cachedBitmap != null) {
            ImageCacheRequest container = new ImageCacheRequest(this, cachedBitmap, requestUrl, null, null);
            callback.onItemToggled(container, true);
            return container;
        }

        ImageCacheRequest container = new ImageCacheRequest(this, null, requestUrl, cacheKey, callback);
        callback.onItemToggled(container, true);

        BatchedImageRequest request = inFlight.get(cacheKey);
        if (request != null) {
            request.addContainer(container);
            return container;
        }

        BitmapRequest newRequest = new BitmapRequest(requestUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onGetImageSuccess(cacheKey, response);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new RequestErrorCallback(this, cacheKey));
        queue.add(newRequest);
        inFlight.put(cacheKey, new BatchedImageRequest(this, newRequest, container));
        return container;
    }

    private void onGetImageSuccess(String cacheKey, Bitmap response) {
        cache.putBitmap(cacheKey, response);
        BatchedImageRequest request = inFlight.remove(cacheKey);
        if (request != null) {
            request.bitmap = response;
            batchResponse(cacheKey, request);
        }
    }

    void onGetImageError(String cacheKey, VolleyError error) {
        BatchedImageRequest request = inFlight.remove(cacheKey);
        if (request != null) {
            request.setError(error);
            batchResponse(cacheKey, request);
        }
    }

    private void batchResponse(String cacheKey, BatchedImageRequest request) {
        batchedRequests.put(cacheKey, request);
        if (pendingDispatch == null) {
            pendingDispatch = new BatchDispatcher(this);
            handler.postDelayed(pendingDispatch, BATCH_RESPONSE_DELAY_MS);
        }
    }

    /**
     * The size limits prefix the url: images load at their natural size, so the key is e.g.
     * "#W0#H0http://host/a.png" (GameListAdapter.SIZE_PATTERN splits it off).
     */
    private static String getCacheKey(String url) {
        return "#W0#H0" + url;
    }
}
