/*
 * Volley disk cache whose get turns an OutOfMemoryError into a cache miss, telling the app and
 * returning null so Volley treats the key as uncached.
 */
package unnamed;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.zalsavan.gtv.App;

import java.io.File;

public class SafeDiskCache extends DiskBasedCache {
	public SafeDiskCache(App app, File rootDirectory) {
		super(rootDirectory);

		this.app = app;
	}

	@Override
	public synchronized Cache.Entry get(String key) {
		try {
			return super.get(key);
		} catch (OutOfMemoryError e) {
			app.handleOutOfMemory();
			return null;
		}
	}

	final App app;
}
