/*
 * Wraps Volley's BasicNetwork so each GamesVolleyRequest first runs its games object's prefetch
 * and is only sent when that leaves status 0; other requests go straight to the base class. Any
 * failure before sending is turned into a VolleyError, so callers only ever see Volley's own error
 * types.
 */
package unnamed;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.zalsavan.gtv.App;

import java.util.logging.Level;

/**
 * Runs a games request's prefetch (network check, sign-in, user cookie) before sending it.
 * Out-of-memory becomes a Volley NetworkError, so the queue sees an ordinary failure.
 */
public class PrefetchingNetwork extends BasicNetwork {
	public PrefetchingNetwork(App app, HttpStack httpStack) {
		super(httpStack);
		this.app = app;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request)
			throws VolleyError {
		try {
			if (request instanceof GamesVolleyRequest) {
				GamesVolleyRequest r = (GamesVolleyRequest) request;

				r.getGames().prefetch();
				boolean goodForNow = r.getGames().getStatus() == 0;
				// A nonzero status fails the request as a NoConnectionError without sending
				// anything.
				if (!goodForNow) {
					app.getLogger().info("prefetch failed");
					throw new NoConnectionError();
				}
			}
		} catch (OutOfMemoryError e) {
			app.handleOutOfMemory();
			throw new NetworkError();
		} catch (Throwable e) {
			// VolleyErrors, including the NoConnectionError thrown above, pass through unchanged;
			// anything else is logged and wrapped as the cause of a NoConnectionError.
			if (e instanceof VolleyError) {
				throw (VolleyError) e;
			} else {
				app.getLogger().log(Level.SEVERE, "problem: ", e);

				throw new NoConnectionError(e);
			}
		}
		try {
			return super.performRequest(request);
		} catch (OutOfMemoryError e) {
			app.handleOutOfMemory();
			throw new NetworkError();
		}
	}

	final App app;
}
