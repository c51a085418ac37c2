/*
 * Receives the image view and its Volley error when ImageLoadListener reports a failed request for
 * that view.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

public interface ImageErrorCallback {
    void onError(NetworkListenableImageView networkListenableImageView, VolleyError volleyError);
}
