/*
 * Runs on its own thread to mail the app's logs and then clear the log records. Any failure is
 * written to the Android log.
 */
package unnamed;

import android.util.Log;

class CrashLogSendTask implements Runnable {
	private final CrashHandler handler;

	CrashLogSendTask(CrashHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		try{
		handler.app.mailLogs();
		handler.app.clearLogRecords();
		} catch (Throwable t) {
			Log.e("zalsavan", "problem", t);
		}
	}

}
