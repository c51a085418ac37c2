/*
 * Fetches conversion (attribution) data for the app with an HTTP GET and hands it to callbacks
 * that subclasses implement. run builds the request URL from getBaseUrl, the package name and
 * values from AppsFlyerLib. On a 200 response it reads the body and passes it and related values
 * to AppsFlyerLib, then calls onConversionData; non-200 codes and thrown failures go to onError. A
 * static counter shared by all instances tracks runs in flight, so conversion data is reported
 * only by a lone request. The executor is shut down once a run gets past its early checks.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AttributionIDNotReady;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AttributionFetcher implements Runnable {

	/**
	 * Weak, so a pending run does not keep the context alive; run returns early if the context has
	 * been collected.
	 */
	protected WeakReference<Context> contextRef = null;
	private ScheduledExecutorService executor;
	private String devKey;
	/**
	 * Shared by all instances. It is incremented on entry to the request block and decremented in
	 * finally, so it counts requests currently in flight.
	 */
	private static AtomicInteger activeRequests = new AtomicInteger(0);

	public AttributionFetcher(Context context, String devKey, ScheduledExecutorService executor) {
		contextRef = new WeakReference<Context>(context);
		this.devKey = devKey;
		this.executor = executor;
	}

	@Override
	public void run() {

		// Without a key no request is made; this return comes before the counter is touched and
		// before the executor shutdown.
		if (devKey == null || devKey.length() == 0) return;

		Context context = null;
		// Incremented before the try, so the decrement in finally always pairs with it.
		activeRequests.incrementAndGet();
		HttpURLConnection connection = null;
		try {
			context = contextRef.get();
			if (context == null)
				return;
			long startFetchingTime = System.currentTimeMillis();

			final String appsFlyerUID = AppsFlyerLib.f(context);
			String gid = AppsFlyerLib.b(context, appsFlyerUID);

			// The URL is base + package name + an optional "-" and gid + the query. E.g. package
			// p, gid g and key k give base + "p-g?devkey=k&device_id=" followed by the value of
			// AppsFlyerLib.d.
			StringBuilder buf = new StringBuilder();
			buf.append(getBaseUrl());
			buf.append(context.getPackageName());

			if (gid != null) {
				buf.append("-").append(gid);
			}
			buf.append("?devkey=").append(devKey);
			buf.append("&device_id=").append(AppsFlyerLib.d(context));

			if (AppsFlyerLib.e(context)) {
				DebugLog.debug("Calling server for attribution url: " + buf.toString());
			}
			final URL url = new URL(buf.toString());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(10000);
			connection.setRequestProperty("Connection", "close");
			connection.connect();
			if (connection.getResponseCode() == 200) {
				// Whole seconds from start to response, truncated: 2500 ms gives 2.
				long lastSentToServerTime = (System.currentTimeMillis() - startFetchingTime) / 1000L;
				AppsFlyerLib.a(context, "appsflyerGetConversionDataTiming", lastSentToServerTime);

				StringBuilder sb = new StringBuilder();

				InputStreamReader in = null;
				BufferedReader inReader = null;

				try {

					in = new InputStreamReader(connection.getInputStream());
					inReader = new BufferedReader(in);

					String line;
					// Each line gets a trailing newline, so a non-empty body always ends in '\n'
					// when it is passed on below.
					while ((line = inReader.readLine()) != null) {
						sb.append(line).append('\n');
					}
				} finally {
					// The BufferedReader is closed first; the separate close of the inner reader
					// covers the case where wrapping it failed.
					if (inReader != null) {
						inReader.close();
					}
					if (in != null) {
						in.close();
					}
				}

				if (AppsFlyerLib.e(context)) {
					DebugLog.debug("Attribution data: " + sb.toString());
				}
				if (sb.length() > 0 && context != null) {
					Map<String, String> pushParams = AppsFlyerLib.c(sb.toString());

					String isCache = pushParams.get("iscache");
					// Only an explicit "false" for iscache passes the current time under the
					// cache-expiration key; a missing or other value leaves that key alone.
					if (isCache != null && "false".equals(isCache)) {
						AppsFlyerLib.a(context, "appsflyerConversionDataCacheExpiration", System.currentTimeMillis());
					}
					// The raw body, not the parsed map, is passed under attributionId.
					AppsFlyerLib.a(context, "attributionId", sb.toString());
					if (AppsFlyerLib.e(context)) {
						Log.d("AppsFlyer_3.0","iscache="+isCache+" caching conversion data");
					}

					// Conversion data is delivered only when AppsFlyerLib.b() is non-null and no
					// other run is in flight; the count includes this run, so 1 means it is alone.
					if (AppsFlyerLib.b() != null && activeRequests.intValue() <= 1) {
						Map<String, String> conversionData = pushParams;
						try {
							// Prefers the map from AppsFlyerLib.b(context) over the freshly parsed
							// one.
							conversionData = AppsFlyerLib.b(context);
						} catch (AttributionIDNotReady notReady) {
							// falls back to the parsed response
						}
						onConversionData(conversionData);
					}
				}
			} else {

				// Non-200 codes reach onError with the code itself; thrown failures below pass 0
				// instead.
				if (AppsFlyerLib.b() != null) {
					onError("Error connection to server: " + connection.getResponseCode(), connection.getResponseCode());
				}
				if (AppsFlyerLib.e(context)) {
					DebugLog.debug("AttributionIdFetcher response code: " + connection.getResponseCode() + "  url: " + buf.toString());
				}
			}


		} catch (Throwable t) {
			if (AppsFlyerLib.b() != null) {
				onError(t.getMessage(), 0);
			}
			Log.e("AppsFlyer_3.0", t.getMessage(), t);
		} finally {
			// Paired with the increment above, even on the early return when the context is gone.
			activeRequests.decrementAndGet();
			if (connection != null) {
				connection.disconnect();
			}
		}
		// Reached after the try or the catch completes; the returns above skip it.
		executor.shutdown();
	}

	/**
	 * Prefix to which the package name is appended directly, so it must carry any trailing
	 * separator.
	 */
	public abstract String getBaseUrl();

	protected abstract void onError(String message, int errorCode);



	protected abstract void onConversionData(Map<String,String>  conversionData);


}
