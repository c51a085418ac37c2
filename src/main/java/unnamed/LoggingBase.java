/*
 * Shared logging helpers: loggers named after a class plus a fixed suffix, with their level kept
 * equal to App.getLogLevel(), and a text dump of an Intent's extras for log messages.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import com.zalsavan.gtv.App;

import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingBase {
	
	
	/**
	 * Builds "key: value, " for each extra and keeps the trailing separator. A non-string extra
	 * reads back as null and shows as "null", so {a="x", n=5} gives "a: x, n: null, ". A null
	 * intent is logged and yields an empty string.
	 */
	public static String logAllStringExtras(Intent intent) {
		StringBuilder logBuilder = new StringBuilder();
		try {
			Set<String> keys2 = null;
			Bundle extras = intent.getExtras();
			if (extras != null) {
				keys2 = extras.keySet();
				for (String key2 : keys2) {
					logBuilder.append(key2);
					logBuilder.append(": ");
					String val2 = intent.getStringExtra(key2);
					logBuilder.append(val2);
					logBuilder.append(", ");
				}
			}
		} catch (Throwable t) {
			getStaticLogger(LoggingBase.class).log(Level.INFO,
					"problem: ", t);
		}
		return logBuilder.toString();
	}
	
	
	/**
	 * The logger is named by simple class name plus ":zalsavan". Its level is re-synced with
	 * App.getLogLevel() on every call, so level changes take effect.
	 */
	public Logger getLogger() {
		Logger logger = Logger.getLogger(getClass().getSimpleName()
                + ":zalsavan");
        if (logger.getLevel() != App.getLogLevel()) {
                logger.setLevel(App.getLogLevel());
        }
		return logger;
	}

	/**
	 * Static counterpart of getLogger for code without an instance; the level is re-synced on
	 * every call.
	 */
	public static Logger getStaticLogger(@SuppressWarnings("rawtypes") Class cls) {
		Logger logger = Logger.getLogger(cls.getSimpleName()
                + ":zalsavan");
        if (logger.getLevel() != App.getLogLevel()) {
                logger.setLevel(App.getLogLevel());
        }
		return logger;
	}	
	
}
