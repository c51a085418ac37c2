/*
 * Sends a "shorten_url" task with the long URL as a URL parameter and exposes the result through
 * getShortUrl, which starts out equal to the input. A null or empty input is logged and sets the
 * status to -1.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Level;

import org.json.JSONObject;

public class ShortenUrlRequest extends ServerTask {

    private String longUrl;
    private String shortUrl;

    public ShortenUrlRequest(App app, String url) {
        super("shorten_url", app, false);
        longUrl = url;
        shortUrl = url;
        try {
            if (longUrl == null || longUrl.length() == 0) {
                throw new IllegalArgumentException("bad values");
            }
            appendUrlParam("url", longUrl);
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            setStatus(-1);
        }
    }

    @Override
    protected int parseResponse(JSONObject jsonObject) {
        return parseShortUrl(jsonObject);
    }

    @Override
    protected void onResult(int status, JSONObject jsonObject) {
        shortUrl = longUrl;
    }

    /**
     * Starts from the current status and returns -1 when the "short_url" key is missing or its
     * value is empty. On success it returns the status unchanged.
     */
    private int parseShortUrl(JSONObject jsonObject) {
        int status = getStatus();
        try {
            if (!jsonObject.has("short_url")) {
                getLogger().severe("cannot find 'short_url' key in shorten_url response");
                status = -1;
                return status;
            }

            // shortUrl is assigned before the empty check, so an empty reply leaves shortUrl empty
            // rather than equal to the long URL.
            shortUrl = jsonObject.getString("short_url");
            if (shortUrl == null || shortUrl.length() == 0) {
                getLogger().severe("url_shorten returned empty for input: " + longUrl);
                status = -1;
                return status;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Problem getting shortened url from server: ", t);
            shortUrl = longUrl;
            status = -1;
        }

        return status;
    }

    public String getShortUrl() {
        return shortUrl;
    }
}
