/*
 * Logs at INFO, and only when that level is enabled, the URL of a PlayThumbnail whose image
 * request failed, together with the Volley error. It changes no view state.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.zalsavan.gtv.view.PlayThumbnail;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.logging.Level;

public class ThumbnailErrorListener implements ImageErrorCallback {

    final PlayThumbnail thumbnail;

    public ThumbnailErrorListener(PlayThumbnail playThumbnail) {
        thumbnail = playThumbnail;
    }

    public void onError(NetworkListenableImageView networkListenableImageView, VolleyError volleyError) {
        if (this.thumbnail.getLogger().isLoggable(Level.INFO)) {
        this.thumbnail.getLogger().info("cannot get thumbnail image for: " + PlayThumbnail.urlOf(this.thumbnail) + " because: " + volleyError);}
    }
}
