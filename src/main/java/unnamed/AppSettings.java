/*
 * Keeps settings in a process-wide map that is reached through one instance created when the class
 * loads. It also holds a few flags and a referrer override. Booleans are stored as their string
 * text, so getBoolean and getInt both read through getString and parse the result, and a key that
 * was never stored yields the caller's default. getReferrer prefers the in-memory override over
 * the value saved in shared preferences.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds settings values in memory; a single instance per process
 *
 */
public class AppSettings {
    /**
     * Created when the class loads, so getInstance never returns null and needs no lock.
     */
    private static AppSettings instance = new AppSettings();
    static boolean started = false;
    static boolean initialized = false;
    private boolean stopped;

    /**
     * Holds values of mixed types; putString and putBoolean both store String objects, which
     * getString casts back.
     */
    private Map<String, Object> values = new HashMap<String, Object>();
    private String referrerOverride;
    private boolean ready;
    private boolean launched;

    private AppSettings() {

    }

    public static AppSettings getInstance() {
        return instance;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String[] getStringArray(String key) {
            return (String[])values.get( key);
    }

    public String getString(String key) {
        return (String)values.get( key );
    }

    public void putBoolean(String key, boolean value) {
        // Stored as "true" or "false" so that getBoolean can parse it back through getString.
        values.put( key, Boolean.toString(value) );
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        String val = getString(key);

        // Boolean.valueOf returns false for any text other than "true" (ignoring case), so a
        // stored "yes" reads as false, not as the default.
        return val != null ? Boolean.valueOf( val ).booleanValue() : defaultVal;
    }

    public int getInt(String key, int defaultVal) {
        String val = getString(key);

        // Integer.valueOf throws NumberFormatException when the stored text is not a decimal
        // integer; for example, "12" gives 12.
        return val != null ? Integer.valueOf( val ).intValue() : defaultVal;
    }

    public void markStopped() {
        stopped = true;
    }

    public boolean isLaunched() {
        return launched;
    }

    public void markLaunched() {
        launched = true;
    }

    public void setReferrerOverride(String referrer) {
        referrerOverride = referrer;
    }

    public String getReferrer(Context context) {
        // An override set through setReferrerOverride wins, even when it is an empty string. Only
        // when the override is null is the private "appsflyer-data" preferences file read, which
        // returns null if it has no "referrer" key.
        return this.referrerOverride != null ? referrerOverride :
                context.getSharedPreferences( "appsflyer-data", Context.MODE_PRIVATE ).getString( "referrer", null );
    }

    public boolean isReady() {
        return this.ready;
    }
}
