/*
 * Replaces the platform Geocoder in Robolectric with a fixed table of two zip codes, turning a zip
 * into its city and a location into the nearest table entry; each lookup returns one Address or
 * none.
 */
package com.zalsavan.gtv.favorites;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The platform geocoder for the zip codes the TV provider jobs use: a zip code gives its city, a
 * location the zip code nearest to it.
 */
@Implements(Geocoder.class)
public class GeocoderShadow {
    /**
     * Each row holds zip, city, state, latitude and longitude, read by column index.
     */
    private static final Object[][] ZIPS = {
        {"10001", "New York", "NY", 40.75, -73.99},
        {"94105", "San Francisco", "CA", 37.79, -122.39},
    };

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Object[] nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] zip : ZIPS) {
            // Distance is plain Euclidean distance in degrees. A point at 41.88, -87.63 is about
            // 13.7 from the New York row and about 35 from the San Francisco row.
            double d = Math.hypot((Double) zip[3] - latitude, (Double) zip[4] - longitude);
            if (d < best) {
                best = d;
                nearest = zip;
            }
        }
        // At most one address is returned, whatever maxResults asks for.
        return list(nearest);
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        for (Object[] zip : ZIPS)
            if (zip[0].equals(name))
                return list(zip);
        // A zip that is not in the table, such as 00000, gives an empty list.
        return new ArrayList<>();
    }

    private static List<Address> list(Object[] zip) {
        List<Address> out = new ArrayList<>();
        if (zip != null) {
            Address a = new Address(Locale.US);
            a.setPostalCode((String) zip[0]);
            a.setLocality((String) zip[1]);
            a.setAdminArea((String) zip[2]);
            a.setCountryCode("US");
            a.setLatitude((Double) zip[3]);
            a.setLongitude((Double) zip[4]);
            out.add(a);
        }
        return out;
    }
}
