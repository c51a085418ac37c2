/*
 * Pairs a name with its creation time in epoch milliseconds.
 */
package unnamed;

import java.util.Date;

public class NamedTimestamp {
	private String name;
	private long timestamp;
	
	public NamedTimestamp(String name) {
		this.name = name;
		this.timestamp = new Date().getTime();
	}
}
