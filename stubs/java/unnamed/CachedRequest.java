package unnamed;

// Stand-in for the AppsFlyer SDK's cached request (a tracking request kept for resending).
public class CachedRequest {
    private final String url;
    private final String postData;
    private final String cacheKey;

    public CachedRequest(String url, String postData, String cacheKey) {
        this.url = url;
        this.postData = postData;
        this.cacheKey = cacheKey;
    }

    public String getUrl() {
        return url;
    }

    public String getPostData() {
        return postData;
    }

    /** the time it was cached, in milliseconds, as text */
    public String getCacheKey() {
        return cacheKey;
    }
}
