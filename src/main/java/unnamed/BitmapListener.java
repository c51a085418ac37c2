/*
 * Receives a non-null downloaded bitmap from BitmapLoadTask.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapListener {
    public void onBitmapReady(Bitmap bitmap);
}
