/*
 * Holds one cached value together with the time it was stored and the cache that owns it.
 */
package unnamed;

import java.util.Date;

class CacheEntry<E> {
	Date timestamp;
	Object value;
	final ExpiringCache owner;

	public CacheEntry(ExpiringCache owner,Date timestamp, E value) {
		super();
		this.owner = owner;
		this.timestamp = timestamp;
		this.value = value;
	}
	
}
