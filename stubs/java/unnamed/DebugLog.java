package unnamed;

// Stand-in for the AppsFlyer SDK's debug logger.

import android.util.Log;

public class DebugLog {
    public static void debug(String message) {
        Log.d("AppsFlyer_3.0", message);
    }
}
