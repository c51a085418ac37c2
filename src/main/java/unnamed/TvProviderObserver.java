/*
 * Watches the TV devices content provider and, when it changes, reads its rows on a new thread to
 * align the app's current location with the default device's lineup. For the default row with a
 * usable lineup id, readProviders turns the id into a provider prefix. When a zip code is known
 * and the current location name does not already start with that prefix, it loads the provider
 * list through ProviderSetTask. selectProvider then picks one Venue from that list by prefix and
 * suffix rules, and saveLocation makes a matching or new TvSubscription current in the app's
 * Locations.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.data.Locations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TvProviderObserver extends ContentObserver {

    final App app;

    /**
     * Set once by the static block below from ChannelList.usesLegacyProvider; both the content
     * authority and the name of the default-flag column depend on which provider is present.
     */
    public static String providerPackage;

    public static String defaultColumn;
    static {

        if (ChannelList.usesLegacyProvider()) {
            providerPackage = "com.google.android.tv.provider";
            defaultColumn = "default";
        } else {
            providerPackage = "com.google.tv.mediadevicesapp.MediaDevicesProvider";
            defaultColumn = "is_default";
        }
    }


    /**
     * Built from providerPackage during class initialization. Static initializers run in text
     * order, so the static block must stay above this line, or the URI would be built before
     * providerPackage is set.
     */
    public static final Uri devicesUri = Uri.parse("content://" + providerPackage).buildUpon().appendPath("devices").build();


    private ContentResolver resolver;
    Handler handler;

    /**
     * The Handler goes to ContentObserver for dispatching onChange; the resolver is used for
     * queries, and app for the permission check, zip code and locations.
     */
    public TvProviderObserver(Handler pHandler, ContentResolver pResolver, App pApp) {
        super(pHandler);
        this.handler = pHandler;
        this.resolver = pResolver;
        app = pApp;
    }

    @Override
    public void onChange(boolean selfChange) {
        try {
            super.onChange(selfChange);
            logger().info("mediaProvider changed");

            // Each notification starts its own thread, so reads triggered by rapid changes can run
            // at the same time.
            new Thread(new ProviderReadRunnable(this)).start();

        } catch (Throwable t) {
            logger().log(Level.SEVERE, "problem: ", t);
        }


    }


    public void readProviders() {

        Cursor cursor = null;
        try {
            // Without the media device read permission, the provider is not queried at all.
            if (app.checkCallingOrSelfPermission("com.google.android.tv.permission.READ_MEDIA_DEVICES_DATA") != PackageManager.PERMISSION_GRANTED) {
                logger().info("skipping provider reading because no permission");
                return;

            }

            // Only logs; the read still proceeds on the main thread.
            if (isOnMainThread()) {
                logger().severe("readProvider called on GUI thread");
            }

            cursor = resolver.query(devicesUri, null, null, null, null);

            if (cursor != null) {
                // Rows are walked from first to past-last; an empty cursor is after-last at once,
                // so the loop body never runs.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    int isDefault = cursor.getInt(cursor.getColumnIndex(defaultColumn));
                    String deviceId = cursor.getString(cursor.getColumnIndex("device_id"));
                    String lineupId = cursor.getString(cursor.getColumnIndex("lineup_id"));

                    logger().info("provider id: " + deviceId + " , default: " + isDefault + " , lineup: " + lineupId);

                    // Only a default row (flag 1) with a lineup id longer than four characters is
                    // considered; several default rows would each trigger a request.
                    if (isDefault == 1 && lineupId != null && lineupId.length() > 4) {

                        // returns null if cannot translate
                        String providerId = translateProviderId(lineupId);

                        if (providerId != null) {

                            String zip = app.getZipcode();
                            if (zip != null) {
                                String lid = app.getMyLocationName();
                                // Skips the request when the current location name already begins
                                // with the translated id; e.g. id ABCD and name ABCDX-area needs
                                // no change.
                                if (lid == null || !lid.startsWith(providerId)) {
                                    requestProvider(providerId, zip);
                                }
                            } else {
                                logger().info("cannot validate provider because no zipcode");
                            }

                        }

                    }

                    cursor.moveToNext();
                }

            }

        } catch (Throwable t) {

            // A failure is logged unless it is an IllegalArgumentException on a device whose model
            // name contains the checked string.
            if (!Build.MODEL.contains("Revue") || !(t instanceof IllegalArgumentException))
                logger().log(Level.SEVERE, "problem reading gtv devices provider: ", t);
        } finally {

            if (cursor != null) {
                // Close has its own try, so a failure here is logged without masking the earlier
                // outcome.
                try {
                    cursor.close();
                } catch (Throwable t) {
                    logger().log(Level.SEVERE, "problem: ", t);
                }
            }
        }
    }


    private void requestProvider(String providerId, String zip) {


        // Load and selection run synchronously on the thread that is running readProviders.
        ProviderSetTask task = new ProviderSetTask(this);
        ListState set = task.fetchProviders(zip, providerId);
        task.postProviders(set);


    }


    private void saveLocation(Venue info) {

        Locations locations = app.getLocations();
        boolean b = false;
        String zip = app.getZipcode();

        // Reuses the first existing location whose provider id matches the venue id and whose zip
        // equals the app's; TextUtils.equals counts two nulls as equal.
        for (Integer id : locations.keySet()) {

            TvSubscription loc = locations.get(id);
            if (TextUtils.equals(loc.getProviderId(), info.getId()) && TextUtils.equals(loc.getZipcode(), zip)) {
                locations.setCurrentLocation(loc);
                b = true;
                break;
            }

        }

        if (!b) {
            // Label fallback used when the venue location is null or empty, or its lookup throws.
            String applied = "from Google settings";

            try {
                applied = info.getLocation();
                if (applied == null || applied.length() <=0) applied = "from Google settings";
            } catch (Throwable t) {
                logger().log(Level.SEVERE, "problem: ", t);
            }

            // The new location takes the label, the current zip and the venue's id, name and type,
            // and then becomes current.
            TvSubscription loc = locations.createLocation(
                    applied,
                    zip,
                    info.getId(),
                    info.getName(),
                    info.getCtvType()
            );
            locations.setCurrentLocation(loc);

        }


    }

    /**
     * Drops a leading TMS: prefix and every dot, rejecting input under 5 characters or a result
     * under 4. E.g. TMS:AB.CD gives ABCD, while TMS:A.B leaves AB and so gives null.
     */
    private String translateProviderId(String providerId) {
        String ret = null;


        if (providerId == null) {
            ret = null;

        } else
            if (providerId.length() < 5) {
                logger().severe("cannot translate provider: " + providerId);
                ret = null;
            } else {

                if (providerId.startsWith("TMS:")) {
                    providerId = providerId.substring(4);
                }


                if (providerId.contains(".")) {

                    providerId = providerId.replace(".", "");


                }

                if (providerId.length() < 4) {

                    // still not 4 chars?
                    logger().severe("cannot translate provider: " + providerId);
                    ret = null;

                } else {
                    ret = providerId;
                }

            }

        return ret;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    /**
     * Looked up by class name on each call, with its level reset to App.getLogLevel whenever they
     * differ, so a level change takes effect on the next log.
     */
    public Logger logger() {
        Logger logger = Logger.getLogger(this.getClass().getSimpleName() + ":zalsavan");

        if (logger.getLevel() != App.getLogLevel()) {
            logger.setLevel(App.getLogLevel());
        }

        return logger;
    }


    /**
     * Keeps venues whose id starts with param, and saves the venue when there is exactly one. With
     * several, a DISH or DITV prefix first tries param+"0" exactly, then the suffix table is used;
     * if nothing matches, nothing is saved.
     */
    void selectProvider(ListState set, String param) {
        List<Venue> filtered = new ArrayList<Venue>();
        Venue selected = null;

        for (Venue info : set.getItems()) {

            if (info.getId().startsWith(param)) {
                filtered.add(info);
            }

        }

        if (filtered.size() == 0) {

            logger().info("no matches found for " + param + " inside of set: " + Arrays.toString(set.getItems().toArray()));

        } else

            if (filtered.size() == 1) {
                logger().info("setting provider to: " + filtered.get(0).getId());
                saveLocation(filtered.get(0));

            } else {


                if (param.startsWith("DISH") || param.startsWith("DITV")) {
                    String finalParam = param + "0";
                    Iterator<Venue> iter = filtered.iterator();

                    while (iter.hasNext()) {
                        Venue info = iter.next();

                        if (info.getId().equals(finalParam)) {
                            logger().info("setting provider to: " + info.getId());
                            saveLocation(info);
                            return;
                        }


                    }

                }




                // Venues are the outer loop and suffixes the inner, so the first venue matching
                // any suffix wins, not the earliest suffix: with param ABCD and venues ABCDL then
                // ABCDX, ABCDL is chosen.
                for (Venue info : filtered) {


                    StringBuilder sb = new StringBuilder(param);

                    for (String s : suffixes) {

                        // Trims back to param before each suffix, so only one suffix is appended
                        // at a time.
                        sb.setLength(param.length());
                        sb.append(s);

                        if (info.getId().equals(sb.toString())) {
                            selected = info;
                            logger().info("setting provider to: " + selected.getId());
                            saveLocation(selected);
                            return;
                        }

                    }



                }





            }


    }

    /**
     * Suffixes tried after param, in this order, for each candidate venue.
     */
    public static final String[] suffixes = new String[] {
            "X",

            "0",
            "L",
            "D",
            "R",
            "F"
    };

    /**
     * True when the calling thread's looper is the main looper; a thread without a looper gives
     * false.
     */
    protected boolean isOnMainThread() {
        return Looper.getMainLooper().equals(Looper.myLooper());
    }
}
