/*
 * Hands each finished shared image load to all of its waiting containers, then empties the
 * batcher's queue. For each batched request, every container that has a callback gets either the
 * shared bitmap through onItemToggled or the shared error through onErrorResponse. Containers
 * without a callback are skipped.
 */
package unnamed;

class BatchDispatcher implements Runnable {
    final BatchingImageLoader batcher;

    BatchDispatcher(BatchingImageLoader loader) {
        batcher = loader;
    }

    public void run() {
        for (BatchedImageRequest bir : batcher.batchedRequests.values()) {
            for (ImageCacheRequest container : bir.containers) {
                if (container.callback != null) {
                    if (bir.getError() == null) {
                        container.bitmap = bir.bitmap;
                        container.callback.onItemToggled(container, false);
                    } else {
                        container.callback.onErrorResponse(bir.getError());
                    }
                }
            }
        }
        // The map is cleared only after both loops finish, so it is not changed while its values
        // are being iterated.
        batcher.batchedRequests.clear();
        // Clears the batcher's pendingDispatch reference once this batch has been delivered.
        batcher.pendingDispatch = null;
    }
}
