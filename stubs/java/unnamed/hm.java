package unnamed;

// Stand-in for the obfuscated Play Services GoogleApiClient (hm) with the fused location provider,
// over Android's LocationManager: connecting reports on the main thread, and the last location is
// the newest last known location of the enabled providers.

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class hm {
    private final Context context;
    private final ho connectionCallbacks;
    private final hp failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (context.getSystemService(Context.LOCATION_SERVICE) != null) {
                connectionCallbacks.a(null);
            } else {
                failedListener.a(new gw());
            }
        }
    };

    hm(Context context, ho connectionCallbacks, hp failedListener) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
        this.failedListener = failedListener;
    }

    /** connect */
    public void a() {
        handler.post(connectRunnable);
    }

    /** disconnect: a connection not yet reported is dropped */
    public void b() {
        handler.removeCallbacks(connectRunnable);
    }

    Location getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}
