/*
 * Groups several image containers behind one network request, so a single response can serve them
 * all. bitmap and the error are filled in from outside and later read by the dispatcher.
 * removeContainer cancels the shared request once no container is left.
 */
package unnamed;

import android.graphics.Bitmap;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.util.LinkedList;

class BatchedImageRequest {
    final BatchingImageLoader batcher;
    /**
     * Starts with the constructor's container, so the list is never empty until removeContainer
     * takes the last one out.
     */
    final LinkedList<ImageCacheRequest> containers;
    Bitmap bitmap;
    private final Request<?> request;
    private VolleyError error;

    public BatchedImageRequest(BatchingImageLoader batcher, Request<?> request,
                               ImageCacheRequest container) {
        this.batcher = batcher;
        containers = new LinkedList<ImageCacheRequest>();
        this.request = request;
        containers.add(container);
    }

    public void setError(VolleyError error) {
        this.error = error;
    }

    public VolleyError getError() {
        return error;
    }

    public void addContainer(ImageCacheRequest container) {
        containers.add(container);
    }

    /**
     * Returns true if this request has no containers.
     */
    public boolean removeContainer(ImageCacheRequest container) {
        // LinkedList.remove drops only the first match. A container added twice needs two removals
        // before the list can reach zero and the request is cancelled.
        containers.remove(container);
        if (containers.size() == 0) {
            request.cancel();
            return true;
        }
        return false;
    }
}
