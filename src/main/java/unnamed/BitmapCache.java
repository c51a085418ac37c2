/*
 * Declares bitmap lookup and storage keyed by a string.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapCache
{
    Bitmap getBitmap(String key);

    void putBitmap(String key, Bitmap bitmap);
}
