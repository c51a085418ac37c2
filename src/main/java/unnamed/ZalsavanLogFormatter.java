/*
 * Formats a log record as just its message and a line separator, without the header
 * SimpleFormatter adds. With a throwable attached it adds a blank line, a fixed prefix and the
 * stack trace; a failure while printing the trace is swallowed, so the message still comes out.
 */
package unnamed;

import com.zalsavan.gtv.App;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class ZalsavanLogFormatter extends SimpleFormatter {
	private ZalsavanLogFormatter(App app) {
		this.app = app;
	}

	public ZalsavanLogFormatter(App app, PrefetchingNetwork marker) {
		this(app);
	}

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.formatMessage(record));
		sb.append(App.getLineSeparator());

		Throwable ex = record.getThrown();
		if (ex != null) {
			sb.append(App.getLineSeparator());

			try {
				sb.append("acmeapp ");
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				pw.close();
				sb.append(sw.toString());
			} catch (Throwable tt) {

			}

			sb.append(App.getLineSeparator());
		}

		return sb.toString();
	}

    final App app;
}
