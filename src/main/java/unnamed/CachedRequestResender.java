/*
 * Resends AppsFlyer requests kept in RequestCache for a weakly held context, run as a Runnable.
 * The run stops at once when AppsFlyerLib.c() returns true. Otherwise each cached request is sent
 * again with its age appended; a failure on one request is logged and the loop moves on.
 * Afterwards the object returned by AppsFlyerLib.d() is shut down and null is passed to
 * AppsFlyerLib.a.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledExecutorService;

public class CachedRequestResender implements Runnable {

    /**
     * Weak so this runnable does not keep the context alive, which means get() may return null
     * once the context is collected.
     */
    private WeakReference<Context> contextRef = null;

    public CachedRequestResender(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void run() {
        if(!AppsFlyerLib.c()){
            AppsFlyerLib.a(System.currentTimeMillis());
        }else {
            return;
        }

        if(contextRef != null) {
            // Paired with the a(false) in finally, so that call runs whether or not the resend
            // loop throws.
            AppsFlyerLib.a(true);

            try {
                String key = AppsFlyerLib.a("AppsFlyerKey");
                synchronized (contextRef){
                    for(CachedRequest request: RequestCache.getInstance().getCachedRequests(contextRef.get())) {
                        if(AppsFlyerLib.e(contextRef.get())) {
                            Log.i("AppsFlyer_3.0", "resending request: " + request.getUrl());
                        }
                        try {
                            long current = System.currentTimeMillis();
                            // The cache key is parsed as a base-10 millisecond time. For example,
                            // key 1000000 at current time 1031500 gives timeincache=31, since
                            // integer division drops the part-second.
                            long requestTime = Long.parseLong(request.getCacheKey(), 10);
                            String url = request.getUrl() + "&isCachedRequest=true&timeincache=" + Long.toString((current - requestTime) / 1000);

                            AppsFlyerLib.a(url, request.getPostData(), key, contextRef, request.getCacheKey(), "AppsFlyer_3.0", false);

                        } catch (Exception e) {
                            Log.i("AppsFlyer_3.0", "Failed to resend cached request");
                        }
                    }
                }
            }catch(Exception e1){
                Log.e("AppsFlyer_3.0", "failed to check cache.");
            }
            finally {
                AppsFlyerLib.a(false);
            }
            AppsFlyerLib.d().shutdown();
            AppsFlyerLib.a((ScheduledExecutorService)null);
        }

    }
}
