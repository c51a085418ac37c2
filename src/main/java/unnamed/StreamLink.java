/*
 * Reads a stream's link and id strings from its JSON object.
 */
package unnamed;

import org.json.JSONObject;

public class StreamLink extends JsonModel {
	public StreamLink(final JSONObject obj) {
		super(obj);
	}

	public String getLink() {
		return getString2("link");
	}

	public String getId() {
		return getString2("id");
	}
}
