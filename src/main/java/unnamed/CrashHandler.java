/*
 * Runs as a thread's uncaught-exception handler. It classifies the failure as out-of-memory,
 * disk-related or other, logs it, and shows a toast for the first two. It then starts
 * CrashLogSendTask to mail the logs. Whatever happens, the previous handler is invoked exactly
 * once afterwards.
 */
package unnamed;

import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;
import android.widget.Toast;

import com.zalsavan.gtv.App;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs an uncaught failure, toasts on out-of-memory or disk errors, starts a log-mailing thread
 * when logs can be obtained, then passes the failure to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * The handler that was installed before this one; every path ends by calling it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	App app;

	public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, App app) {
		this.defaultHandler = defaultHandler;
		this.app = app;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			final boolean oom = isOutOfMemory(ex);
			if (oom) {
				// Requested before logging and toasting, which both allocate.
				System.gc();
				System.gc();
			}
			boolean diskEx = isDiskError(ex);
			logUncaught(thread, ex, oom, diskEx);
			if (oom) {
				try {
					if (app != null) {
						Toast
								.makeText(
										app,
										"Out of Memory: please quit all apps and try again later.",
										Toast.LENGTH_LONG).show();;
					}
				} catch (Throwable t) {
					// ignored
				}
			} else {
				try {
					if (diskEx && (app != null)) {
						Toast
								.makeText(
										app,
										"Out of Storage: please remove some songs/videos/pictures/files/apps and try again later.",
										Toast.LENGTH_LONG).show();;
					}
				} catch (Throwable t) {
					// ignored
				}
			}
			// Rechecks once after yielding; giving up skips the log sending but still calls the
			// default handler.
			if (app != null && !app.canGetLogs()) {
				getLogger().warning("cannot get logs; retrying...");
				Thread.yield();
				Thread.yield();
				Thread.yield();
				if (!app.canGetLogs()) {
					getLogger().severe(
							"cannot get logs; giving up sending uncaught now...");
					// The early return keeps the final call below from running the default handler
					// a second time.
					defaultHandler.uncaughtException(thread, ex);
					return;
				}
			}

			new Thread(new CrashLogSendTask(this)).start();

		} catch (Throwable t) {
			// Failures inside this handling are written to the Android log only, and the default
			// handler still runs after it.
			Log.e("zalsavan", "problem", t);
		}
		defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Builds a message such as "uncaught OoM on thread: main". A disk error takes precedence over
	 * out-of-memory in the label.
	 */
	private boolean logUncaught(Thread thread, Throwable ex, boolean oom,
			boolean diskEx) {
		String oom_ = " ";
		if (diskEx) {
			oom_ = " Disk err ";
		} else if (oom) {
			oom_ = " OoM ";
		}
		String threadName = thread.getName();
		StringBuilder sb = new StringBuilder("uncaught");
		sb.append(oom_);
		if ((threadName != null) && (threadName.length() > 0)) {
			sb.append("on thread: ");
			sb.append(threadName);
		}
		getLogger().log(Level.SEVERE, sb.toString(), ex);
		return diskEx;
	}

	/**
	 * Counts as a disk error when it is an SQLiteDiskIOException or when the stack trace text
	 * mentions WebViewDatabase.
	 */
	private boolean isDiskError(Throwable ex) {
		if (ex instanceof SQLiteDiskIOException) {
			return true;
		}
		String traceString = "";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			traceString = sw.toString();
		} catch (Throwable t) {
			// swallow it
		}
		if (traceString.contains("WebViewDatabase")) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the throwable's type, then its cause for at most 100 passes, and finally the printed
	 * trace text, which also contains the "Caused by" lines. A null argument gives false.
	 */
	public static boolean isOutOfMemory(Throwable e) {
		boolean outOfMemory = false;
		if (e == null) {
			return outOfMemory;
		}
		try {
			if (e instanceof OutOfMemoryError) {
				outOfMemory = true;
			}
			if (!outOfMemory) {
				int count = 0;
				Throwable ne = null;
				while (((ne = e.getCause()) != null) && (count < 100) && !outOfMemory) {
					count++;
					if (ne instanceof OutOfMemoryError) {
						outOfMemory = true;
					}
				}
			}
			if (outOfMemory) {
				return true;
			}
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String traceString = sw.toString();
			return traceString.contains("java.lang.OutOfMemoryError");
		} catch (Throwable t) {
			LoggingBase.getStaticLogger(CrashHandler.class).log(Level.SEVERE,
					"Cannot handle isOutOfMemory: ", e);
		}
		return outOfMemory;
	}

	public Logger getLogger() {
		Logger l = Logger.getLogger(getClass().getSimpleName() + ":zalsavan");
		// The logger's level is brought back in line with the app's level on every call.
		if (l.getLevel() != App.getLogLevel()) {
			l.setLevel(App.getLogLevel());
		}
		return l;
	}

}
