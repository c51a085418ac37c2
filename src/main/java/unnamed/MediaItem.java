/*
 * Reads a media entry's url and thumbnail strings from JSON, empty when absent.
 */
package unnamed;

import org.json.JSONObject;

public class MediaItem extends JsonModel
{
	public MediaItem(JSONObject json)
	{
		super(json);
	}

	public String getUrl() {
		return getString2("url");
	}

	public String getThumbnail()
	{
		return getString2("thumbnail");
	}
}
