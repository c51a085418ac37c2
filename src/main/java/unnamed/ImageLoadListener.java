/*
 * Applies the outcome of an image request to a NetworkListenableImageView. On error it shows the
 * view's error image, if one is set, and calls the view's error callback. On a response it shows
 * the bitmap, or the default image when the bitmap is null, and then calls the load callback. An
 * immediate response with fadeIn set is deferred by posting it to the view, where it runs again as
 * non-immediate.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

public class ImageLoadListener implements ItemToggleListener {

    final NetworkListenableImageView view;
    final boolean fadeIn;

    public ImageLoadListener(NetworkListenableImageView networkListenableImageView, boolean fadeIn) {
        this.view = networkListenableImageView;
        this.fadeIn = fadeIn;
    }

    public void onErrorResponse(VolleyError volleyError) {
        // An image id of 0 means none is configured, so the view keeps its current image.
        if (NetworkListenableImageView.getErrorImageId(this.view) != 0) {
            this.view.setImageResource(NetworkListenableImageView.getErrorImageId(this.view));
        }
        if (NetworkListenableImageView.getErrorListener(this.view) != null) {
            NetworkListenableImageView.getErrorListener(this.view).onError(this.view, volleyError);
        }
    }

    public void onItemToggled(ImageCacheRequest imageCacheRequest, boolean isImmediate) {
        // The posted runnable passes false, so the second pass takes the else branch and does not
        // post again.
        if (isImmediate && this.fadeIn) {
            this.view.post(new ImageResponseRunnable(this, imageCacheRequest));
        } else {
            if (imageCacheRequest.getBitmap() != null) {
                this.view.setImageBitmap(imageCacheRequest.getBitmap());
            } else if (NetworkListenableImageView.getDefaultImageId(this.view) != 0) {
                this.view.setImageResource(NetworkListenableImageView.getDefaultImageId(this.view));
            }
            // The load callback runs after the image is set, even when only the default image or
            // nothing was applied.
            if (NetworkListenableImageView.getLoadListener(this.view) != null) {
                NetworkListenableImageView.getLoadListener(this.view).onLoaded(this.view);
            }
        }
    }
}
