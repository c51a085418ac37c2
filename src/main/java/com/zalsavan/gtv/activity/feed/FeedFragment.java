/*
 * Concrete feed tab. onCreateView inflates the layout, wires the comment box to share listeners,
 * configures the WebView, creates a ZalsavanWebViewClient and registers both through setWebView,
 * and then asks the activity to schedule a refresh. getUrl builds the feed address from the tab's
 * type and the app's query parameters. doRefresh first obtains a cookie with FirstCookieTask when
 * none is set. The spoiler override returns false, so this tab never shows the spoilers button.
 */
package com.zalsavan.gtv.activity.feed;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;
import com.zalsavan.gtv.settings.SettingsAccountActivity.SOURCE;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

import unnamed.FeedShareClickListener;
import unnamed.FeedShareKeyListener;
import unnamed.FeedShareLongClickListener;
import unnamed.FirstCookieTask;
import unnamed.LayoutResources;
import unnamed.LoadingChromeClient;
import unnamed.ViewIds;

public class  FeedFragment extends AbstractFeedFragment {

    /**
     * This class keeps its own WebView field, and its getWebView override returns it. That makes
     * the base class's stopWebview act on this view; the base class's own reference is set through
     * setWebView.
     */
    private WebView webView;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View ret = null;

        try {
            boolean changeLay = false;
            // Not attached to the container here; the fragment framework attaches the returned
            // view.
            ret = inflater.inflate(LayoutResources.feed_frag, container, changeLay);
            if (ret == null) {
                return null;
            }

            View v1 = ret.findViewById(ViewIds.zalsavan_it_container);
            setCommentLay(v1);

            SHARE_TYPE share = SHARE_TYPE.SHARE_TYPE_USERFEED;
            SOURCE source = SOURCE.SOURCE_SHARE;

            AbstractActivity activity = getFragsActivity();
            // Without an activity the view is returned unconfigured, so no client is set and the
            // base class's ready checks log warnings.
            if (activity == null) {
                String loc = "cannot get activity for feed webview";
                getLogger().severe(loc);
                return ret;
            } else {
                setupZalsavanEditBox(ret, share, source, activity);
                adjustCommentPrompt(ret);
            }

            webView = (WebView) ret.findViewById(ViewIds.webview);
            // Colour 0 is fully transparent, so the layout behind the page shows through.
            webView.setBackgroundColor(0);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Skips the cache so each load fetches the current feed.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // Allows passive http content (images) inside an https page, but no http scripts.
            if (Build.VERSION.SDK_INT > 20) {
                // Mixed-content mode exists only from API 21, hence the version check.
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webView.setWebChromeClient(new LoadingChromeClient());

            // Database storage is switched on or off according to what clearWebFormData returns.
            boolean databaseEnabled = activity.clearWebFormData();
            webView.getSettings().setDatabaseEnabled(databaseEnabled);
            this.client = new ZalsavanWebViewClient(activity);
            webView.setWebViewClient(this.client);

            // The client must exist before this call so the base class can track loading and set
            // the feed id.
            this.setWebView(webView, this.client);
            activity.scheduleRefresh();

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return ret;
    }

    private void setupZalsavanEditBox(View ret, SHARE_TYPE share, SOURCE source, AbstractActivity activity) {


        EditText thuuzedit = (EditText)ret.findViewById(ViewIds.zalsavan_edit);
        if (thuuzedit != null) {
            thuuzedit.setOnClickListener(new FeedShareClickListener(this, share,source));
            thuuzedit.setOnLongClickListener(new FeedShareLongClickListener(this, share,source));
            // The key listener is attached only when the app has key input enabled.
            if (activity.getApp().isKeyInputEnabled()) {
                thuuzedit.setOnKeyListener(new FeedShareKeyListener(this, share,source));
            }
        }
    }


    @Override
    public String getUrl() {

        // Defaults to "hot" when no tab is set.
        String urlType = "hot";
        if (frag != null) {
            urlType = frag.getTypeParam();
        }
        AbstractActivity activity = getFragsActivity();

        StringBuilder buf = new StringBuilder();

        String params = "";
        if (activity != null) {
            // A "my" feed falls back to "hot" when the user has no favorites and no fantasy teams,
            // for example for a new user with empty selections.
            if ("my".equals(urlType)) {
                if (!activity.getApp().hasFavorites()
                        && activity.getApp().getFantasyTeams().size() == 0) {
                    urlType = "hot";
                }
            }


            params = activity.buildQueryParams("?");

        }

        // Builds baseUrl + "app/2.3/feed/?type=<type>", then the activity's query parameters, then
        // "&hide_highlights=true" when highlights are hidden.
        buf.append(ServerChoice.baseUrl).append("app/")
                .append("2.3/")
                .append("feed/?type=").append(urlType).append(params);

        if (activity != null && activity.getApp().isHideHighlights()) {
            buf.append("&hide_highlights=true");
        }

        return buf.toString();
    }

    @Override
    public void doRefresh(boolean force) {
        AbstractActivity activity = getFragsActivity();
        if (activity != null) {
            // Until a cookie exists, the first-cookie task runs instead of a load. Once it exists,
            // the base refresh is called with false whatever force was passed.
            boolean cookieset = activity.getApp().isCookieSet();
            if (!cookieset) {
                // cookie not set yet
                new FirstCookieTask(this).execute();
            }
            else {
                super.doRefresh(false);
            }

        }
    }

    @Override
    public WebView getWebView( ) {
        return this.webView;
    }

    @Override
    protected boolean isShowSpoilersOverride(AbstractActivity activity) {
        // Returning false means the base class never shows the spoilers button for this tab, so
        // doRefresh never stops at the spoiler check.
        return false;
    }

    @Override
    public void setShowSpoilersOk() {

    }
}
