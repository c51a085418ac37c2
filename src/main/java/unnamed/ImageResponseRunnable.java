/*
 * Replays a deferred image response from the view's message queue, passing false as isImmediate so
 * ImageLoadListener applies it instead of posting it again.
 */
package unnamed;

class ImageResponseRunnable implements Runnable {

    final ImageLoadListener owner;
    final ImageCacheRequest response;

    ImageResponseRunnable(ImageLoadListener imageLoadListener, ImageCacheRequest imageCacheRequest) {
        this.owner = imageLoadListener;
        this.response = imageCacheRequest;
    }

    public void run() {
        this.owner.onItemToggled(this.response, false);
    }
}
