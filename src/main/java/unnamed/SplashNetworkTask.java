/*
 * Runs network checks on a background thread while the splash activity is shown, then on the main
 * thread starts a LiveGameCountTask with the activity's service. Below API 14 it first polls Wi-Fi
 * every 50 ms while the connection is still forming, then, once connected, retries an HTTP request
 * until one gets through; on API 14 and above it returns at once. Both phases stop early when the
 * activity is destroyed and give up after their attempt limit, and their errors are swallowed so
 * the live-count step still follows.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.nobar.SplashActivity;

import java.util.logging.Level;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class SplashNetworkTask extends AsyncTask<Void, Void, Void> {
	final SplashActivity activity;

	public SplashNetworkTask(SplashActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return checkNetwork(params);
	}

	@Override
	protected void onPostExecute(Void v) {
		loadLiveCount(v);
	}

	protected Void checkNetwork(Void... params) {
		NetworkInfo netInfo = null;
		try {
			if (Build.VERSION.SDK_INT >= 14) {
				// on ics, don't do any of this logic
				return null;
			}
			ConnectivityManager connMgr = (ConnectivityManager) activity
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			netInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Polling starts only while Wi-Fi is connecting but not yet connected; 60000 / 50
			// allows up to 1200 checks, about a minute.
			if (netInfo != null && !netInfo.isConnected()
					&& netInfo.isConnectedOrConnecting()) {
				activity.getLogger().info("Splash: waiting for wifi connected...");
				long netTimeoutMillis = 60 * 1000;
				long netPollMillis = 50;
				long attempts = netTimeoutMillis / netPollMillis;
				int i = 0;
				for (; i < attempts && netInfo != null
						&& netInfo.isConnectedOrConnecting()
						&& !netInfo.isConnected(); i++) {
					Thread.sleep(netPollMillis);
					if (activity.isDestroyed()) {
						return null;
					}
					netInfo = connMgr
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				}
				if (i >= attempts) {
					activity.getLogger().info("timed out waiting for network");
				} else {
					activity.getLogger()
							.info("got network after "
									+ (i * netPollMillis) + " ms");
				}
			}
		} catch (Throwable ignored) {
		}
		try {
			// Runs only when the last Wi-Fi info reads connected, so it is skipped on API 14 and
			// above, where netInfo stays null.
			if (netInfo != null && netInfo.isConnected()) {
				activity.getLogger().info("Splash: waiting for conn to google server...");
				long netTimeoutMillis = 60 * 1000;
				long netPollMillis = 50;
				// 60000 / 50 / 5 allows up to 240 attempts, each failure followed by a 50 ms
				// pause; any completed response, whatever its status, counts as success.
				long attempts = netTimeoutMillis / netPollMillis / 5;
				int i = 0;
				boolean google = false;
				for (; i < attempts && !google; i++) {
					HttpUriRequest req = new HttpGet("http://m.google.com");
					DefaultHttpClient httpClient = null;
					try {
						httpClient = new DefaultHttpClient();
						httpClient.execute(req);
						google = true;
					} catch (Throwable t) {
					} finally {
						if (httpClient != null) {
							// Each attempt uses its own client and shuts down its connection
							// manager afterwards.
							httpClient.getConnectionManager().shutdown();
						}
					}
					if (!google) {
						try {
							activity.getLogger().info("sleeping before next conn attempt to Google...");
							Thread.sleep(netPollMillis);
							if (activity.isDestroyed()) {
								return null;
							}
						} catch (InterruptedException es) {
						}
					}
				}
				if (i >= attempts) {
					activity.getLogger().info("timed out waiting for conn to server");
				} else {
					activity.getLogger().info("got conn to google server after "
							+ (i * netPollMillis) + " ms");
				}
			}
		} catch (Throwable t) {
		}
		return null;
	}

	protected void loadLiveCount(Void v) {
		try {
			IService service = activity.getService();
			if (service != null && !activity.isDestroyed()) {
				activity.getLogger().info("Splash: getting live game count in async request...");
				// The activity serves both as fetch listener and as the activity argument; nothing
				// starts once it is destroyed or has no service.
				new LiveGameCountTask(this, activity, service, activity)
						.execute();
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
}
