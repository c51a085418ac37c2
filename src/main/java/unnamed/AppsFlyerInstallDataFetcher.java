/*
 * Fetches install conversion data from a fixed AppsFlyer endpoint by overriding the
 * AttributionFetcher hooks. Both outcomes forward their payload to AppsFlyerLib.b().a and pass the
 * key "appsflyerConversionDataRequestRetries" to AppsFlyerLib.a. Conversion data passes 0 with
 * that key. A 4xx error passes the count stored under that key in the "appsflyer-data"
 * preferences, plus one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Fetches AppsFlyer install conversion data.
 */
public class AppsFlyerInstallDataFetcher extends AttributionFetcher {

    public AppsFlyerInstallDataFetcher(
            Context context,
            String appId,
            ScheduledExecutorService executorService) {
        super(context,
                appId,
                executorService);
    }

    @Override
    public String getBaseUrl() {
        return "https://api.appsflyer.com/install_data/v3/";
    }

    @Override
    protected void onConversionData(Map<String, String> conversionDataMap) {
        AppsFlyerLib.b().a(conversionDataMap);

        String conversionDataRequestCountKey = "appsflyerConversionDataRequestRetries";
        contextRef.get().getSharedPreferences(
                "appsflyer-data",
                Context.MODE_PRIVATE);
        // Passes 0 with the same key whose stored value onError reads and increments.
        AppsFlyerLib.a(
                contextRef.get(),
                conversionDataRequestCountKey,
                0);
    }

    @Override
    protected void onError(String msg, int responseCode) {
        AppsFlyerLib.b().a(msg);

        // Only codes 400 to 499 reach the counter, so 5xx, 3xx and other codes leave it alone. For
        // example, 404 with a stored 2 passes 3, while 503 passes nothing.
        if (responseCode >= 400 && responseCode < 500) {
            SharedPreferences preferences =
                    contextRef.get().getSharedPreferences(
                            "appsflyer-data",
                            Context.MODE_PRIVATE);
            String conversionDataRequestCountKey = "appsflyerConversionDataRequestRetries";
            // A missing key defaults to 0, so the first 4xx error passes 1.
            int retries = preferences.getInt(
                    conversionDataRequestCountKey,
                    0) + 1;

            AppsFlyerLib.a(
                    contextRef.get(),
                    conversionDataRequestCountKey,
                    retries);
        }
    }
}
