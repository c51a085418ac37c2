/*
 * Told about the image view once ImageLoadListener has applied its bitmap or default image.
 */
package unnamed;

import com.zalsavan.gtv.widget.NetworkListenableImageView;

public interface ImageLoadCallback {
        void onLoaded(NetworkListenableImageView networkListenableImageView);
    }
