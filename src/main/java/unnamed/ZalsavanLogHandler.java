/*
 * Logging handler that collects the app's own records in App's log-record cache, keyed by the
 * record with an empty value. A record is considered when capturing is on or its level is SEVERE
 * or above. While capturing, mailLogs runs once the cache holds more than ten entries; flush and
 * close do nothing.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class ZalsavanLogHandler extends Handler {
	private ZalsavanLogHandler(App app) {
		this.app = app;
	}

	public ZalsavanLogHandler(App app, PrefetchingNetwork marker) {
		this(app);
	}

	@Override
	public void publish(LogRecord record) {
		if (isCapturing() || record.getLevel().intValue() >= Level.SEVERE.intValue()) {
			// Keeps a record if its logger name ends in "zalsavan" or its message mentions com.zalsavan.
			if (record.getLoggerName() != null && record.getLoggerName().endsWith("zalsavan")
					|| record.getMessage() != null
					&& record.getMessage().contains("com.zalsavan")) {
				App.getLogRecordCache(app).put(record, "");
			}
		}

		if (isCapturing() && App.getLogRecordCache(app).size() > 10) {
			this.app.mailLogs();
		}
	}

	private boolean isCapturing() {
		return false;
	}

	@Override
	public void flush() {

	}

	@Override
	public void close() {

	}

	final App app;
}
