/*
 * Adapts a caller-supplied LruCache to the BitmapCache interface. Size limits and eviction come
 * from how that cache was built, and a miss returns null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class LruBitmapCache implements BitmapCache {
	private final LruCache<String, Bitmap> cache;

	public LruBitmapCache(LruCache<String, Bitmap> cache) {
		this.cache = cache;
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		this.cache.put(key, bitmap);
	}

	@Override
	public Bitmap getBitmap(String key) {
		return this.cache.get(key);
	}
}
