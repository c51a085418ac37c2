/*
 * Logs at INFO, when that level is enabled, the URL of a PlayThumbnail whose image has loaded; the
 * level check avoids building the message when INFO is off.
 */
package unnamed;

import com.zalsavan.gtv.view.PlayThumbnail;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.logging.Level;

public class ThumbnailLoadListener implements ImageLoadCallback {

    final PlayThumbnail thumbnail;

    public ThumbnailLoadListener(PlayThumbnail playThumbnail) {
        this.thumbnail = playThumbnail;
    }

    public void onLoaded(NetworkListenableImageView networkListenableImageView) {
        if (this.thumbnail.getLogger().isLoggable(Level.INFO)) {
        this.thumbnail.getLogger().info("got thumbnail image for: " + PlayThumbnail.urlOf(this.thumbnail));}
    }
}
