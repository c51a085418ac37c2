/*
 * One caller's handle on an image load. It holds the bitmap, name and cache key. cancelLoad takes
 * this handle out of the loader's in-flight or pending batch for its key, and drops that batch
 * from the map once no handle needs it.
 */
package unnamed;

import android.graphics.Bitmap;

public class ImageCacheRequest {
    final BatchingImageLoader cache;
    final ItemToggleListener callback;
    Bitmap bitmap;
    private final String name;
    private final String cacheKey;

    public ImageCacheRequest(BatchingImageLoader cache, Bitmap bitmap, String name, String cacheKey, ItemToggleListener callback) {
        this.cache = cache;
        this.bitmap = bitmap;
        this.name = name;
        this.cacheKey = cacheKey;
        this.callback = callback;
    }

    /**
     * A handle without a callback does nothing here. Otherwise the in-flight map is checked first
     * and the pending map only when the key is not in flight.
     */
    public void cancelLoad() {
        if (callback == null) {
            return;
        }

        BatchedImageRequest request = cache.inFlight.get(cacheKey);
        if (request != null) {
            // The in-flight entry is removed only when removeContainer returns true.
            if (request.removeContainer(this)) {
                cache.inFlight.remove(cacheKey);
            }
            return;
        }

        request = cache.pendingRequests.get(cacheKey);
        if (request != null) {
            request.removeContainer(this);
            // A pending batch is dropped once its container list is empty, so a key no caller
            // waits for is not loaded.
            if (request.containers.size() == 0) {
                cache.pendingRequests.remove(cacheKey);
            }
        }
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }
}
