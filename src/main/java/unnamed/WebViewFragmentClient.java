/*
 * Extends the app's web view client to drive the fragment's loading screen. A finished page shows
 * the fragment's content unless the superclass reports an error. A received error hides the web
 * view and reuses the loading layout to show a failure message with its spinner hidden.
 */
package unnamed;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.WebViewFragment;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

public class WebViewFragmentClient extends ZalsavanWebViewClient {
    final WebViewFragment fragment;

    public WebViewFragmentClient(final WebViewFragment fragment, final AbstractActivity activity) {
        super(activity);
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.getLogger().info("web frag: onPageFinshed()");
        
        // The content is shown only when hasError is false. An error therefore keeps the failure
        // message on screen even after the page finishes.
        if (!hasError()) {
            fragment.showContent();
        }
    }
    
    @Override
    public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        
        showErrorState();
    }
    
    private void showErrorState() {
        try {
            fragment.getLogger().info("showing error");
            
            fragment.loadingLayout.setVisibility(View.VISIBLE);            
            fragment.webView.setVisibility(View.GONE);          
            ((ProgressBar)fragment.loadingLayout.findViewById(ViewIds.spinner)).setVisibility(View.GONE);            
            ((TextView)fragment.loadingLayout.findViewById(ViewIds.loading_msg)).setText(fragment.failureText != null ? fragment.failureText : "Download failed. Please refresh later.");
        }
        catch (Throwable t) {
            // A missing view or failed cast here is only logged, so an error report never throws
            // out of the client.
            fragment.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
