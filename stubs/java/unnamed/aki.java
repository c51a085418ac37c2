package unnamed;

// Stand-in for the obfuscated Play Services LocationServices (aki): a is the location API,
// b the fused location provider, whose a(client) is getLastLocation.

import android.location.Location;

public final class aki {

    public static final aki a = new aki();

    public static final FusedLocation b = new FusedLocation();

    private aki() {
    }

    public static final class FusedLocation {
        /** getLastLocation */
        public Location a(hm client) {
            return client.getLastLocation();
        }
    }
}
