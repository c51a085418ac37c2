/*
 * Shows the fantasy "learn more" web page in a WebView. doCreate configures the WebView with
 * JavaScript on and no caching, and it attaches FantasyLearnMoreWebViewClient. The page itself is
 * loaded in doRefresh, which runs on every resume and only while the activity is visible. The
 * static getter exposes the WebView to code outside this class.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.logging.Level;

import unnamed.FantasyLearnMoreWebViewClient;
import unnamed.ViewIds;
import unnamed.LayoutResources;

public class FantasyLearnMoreActivity extends AbstractActivity {

    private WebView webView;

    public static WebView getWebView(final FantasyLearnMoreActivity activity) {
        return activity.webView;
    }

    public FantasyLearnMoreActivity() {
        super("Learn More About Fantasy");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.learn_more);
        webView = (WebView) findViewById(ViewIds.webview);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new FantasyLearnMoreWebViewClient(this, this));

        // Database storage for the WebView follows the boolean returned by clearWebFormData.
        final boolean dbEnabled = clearWebFormData();
        webView.getSettings().setDatabaseEnabled(dbEnabled);
        if (!dbEnabled) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        doRefresh();
        getApp().trackPageView("fantasy_learn_more");
    }

    @Override
    public void doRefresh() {

        // When the activity is not visible nothing is loaded, so the next onResume performs the
        // load.
        if (isVisibleOnScreen()) {
            try {
                // WebView.loadUrl returns before the page loads, so the progress indicator only
                // spans URL building and issuing the request; the finally block clears it even
                // after a failure.
                updateProgress(true);
                final String platform = ((getApp().isTablet((Activity) this)) ? "tablet" : "android");
                // For a tablet this gives webUrl + "apps/tablet/fantasy/"; on other devices it
                // gives webUrl + "apps/android/fantasy/", with buildQueryParams' result appended
                // afterwards.
                final StringBuilder url = new StringBuilder(ServerChoice.webUrl).append("apps/").append(platform).append("/fantasy/");
                final String urlString = url.append(buildQueryParams(url.toString())).toString();
                getLogger().info(new StringBuilder().append("loading: ").append(urlString).toString());
                webView.loadUrl(urlString);

            } catch (Throwable t) {
                // Any failure is logged and swallowed, so doRefresh never throws to onResume.
                getLogger().log(Level.SEVERE, "problem: ", t);
            } finally {
                updateProgress(false);
            }
        }
    }

    @Override
    public boolean supportsNotifications() {
        return false;
    }

    @Override
    public Class<? extends AbstractActivity> getParentActivityClass() {
        return FantasyActivity.class;
    }
}
