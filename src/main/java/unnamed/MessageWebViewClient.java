/*
 * Routes every link clicked inside the message web view away from the web view itself. Links
 * naming the settings screen start SettingsActivity, and all others go to the activity's openLink.
 */
package unnamed;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavan.gtv.activity.nobar.MessageActivity;
import com.zalsavan.gtv.settings.SettingsActivity;

import java.util.logging.Level;

public class MessageWebViewClient extends WebViewClient {
	final MessageActivity activity;
	
	private MessageWebViewClient(MessageActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * The listener argument is not kept; only the activity is stored.
	 */
	public MessageWebViewClient(MessageActivity activity, MessageCloseListener x) {
		this(activity);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String docUrl) {
        try {
			// Matching uses contains on the whole URL, so either name anywhere in it, including
			// the query string, opens settings.
			if (docUrl.contains("PrefsActivity") || docUrl.contains(SettingsActivity.class.getSimpleName())) {
				activity.startActivity(new Intent(activity.getActivityContext(), SettingsActivity.class));
			} else {
	        	activity.openLink(docUrl, "");
			}
		} catch (Throwable e) {
    		activity.getLogger().log(Level.SEVERE, "problem: ", e);
		}
		
		// Returning true, even after a failure, keeps the WebView from loading the URL itself.
		return true;
	}
}
