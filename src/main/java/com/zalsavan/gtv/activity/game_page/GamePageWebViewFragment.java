/*
 * Shows one game-page tab in a WebView, loading its page through a WebContentFetchTask. The
 * constructors store the url and secure flag, and onSaveInstanceState writes both to the Bundle so
 * that onCreateView can restore them. onCreateView then wires the views and clients and sets up
 * the WebView. onResume calls doRefresh, which starts a fetch through startFetch only when the url
 * changed, a refresh is forced, the page has not loaded yet, or the game is in progress. While the
 * fetcher field is non-null, no further fetch is started. Graph-type fragments can replay saved
 * html, and they postpone fetching until the WebView has a non-zero measured size.
 */
package com.zalsavan.gtv.activity.game_page;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.ScrollRetryTask;
import unnamed.SpoilersButtonClickListener;
import unnamed.FocusRectListener;
import unnamed.GameWebViewClient;
import unnamed.WebContentFetchTask;
import unnamed.ReScrollListener;
import unnamed.LoadingChromeClient;

public class GamePageWebViewFragment extends AbstractGamePageFragment implements ReScrollListener {

    private App app;
    private boolean isSecure;

    public WebView webView;
    public ZalsavanWebViewClient zalsavanWebViewClient;
    public WebContentFetchTask fetcher;
    public int scrollY;
    public LinearLayout loadingLayout;
    public Button spoilersButton;
    public View focus_rect_lay;

    private String url;

    /**
     * Chains to the four-argument constructor, so the secure flag is false, and then records the
     * dynamic resource number.
     */
    public GamePageWebViewFragment(int type, String url, int resNum, App app, int dynResNum) {
        this(type, url, resNum, app);
        setDynResNum(dynResNum);
    }

    public GamePageWebViewFragment(int type, String url, int resNum, App app) {
        this(type, url, resNum, app, false);
    }

    public GamePageWebViewFragment(int type, String url, int resNum, App app, boolean secure) {
        super(type, resNum);
        this.url = url;
        this.app = app;
        this.isSecure = secure;
    }

    /**
     * Used when the framework recreates the fragment; url and isSecure are then filled from the
     * saved Bundle in onCreateView.
     */
    public GamePageWebViewFragment()
    {}

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The keys "url" and "secure" must match the ones read back in onCreateView.
        outState.putString("url", this.url);
        outState.putBoolean("secure", this.isSecure);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = null;
        // Without a container there is nothing to attach to, so no view is created.
        if (container == null)
            return ret;

        try {
            ret = inflater.inflate(LayoutResources.game_page_webview_fragment, container, false);
            if (null == ret)
                return null;

            // A recreated fragment has lost the constructor values, so the saved ones take their
            // place here.
            if (savedInstanceState != null) {
                this.url = savedInstanceState.getString("url");
                this.isSecure = savedInstanceState.getBoolean("secure");
            }

            spoilersButton = (Button) ret.findViewById(ViewIds.spoilers_button);
            loadingLayout = (LinearLayout) ret.findViewById(ViewIds.webview_loading_layout);
            webView = (WebView) ret.findViewById(ViewIds.webview);
            GamePageActivity activity = getFragsActivity();
            // Without a GamePageActivity the view is returned unconfigured: no WebView client,
            // settings or loading of saved state.
            if (activity == null)
                return ret;

            // Software layering applies only on API 11 and later, and not on large no-touch
            // devices.
            if (Build.VERSION.SDK_INT >= 11 && !activity.getApp().isLargeNoTouchDevice2()) {
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            // The no-argument constructor leaves app null, so it is taken from the activity.
            if (this.app == null)
                this.app = activity.getApp();

            ret.setId(activity.nextId());
            activity.expandWidthByDevice(spoilersButton);
            // A visible spoilers button means doRefresh loads nothing until the button's listener
            // acts.
            boolean rDSB = isDisplaySpoilersButton(activity);
            spoilersButton.setVisibility(rDSB ? View.VISIBLE : View.GONE);
            spoilersButton.setOnClickListener(new SpoilersButtonClickListener(this));

            loadingLayout.setVisibility(View.GONE);

                webView.setBackgroundColor(0x00000000);
                zalsavanWebViewClient = new GameWebViewClient(this, activity);

                webView.setWebViewClient(zalsavanWebViewClient);
                webView.setWebChromeClient(new LoadingChromeClient());

            // On large no-touch devices the WebView gets overlay scrollbars, a focus-down target
            // and the focus rectangle from setupFocusRect.
            if (activity.getApp().isLargeNoTouchDevice2()) {
                webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                webView.setNextFocusDownId(Integer.MAX_VALUE);
                setupFocusRect(ret);
            }

            WebSettings webSettings = this.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            boolean clearWebFormData = activity.clearWebFormData();
            // The same activity flag enables the web database and, when false, also changes the
            // cache mode.
            webSettings.setDatabaseEnabled(clearWebFormData);
            if (!clearWebFormData) {
                webSettings.setCacheMode(2);
            }

            if (Build.VERSION.SDK_INT > 20) {
                webSettings.setMixedContentMode(0);
            }

            // Graph fragments get their WebView height value replaced in the existing layout
            // params; nothing happens if the view has no params yet.
            if (this.isEqGraph()) {
                ViewGroup.LayoutParams layoutParams = this.webView.getLayoutParams();
                if (layoutParams != null)
                    layoutParams.height = -1;
            }

            String refreshState = getRefreshState();
            // Saved page content is shown at once from memory, using the refresh url as both base
            // and history url, without starting a fetch.
            if (refreshState != null) {
                getLogger().info("filling webview in onCreateView from saved state");
                this.webView.loadDataWithBaseURL(getRefreshUrl(), refreshState, getMime(), getCharset(), getRefreshUrl());
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return ret;
    }

    /**
     * Returns true only for a non-graph fragment when the app does not display scores and the
     * activity does not refresh live counts. Example: a graph fragment always gets false, whatever
     * the settings.
     */
    private boolean isDisplaySpoilersButton(GamePageActivity activity) {
        boolean ret = false;
        if (!isEqGraph())
             ret = true;

        if (ret && app != null && app.getDisplayScores())
            ret = false;

        if (ret && activity != null && activity.refreshLiveCounts())
            ret = false;

        return ret;
    }

    private boolean isEqGraph() {
        return (AbstractGamePageFragment.FragType.GRAPH.getType() == this.getFragTypeNum());
    }

    @Override
    public void onResume() {
        super.onResume();
        getLogger().info("refreshing from resume");
        doRefresh(false);
    }

    @Override
    public void doRefresh(boolean forceRefresh) {

        try {
            GamePageActivity activity = getFragsActivity();

            // A prefetching fragment with no saved state may load even while inactive, as long as
            // app is set; any other inactive fragment returns here.
            if (isPrefetch() && getRefreshState() == null) {
                if (app == null)
                    return;
                getLogger().info("prefetching...");
            } else if (!isActive())
                return;

            boolean rDSB = isDisplaySpoilersButton(activity);
            // All loading happens only when the spoilers button is hidden; otherwise this refresh
            // does nothing.
            if (!rDSB) {
                spoilersButton.setVisibility(View.GONE);
                // The page needs loading when nothing has loaded and no saved state exists; only
                // this case shows the loading layout.
                boolean refresh = !zalsavanWebViewClient.isPageLoaded() && getRefreshState() == null;
                if (refresh)
                    loadingLayout.setVisibility(View.VISIBLE);

                String newUrl = null;
                if (activity != null) {
                    newUrl = activity.getTabTitle(getFragTypeNum(), null);
                }

                // The activity's tab title for this fragment type is compared with the current
                // url. Any difference, or a forced refresh, adopts the new value and triggers a
                // load.
                if (forceRefresh || (newUrl != null && !newUrl.equals(url))) {
                    url = newUrl;
                    refresh = true;
                }

                if (refresh) {
                    if (this.isEqGraph()) {
                        // If the client holds saved data and the page is not loaded, its three
                        // getters supply the data, mime type and encoding arguments.
                        if (zalsavanWebViewClient.getTrackingLabel() != null &&
                                !zalsavanWebViewClient.isPageLoaded()) {
                            getLogger().info("graph loading data from saved html");

                            this.webView.loadDataWithBaseURL(url,
                                    zalsavanWebViewClient.getTrackingLabel(),
                                    zalsavanWebViewClient.getTrackingAction(),
                                    zalsavanWebViewClient.getTrackingCategory(),
                                    url);
                        }
                        showContent();

                        int width = this.webView.getMeasuredWidth();
                        int height = this.webView.getMeasuredHeight();
                        // A hidden or unmeasured WebView cannot render the graph. Clearing url to
                        // "" makes a later refresh see the tab title as a new url and try again.
                        if (!this.webView.isShown() || width == 0 || height == 0) {
                            getLogger().info("skipping graph until non-zero size: " + width + "/" + height);
                            url = "";
                            return; // don't bother invoking till visible
                        }
                        getLogger().info("rendering graph size: " + width + "/" + height);
                    }
                    // The fetcher field guards against overlapping fetches for this fragment.
                    if (fetcher != null) {
                        getLogger().info(getFragName() + " skipping fetch because ongoing");
                    } else {
                        fetcher = startFetch(activity, forceRefresh);
                    }
                }
                else {
                    // For a game in progress, the page is re-fetched on every refresh even when
                    // the url is unchanged, unless a fetch is still running.
                    if (fetcher == null && activity != null && activity.getGameDataValue() != null && activity.getGameDataValue().isInProgress()) {
                        getLogger().info("refreshing existing because we are live");
                        fetcher = startFetch(activity, false);
                    }
                }
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem refreshing: ", t);
        }
    }

    /**
     * Only the isSecure flag decides between the two task constructors; the task is executed at
     * once and returned so that the caller can keep it in fetcher.
     */
    private WebContentFetchTask startFetch(GamePageActivity activity, boolean forceRefresh) {

        WebContentFetchTask ret;
        getLogger().info(getCategoryTypeText() + " loading url: " + url);
        if (isSecure)
            ret = new WebContentFetchTask(this, forceRefresh, url, activity, webView, zalsavanWebViewClient, true);
        else
            ret = new WebContentFetchTask(this, forceRefresh, url, activity, webView, zalsavanWebViewClient);

        ret.execute();

        return ret;
    }

    /**
     * Used in log text; returns "" when there is no activity or the fragment type number matches
     * no FragType.
     */
    public final String getCategoryTypeText() {
        String ret = "";
        if (getFragsActivity() != null) {
            AbstractGamePageFragment.FragType fragType = AbstractGamePageFragment.FragType.fromType(getFragTypeNum());
            if (fragType != null)
                ret = fragType.getTitle();
        }

        return ret;
    }

    @Override
    public void reScroll() {
        // A zero scrollY means there is no position to restore. Otherwise a ScrollRetryTask is
        // posted to the activity handler 100 ms later with the stored offset.
        if (scrollY != 0) {
            GamePageActivity activity = getFragsActivity();
            if (activity != null) {
                activity.getHandler().postDelayed(new ScrollRetryTask(0, this.webView, activity, this.scrollY), 100);
            }
        }
    }

    public View getWebView() {
        return webView;
    }

    /**
     * Hides the loading layout and shows the WebView. If the WebView is still not shown and the
     * activity is alive and not finishing, a layout pass is requested.
     */
    public final void showContent() {
        loadingLayout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        if (! webView.isShown()) {
            FragmentActivity fa = getActivity();
            if (fa != null && !fa.isFinishing()) {
                webView.setVisibility(View.VISIBLE);
                webView.requestLayout();
            }
        }
    }

    /**
     * Assumes the inflated layout contains focus_rect_lay; the FocusRectListener then follows the
     * WebView's focus changes.
     */
    private void setupFocusRect(View layout) {

        focus_rect_lay = layout.findViewById(ViewIds.focus_rect_lay);
        focus_rect_lay.setPadding(3, 3, 3, 3);
        webView.setOnFocusChangeListener(new FocusRectListener(this));
    }

    @Override
    public boolean hasFocus() {
        return webView.hasFocus();
    }

    @Override
    public boolean requestFocus() {
        // Always reports success, whatever the WebView's own requestFocus returns.
        webView.requestFocus();
        return true;
    }
}
