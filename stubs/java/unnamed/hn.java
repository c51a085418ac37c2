package unnamed;

// Stand-in for the obfuscated Play Services GoogleApiClient.Builder (hn).

import android.content.Context;

public class hn {
    private final Context context;
    private ho connectionCallbacks;
    private hp failedListener;

    public hn(Context context) {
        this.context = context;
    }

    /** addConnectionCallbacks */
    public hn a(ho callbacks) {
        connectionCallbacks = callbacks;
        return this;
    }

    /** addOnConnectionFailedListener */
    public hn a(hp listener) {
        failedListener = listener;
        return this;
    }

    /** addApi: the location API is the only one */
    public hn a(aki api) {
        return this;
    }

    /** build */
    public hm b() {
        return new hm(context, connectionCallbacks, failedListener);
    }
}
