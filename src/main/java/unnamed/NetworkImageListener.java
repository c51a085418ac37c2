package unnamed;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Image load callback for a NetworkImageView; it applies the bitmap, or falls back to resource ids
 * read from the view.
 */
public class NetworkImageListener implements ItemToggleListener {

	final boolean animate;
	final NetworkImageView imageView;

	public NetworkImageListener(NetworkImageView view, boolean animate) {
		this.imageView = view;
		this.animate = animate;
	}
	
    @Override
    public void onErrorResponse(VolleyError error) {
        // A value of zero is treated as unset and leaves the current image untouched.
        if (NetworkImageView.a(imageView) != 0) {
        	imageView.setImageResource(NetworkImageView.a(imageView));
        }
    }

    @Override
    public void onItemToggled(ImageCacheRequest request, boolean isAtEnd) {
    	// With animation on and the request at its end, the bitmap is applied later by a posted
    	// runnable.
    	if (isAtEnd && animate) {
			imageView.post(new ToggleRunnable(this, request));
		} else {
			if (request.getBitmap() != null) {
				imageView.setImageBitmap(request.getBitmap());
			} else if (NetworkImageView.b(imageView) != 0) {
				imageView.setImageResource(NetworkImageView.b(imageView));
			}
		}
    }
}
