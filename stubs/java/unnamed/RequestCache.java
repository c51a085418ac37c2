package unnamed;

// Stand-in for the AppsFlyer SDK's request cache. The stand-in SDK sends nothing, so nothing is
// ever waiting to be resent.

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class RequestCache {
    private static final RequestCache instance = new RequestCache();

    public static RequestCache getInstance() {
        return instance;
    }

    public List<CachedRequest> getCachedRequests(Context context) {
        return Collections.emptyList();
    }
}
