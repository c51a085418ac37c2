/*
 * Filters and logs the page's JavaScript console output, and tracks from the progress callbacks
 * whether the web view is still loading.
 */
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.logging.Level;

public class LoadingChromeClient extends WebChromeClient {
	private boolean loading;

	public LoadingChromeClient() {
		super();
	}

	@Override
    public boolean onConsoleMessage(ConsoleMessage message) {
		try {
			String msgStr = message.message();
			// Messages containing any of these three texts are dropped; all others are logged at
			// info level with their line and source.
			if (msgStr.contains("ZalsavanFeed is not defined")
				|| msgStr.contains("Can't find variable: ZalsavanFeed")
				|| msgStr.contains("displayed insecure content from")) {
				// ignore it
			}
			else {
				LoggingBase.getStaticLogger(LoadingChromeClient.class).info("js log: " + message.message() + " -- from line " + message.lineNumber() + " of " + message.sourceId());
			}
		}
		catch(Throwable t) {
			LoggingBase.getStaticLogger(LoadingChromeClient.class).log(Level.SEVERE, "problem: ", t);
		}
		// the message is always treated as handled
	    return true;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		// Progress below 100 marks the view as loading and exactly 100 clears the flag; setLoading
		// overrides the flag until the next progress callback.
		if(progress < 100) {
			this.loading = true;
		}
		else if(progress == 100) {
			this.loading = false;
		}
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public boolean getLoading() {
		return this.loading;
	}
}
