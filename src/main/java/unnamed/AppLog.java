package unnamed;

import java.util.logging.Level;

/**
 * Static log lines for code that has no logger of its own.
 */
public class AppLog {
    public static void log(String message) {
        LoggingBase.getStaticLogger(AppLog.class).log(Level.INFO, message);
    }
}
