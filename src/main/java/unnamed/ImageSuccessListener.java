/*
 * Counterpart of the image error handler: once an online-resource image has loaded, it shows the
 * image view and hides the row's dividerView. It finds that view through the RecordViewHolder tag
 * on the image's parent. TvButtonAdapter.bindOnlineButton registers it, and exceptions are caught
 * and logged as severe instead of propagating.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.logging.Level;
import java.util.logging.Logger;

class ImageSuccessListener implements ImageLoadCallback {
    final TvButtonAdapter adapter;

    ImageSuccessListener(TvButtonAdapter tvButtonAdapter) {
        this.adapter = tvButtonAdapter;
    }

    @Override
    public void onLoaded(NetworkListenableImageView networkListenableImageView) {
        try {
            networkListenableImageView.setVisibility(0);
            View view = (View) networkListenableImageView.getParent();
            if (view != null) {
                ((RecordViewHolder) view.getTag()).dividerView.setVisibility(8);
            }
        } catch (Throwable th) {
            Logger logger = this.adapter.fragment.getLogger();
            Level level = Level.SEVERE;
            logger.log(level, "Cannot handle: ", th);
        }
    }
}
