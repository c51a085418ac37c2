/*
 * Sends image load results to one NetworkListenableImageView. On an error it shows the view's
 * error image. When a request is toggled it shows the request's bitmap, or else the default image;
 * if animate is on and isAtEnd is true, it posts a ToggleRunnable instead. A resource id of 0
 * means no fallback, so the current image is kept.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

public class NetworkImageListener implements ItemToggleListener {

	final boolean animate;
	final NetworkListenableImageView imageView;

	public NetworkImageListener(NetworkListenableImageView view, boolean animate) {
		this.imageView = view;
		this.animate = animate;
	}
	
    @Override
    public void onErrorResponse(VolleyError error) {
        if (NetworkListenableImageView.getErrorImageId(imageView) != 0) {
        	imageView.setImageResource(NetworkListenableImageView.getErrorImageId(imageView));
        }
    }

    @Override
    public void onItemToggled(ImageCacheRequest request, boolean isAtEnd) {
    	if (isAtEnd && animate) {
			imageView.post(new ToggleRunnable(this, request));
		} else {
			if (request.getBitmap() != null) {
				imageView.setImageBitmap(request.getBitmap());
			} else if (NetworkListenableImageView.getDefaultImageId(imageView) != 0) {
				imageView.setImageResource(NetworkListenableImageView.getDefaultImageId(imageView));
			}
		}
    }
}
