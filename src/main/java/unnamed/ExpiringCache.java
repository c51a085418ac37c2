/*
 * Maps URLs to values that expire a fixed number of milliseconds after they are stored. Keys
 * ignore the query string. Every get, put and remove first evicts expired entries. getExpired can
 * still return a stale entry that no eviction has removed yet.
 */
package unnamed;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class ExpiringCache<E> extends LoggingBase {

	/**
	 * This default is always overwritten, because the only constructor sets the value.
	 */
	private long expiryMillis = 60000l;
	/**
	 * A synchronized raw map whose keys are URLs without their query string.
	 */
	private Map cache = Collections.synchronizedMap( new HashMap() );

	public ExpiringCache(long expiryMillis) {
		this.expiryMillis = expiryMillis;
	}

	public E get(String url) {
		evictExpired();
		if (url == null) return null;
		String strippedUrl = stripQuery(url);
		CacheEntry<E> entry = (CacheEntry<E>) cache.get(strippedUrl);
		return (entry != null) ? (E) entry.value : null;
	}

	/**
	 * Keeps only the part before the first "?"; "feed?page=2" becomes "feed".
	 */
	private String stripQuery(String url) {
		String[] parts = url.split("\\?");
		return (parts.length>1) ? parts[0] : url;
	}

	private void evictExpired() {
		try {
			Date minDate = new Date( System.currentTimeMillis() - expiryMillis );
			// Iterates over a copy of the keys, so removing entries does not disturb the
			// iteration.
			Set<String> keys = new HashSet<String>(cache.keySet());
			for (String key : keys) {
				CacheEntry e = (CacheEntry)cache.get(key);
				if ((e!=null) && e.timestamp.before(minDate)) {
					cache.remove(key);
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}


	public void put(String url, E value) {
		evictExpired();
		String strippedUrl = stripQuery(url);
		cache.put(strippedUrl, new CacheEntry<E>( this, new Date(), (E)value ));
	}

	public void remove(String url) {
		evictExpired();
		String strippedUrl = stripQuery(url);
		cache.remove(strippedUrl);
	}

	/**
	 * Returns a value only when its entry is older than the expiry. It never evicts, so it sees
	 * entries the other methods would remove.
	 */
	public E getExpired(String url) {
		try {
			Date minDate = new Date( System.currentTimeMillis() - expiryMillis );
			String strippedUrl = stripQuery(url);
			CacheEntry cached = (CacheEntry) cache.get(strippedUrl);
			if ( cached != null ) {
				Date ts = cached.timestamp;
				if (ts.before(minDate)) {
					return (E) cached.value;
				}
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return null;
	}

	public void clear() {
		cache.clear();
	}

}
