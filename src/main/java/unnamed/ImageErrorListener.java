/*
 * Handles a failed image load on an online-resource row by hiding the image view (8 is View.GONE)
 * and showing the row's dividerView (0 is View.VISIBLE) in its place, so the row can still be
 * clicked. It expects the image's parent to carry the RecordViewHolder tag that
 * TvButtonAdapter.getView sets. Any failure, including a tag of another type, is logged as severe.
 */
package unnamed;

import android.view.View;

import com.android.volley.VolleyError;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.logging.Level;
import java.util.logging.Logger;

class ImageErrorListener implements ImageErrorCallback {
    final TvButtonAdapter adapter;

    ImageErrorListener(TvButtonAdapter tvButtonAdapter) {
        this.adapter = tvButtonAdapter;
    }

    @Override
    public void onError(NetworkListenableImageView imageView, VolleyError volleyError) {
        try {
            imageView.setVisibility(8);
            View view = (View) imageView.getParent();
            if (view != null) {
                ((RecordViewHolder) view.getTag()).dividerView.setVisibility(0);
            }
        } catch (Throwable th) {
            Logger logger = this.adapter.fragment.getLogger();
            Level level = Level.SEVERE;
            logger.log(level, "Cannot handle: ", th);
        }
    }
}
