/*
 * Opens links tapped in the login help WebView through the activity instead of inside the WebView.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

class HelpWebViewClient extends WebViewClient {
    final FantasyImportTask task;

    HelpWebViewClient(FantasyImportTask task) {
        super();
        this.task = task;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, final String url)
    {
        // Reads the activity through the task's weak reference; when it is gone or destroyed,
        // false is returned so the WebView loads the URL itself.
        AbstractActivity activity = task.activityRef.get();
        if (activity == null || activity.isDestroyed())
            return false;
        try
        {
            activity.getLogger().info("url load: " + url);
            activity.openLink(url, "");
            // Returning true stops the help WebView from navigating after openLink has handled the
            // URL. If openLink throws, the superclass decides instead.
            return true;
        } catch (Throwable e)
        {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
            return super.shouldOverrideUrlLoading(wv, url);
        }
    }
}
