/*
 * Tracks the load state of a WebView for an activity and turns custom-scheme links in the page
 * into app actions. The WebView callbacks onPageStarted, onPageFinished, onReceivedError and
 * onReceivedSslError set flags that callers read through isReady, isPageLoaded, hasError and
 * isLoading. The page's script reports its own progress by navigating to "zalsavan:" or "tt:"
 * URLs, which shouldOverrideUrlLoading intercepts. Those URLs launch screens, log script messages,
 * pass feed results to the activity under the current feed id, and record click events. When the
 * network is down, one ReconnectTask is started and kept until clearConnRetryTask is called.
 */
package com.zalsavan.gtv.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.WebviewActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;
import com.zalsavan.gtv.settings.SettingsTwitterOauthActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.HttpFetchTask;
import unnamed.LoggingBase;
import unnamed.ReconnectTask;
import unnamed.ReScrollListener;
import unnamed.ServerTask;
import unnamed.StringResources;

public class ZalsavanWebViewClient extends WebViewClient {
    /**
     * Held weakly so the client does not keep a finished activity alive; each callback reads it
     * again and skips activity work once it has been cleared.
     */
    private final WeakReference<AbstractActivity> activityRef;
    /**
     * Non-null while a reconnect attempt exists. Both error paths start a new ReconnectTask only
     * when this is null, so a second failure during an attempt is just logged. Only
     * clearConnRetryTask resets it.
     */
    private ReconnectTask connRetryTask;
    /**
     * Set by onPageFinished or setPageFinished and cleared by onReceivedError; onPageStarted
     * leaves it unchanged.
     */
    private boolean pageFinished;
    /**
     * Guards the progress indicator so updateProgress(true) is called once per load, whether the
     * load began in onPageStarted or startLoading; onPageFinished clears it.
     */
    private boolean loading;
    /**
     * Set only from outside through setAjaxPending; request_failure acts only while it is true,
     * and onPageStarted clears it.
     */
    private boolean ajaxPending;
    /**
     * Set when the page script sends log, newItemsCount, request_failure, request_success or
     * doc_ready; together with pageFinished it makes isReady true.
     */
    private boolean docReady;
    private ReScrollListener rescrollListener;
    private boolean hasError;
    /**
     * True from loading the inline error page until its onPageFinished, so that finish can be
     * recognised as an error.
     */
    private boolean errorPageLoading;
    private String feedId;
    private WeakReference<WebView> webViewRef;
    private String pageUrl;
    private byte[] pageData;
    private String trackingCategory;
    private String trackingAction;
    private String trackingLabel;

    /**
     * Matched against the whole host with matches(), ignoring case: "video.espn.go.com" matches,
     * but "espn.com.au" does not, because the host must end in ".com".
     */
    public static final Pattern espnPattern = Pattern.compile(".*espn.*\\.com", Pattern.CASE_INSENSITIVE);

    public ZalsavanWebViewClient(AbstractActivity activity) {
        activityRef = new WeakReference<AbstractActivity>(activity);
    }

    public ZalsavanWebViewClient(AbstractActivity activity, ReScrollListener scrollListener) {
        this(activity);
        setRescrollListener(scrollListener);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webViewRef = new WeakReference<WebView>(view);
        AbstractActivity act = activityRef.get();
        if (act != null) {
            act.getLogger().info("onPageStarted: " + url);
            // A second start before onPageFinished, such as a redirect, finds loading already true
            // and does not show progress again. When the activity is gone, loading stays false.
            if (!loading) {
                loading = true;
                act.updateProgress(true);
            }
        }
        this.hasError = false;
        this.ajaxPending = false;
        this.docReady = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        AbstractActivity act = activityRef.get();
        if (act != null) {
            act.getLogger().info("finished: " + url);
            act.updateProgress(false);
        }
        if (loading) {
            loading = false;
        }
        pageFinished = true;
        if (rescrollListener != null) {
            try {
                rescrollListener.reScroll();
            } catch (Throwable e) {
                LoggingBase.getStaticLogger(ZalsavanWebViewClient.class).log(Level.SEVERE, "Cannot handle rescroll listener: ", e);
            }
        }
        // The error page (html404Txt in onReceivedError, or ReconnectTask's) has no base URL, so it
        // finishes as about:blank. Loading it fires onPageStarted, which clears hasError, so this
        // check sets it again and isPageLoaded() stays false.
        if ("data:text/html,<html><head><style>body { background-color: #000000; color: #f1f1f1; } </style></head><body><h2>Download failed; please try again later</h2></body></html>"
                .equals(url) || (errorPageLoading && "about:blank".equals(url))) {
            // Cleared here so a later about:blank finish is not counted as an error.
            errorPageLoading = false;
            this.hasError = true;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        hasError = true;
        // Clearing pageFinished keeps both isReady and isPageLoaded false until the next
        // onPageFinished.
        this.pageFinished = false;
        LoggingBase.getStaticLogger(ZalsavanWebViewClient.class).warning("webview onReceivedError: " + errorCode + "; " + description);
        AbstractActivity act = activityRef.get();
        if (act != null) {
            final boolean networkConnected = ServerTask.isNetworkConnected(act.getApp());
            if (!networkConnected) {
                if (connRetryTask == null) {
                    connRetryTask = new ReconnectTask(false, act, this);
                    connRetryTask.execute();
                } else {
                    act.getLogger().info("skipping conn retry since already started");
                }
            } else {
                if (act.isVisibleOnScreen()) {
                    act.showMessageWithResId("Download Failed", StringResources.pls_try_again_later);
                }
                final String html404Txt = "<html><head><style>body { background-color: #000000; color: #f1f1f1; } </style></head><body><h2>Download failed; please try again later</h2></body></html>";
                act.getLogger().info("loading 404 text");
                // Set before the load so the error page's own onPageFinished sees it.
                errorPageLoading = true;
                view.loadDataWithBaseURL(null, html404Txt, "text/html", "utf-8", null);
                hasError = true;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        final AbstractActivity act = activityRef.get();
        if (act == null) {
            return true; // swallow url
        } else if (urlString == null) {
            act.getLogger().warning("null url");
            return true; // swallow url
        }

        final Uri uri;
        try {
            uri = Uri.parse(urlString);
            final String urlScheme = uri.getScheme();
            if (urlScheme != null && (urlScheme.equalsIgnoreCase("zalsavan") || urlScheme.equalsIgnoreCase("tt"))) {
                // app url; handled below
            } else if ("mailto".equalsIgnoreCase(urlScheme)) {
                try {
                    if (act.getApp().hasAppForUri(uri)) {
                        act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        act.showMessage("Cannot find app for email", "Please install an email app");
                    }
                } catch (Throwable e) {
                    act.getLogger().log(Level.SEVERE, "problem launching mailto url: ", e);
                }
                return true;
            } else {
                // external link; fetch it through the http client if requested
                if(act.getIntent() != null && act.getIntent().getBooleanExtra("use_httpclient", false)){
                    if(act instanceof WebviewActivity){
                        WebviewActivity webAct = (WebviewActivity) act;
                        webAct.sendSmsVia(urlString);
                        webAct.doRefresh();
                        return true;
                    }
                    final WeakReference<WebView> webRef = getWebViewRef();
                    if (webRef != null) {
                        final WebView webView = webRef.get();
                        if (webView != null) {
                            HttpFetchTask fetchTask = new HttpFetchTask(urlString, act, webView, this);
                            fetchTask.execute();
                            return true;
                        }
                    }
                }
                // let the WebView load it
                return false;
            }
        } catch (Throwable e) {
            // Any exception while parsing or dispatching a non-app URL is logged, and the URL is
            // swallowed.
            act.getLogger().log(Level.SEVERE, "problem: ", e);
            return true;
        }

        final String host = uri.getHost();
        if (host == null) {
            act.getLogger().severe("null host in Zalsavan schema: " + urlString);
            return true; // swallow url
        }

        try {
            if (host.equalsIgnoreCase("game")) {
                final List<String> pathSegs = uri.getPathSegments();
                if (pathSegs != null && !pathSegs.isEmpty()) {
                    final int gameId = Integer.valueOf(pathSegs.get(0));
                    String tab = uri.getQueryParameter("tab");
                    if (tab != null) {
                        act.launchGamePageTab(gameId, tab);
                    } else {
                        act.launchGamePage(gameId);
                    }
                    // The category is "gameFeed" only on the game page, through feedType.
                    act.getApp().trackEvent(feedType(), "click", "game", gameId);
                }
            } else if (host.equalsIgnoreCase("profile")) {
                final List<String> pathSegs = uri.getPathSegments();
                if (pathSegs != null && !pathSegs.isEmpty()) {
                    final int userId = Integer.valueOf(pathSegs.get(0));
                    act.launchUserProfile(userId);
                    act.getApp().trackEvent(feedType(), "click", "profile", userId);
                } else {
                    act.getLogger().severe("empty segments in profile url: " + urlString);
                }
            } else if (host.equalsIgnoreCase("pickFavorites")) {
                act.launchSettings();
                act.getApp().trackEvent(feedType(), "click", "pickFavorites", 0L);
            } else if (host.equalsIgnoreCase("log")) {
                // Any of these script callbacks shows the page's script is running, which is why
                // they mark the document ready.
                markDocReady();
                final List<String> pathSegs = uri.getPathSegments();
                if (pathSegs != null && !pathSegs.isEmpty()) {
                    final String logStmt = pathSegs.get(0);
                    if (!logStmt.contains("ZalsavanFeed is not defined")) { // ignore this known script error
                        act.getLogger().info(logStmt);
                    }
                }
            } else if (host.equalsIgnoreCase("newItemsCount")) {
                markDocReady();
                final List<String> pathSegs = uri.getPathSegments();
                if (pathSegs != null && !pathSegs.isEmpty()) {
                    // The count goes through int and back to a string, so a non-numeric count
                    // throws and is not forwarded, and "007" is sent as "7".
                    final int count = Integer.valueOf(pathSegs.get(0));
                    act.onStringsReady(feedId, "newItemsCount", String.valueOf(count));
                }
            } else if (host.equalsIgnoreCase("request_failure")) {
                markDocReady();
                act.getLogger().info("got ajax failure");
                // Only a failure for an outstanding request is acted on, and the pending flag is
                // cleared first, so a repeated failure callback does nothing. Offline, a
                // ReconnectTask with true as the first argument starts; online, the failure goes
                // to the activity under feedId.
                if (ajaxPending) {
                    setAjaxPending(false);
                    act.updateProgress(false);
                    final boolean networkConnected = ServerTask.isNetworkConnected(act.getApp());
                    if (!networkConnected) {
                        if (connRetryTask == null) {
                            connRetryTask = new ReconnectTask(true, act, this);
                            connRetryTask.execute();
                        } else {
                            act.getLogger().info("skipping reconn attempt while one ongoing");
                        }
                    } else {
                        act.onStringsReady(feedId, "request_failure", "");
                    }
                }
            } else if (host.equalsIgnoreCase("request_success")) {
                markDocReady();
                act.getLogger().info("got ajax success");
                // Unlike a failure, a success is forwarded to the activity even when no request
                // was pending.
                if (ajaxPending) {
                    setAjaxPending(false);
                    act.updateProgress(false);
                }
                act.onStringsReady(feedId, "request_success", "");
            } else if (host.equalsIgnoreCase("closeme")) {
                act.finish();
            } else if (host.equalsIgnoreCase("player")) {
                final List<String> pathSegs = uri.getPathSegments();
                if (pathSegs != null && !pathSegs.isEmpty()) {
                    final int gameId = Integer.valueOf(pathSegs.get(0));
                    String json = null;
                    // The encoded query is split on "&" and then "=", and each side is URL-decoded
                    // into a flat JSON object. Pairs without a value are dropped, and text after a
                    // second "=" is ignored. For example, "?start=12&cam=a%20b" gives
                    // {"start":"12","cam":"a b"}. With no query, json stays null.
                    final String query = uri.getEncodedQuery();
                    if(query != null){
                        final String [] keyVals = query.split("&");
                        if(keyVals.length > 0){
                            final JSONObject jsonObject = new JSONObject();
                            for(String keyVal: keyVals){
                                final String[] parts = keyVal.split("=");
                                if(parts.length >= 2){
                                    jsonObject.put(Uri.decode(parts[0]), Uri.decode(parts[1]));
                                }
                            }
                            json = jsonObject.toString();
                        }
                    }
                    act.launchPlayer(gameId, json);
                    act.getApp().trackEvent(feedType(), "click", "player", gameId);
                } else {
                    act.getLogger().severe("empty segments in player url: " + urlString);
                }
            } else if (host.equalsIgnoreCase("fantasy_team")) {
                final List<String> pathSegs = uri.getPathSegments();
                if (pathSegs != null && !pathSegs.isEmpty()) {
                    final int teamId = Integer.valueOf(pathSegs.get(0));
                    act.launchFantasyTeam(teamId);
                    act.getApp().trackEvent(feedType(), "click", "fantasy_team", teamId);
                } else {
                    act.getLogger().severe("empty segments in fantasy team url: " + urlString);
                }
            } else if (host.equalsIgnoreCase("fantasy_import")) {
                act.launchFantasyCompetitions();
            } else if (host.equalsIgnoreCase("fantasy_teams")
                    || host.equals("fantasy")) {
                act.launchFantasy();
            } else if (host.equalsIgnoreCase("fantasy_talk")) {
                final List<String> pathSegs = uri.getPathSegments();
                if (pathSegs != null && !pathSegs.isEmpty()) {
                    final int userId = Integer.valueOf(pathSegs.get(0));
                    act.launchSmackTalk(userId);
                    act.getApp().trackEvent(feedType(), "click", "smack_talk", userId);
                } else {
                    act.getLogger().severe("empty segments in fantasy talk url: " + urlString);
                }
            } else if (host.equalsIgnoreCase("page_params")) {
                // ignore
            } else if (host.equalsIgnoreCase("webview")) {
                final String url = uri.getQueryParameter("url");
                if (url == null) {
                    act.getLogger().severe("empty url in webview url: " + urlString);
                } else {
                    final String title = uri.getQueryParameter("title");
                    final String fullUrl;
                    // A prefix of "http" also covers https. Other values are taken as relative to
                    // ServerChoice.webUrl: "/news/7" becomes webUrl + "news/7", while "/" alone
                    // stays "/" because of the length check.
                    if (url.startsWith("http")) {
                        fullUrl = url;
                    } else {
                        // if starts with '/' strip that off
                        final String relPath;
                        if (url.startsWith("/") && url.length() > 1) {
                            relPath = url.substring(1);
                        } else {
                            relPath = url;
                        }
                        fullUrl = ServerChoice.webUrl + relPath;
                    }
                    // a failure from here on is logged with the resolved URL
                    urlString = fullUrl;
                    final String external = uri.getQueryParameter("external");
                    // Only "true", in any case, opens the link outside; a missing or other value
                    // opens it in the app.
                    if (external != null && "true".equalsIgnoreCase(external)) {
                        act.openLink(fullUrl, title);
                    } else {
                        act.openWebView(fullUrl, title);
                    }
                }
            } else if (host.equalsIgnoreCase("doc_ready")) {
                act.getLogger().info("js is loaded");
                markDocReady();
            } else if (host.equalsIgnoreCase("twitter_oauth")) {
                SettingsTwitterOauthActivity.handleOauthCallback(uri, act);
            } else if (host.equalsIgnoreCase("media")) {
                final String imgUrl = uri.getQueryParameter("url");
                if (imgUrl != null) {
                    final String externalString = uri.getQueryParameter("external");
                    final boolean external = externalString != null && externalString.equalsIgnoreCase("true");
                    final Uri parsed = Uri.parse(imgUrl);
                    final String host2 = parsed.getHost();
                    // When the app blocks ESPN media, a matching host gets a message and nothing
                    // opens, and no click event is tracked.
                    if (act.getApp().blocksEspnMedia() && host2 != null && espnPattern.matcher(host2).matches()) {
                        act.showMessage("No viewer available", "");
                        return true;
                    }
                    // Internal playback needs both a path the app can play and no external=true;
                    // otherwise the link opens with an empty title. The click is tracked on both
                    // branches.
                    if (act.getApp().canPlayInternally(parsed.getPath()) && !external) {
                        act.getLogger().info("launching internal viewer for: " + urlString);
                        Intent intent = new Intent(act, MP4VideoActivity.class);
                        intent.putExtra("url", imgUrl);
                        act.startActivity(intent);
                    } else {
                        act.openLink(imgUrl, "");
                    }
                    act.getApp().trackEvent(feedType(), "click", "highlight", 0L);
                } else {
                    act.getLogger().severe("empty url in media url: " + urlString);
                }
            } else if (host.equalsIgnoreCase("fantasy_reconnect")) {
                // A missing comp_id or site_id makes Integer.valueOf throw, which is caught and
                // logged below.
                act.launchFantasyImport(Integer.valueOf(uri.getQueryParameter("comp_id")), Integer.valueOf(uri.getQueryParameter("site_id")));
            } else if (host.equalsIgnoreCase("fantasy_settings")) {
                act.launchFantasyTeams();
            } else {
                act.getLogger().info("ignoring unexpected zalsavan url: " + host);
            }
        } catch (Throwable e) {
            act.getLogger().log(Level.SEVERE, "problem handling URL: " + urlString, e);
        }

        // App URLs are always consumed, including unknown hosts and handlers that threw.
        return true; // handled here
    }

    /**
     * Gives "gameFeed" only when the activity's class is exactly GamePageActivity, so a subclass
     * or a cleared activity gives "feed".
     */
    private String feedType() {
        return isGamePage() ? "gameFeed" : "feed";
    }

    private void markDocReady() {
        this.docReady = true;
    }

    public void setRescrollListener(ReScrollListener rescrollListener) {
        this.rescrollListener = rescrollListener;
    }

    /**
     * Needs both the WebView's finish and a script callback, in either order.
     */
    public boolean isReady() {
        return pageFinished && docReady;
    }

    public void setPageFinished(boolean pageFinished) {
        this.pageFinished = pageFinished;
    }

    /**
     * False after an error until a new page starts and finishes cleanly; the inline error page
     * keeps it false.
     */
    public boolean isPageLoaded() {
        return pageFinished && !hasError;
    }

    public boolean isAjaxPending() {
        return ajaxPending;
    }

    public void setAjaxPending(boolean ajaxPending) {
        this.ajaxPending = ajaxPending;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * A caller that loads its own error page sets this so onPageFinished treats that page's
     * about:blank finish as an error.
     */
    public void setErrorPageLoading(boolean errorPageLoading) {
        this.errorPageLoading = errorPageLoading;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        hasError = true;
        LoggingBase.getStaticLogger(ZalsavanWebViewClient.class).warning("SSL error: " + error);
        if (handler != null) {
            super.onReceivedSslError(view, handler, error);
        }
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    private boolean isGamePage() {
        final AbstractActivity act = activityRef.get();
        // Compares classes with equals, not instanceof.
        return act != null && act.getClass().equals(GamePageActivity.class);
    }

    /**
     * Until this is called, later offline errors do not start another reconnect attempt.
     */
    public void clearConnRetryTask() {
        this.connRetryTask = null;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPageData(byte[] pageData) {
        this.pageData = pageData;
    }

    public byte[] getPageData() {
        return pageData;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Lets a caller show progress before the WebView reports a start. Does nothing when already
     * loading or when the activity is gone, and loading then stays as it was.
     */
    public void startLoading() {
        if (!loading) {
            final AbstractActivity act = activityRef.get();
            if (act != null) {
                act.updateProgress(true);
                loading = true;
            }
        }
    }

    public String getTrackingLabel() {
        return trackingLabel;
    }

    /**
     * Arguments come in label, action, category order.
     */
    public void setTrackingInfo(String label, String action, String category) {
        this.trackingLabel = label;
        this.trackingAction = action;
        this.trackingCategory = category;
    }

    public String getTrackingCategory() {
        return trackingCategory;
    }

    public String getTrackingAction() {
        return trackingAction;
    }

    /**
     * Null until the first onPageStarted.
     */
    public WeakReference<WebView> getWebViewRef() {
        return webViewRef;
    }

    /**
     * Set only through setPageUrl; no WebView callback updates it.
     */
    public String getPageUrl() {
        return pageUrl;
    }

    public enum CONN_RETRY_STATE {
         DO_NOTHING, RETRY, ERROR;

        private  CONN_RETRY_STATE() {
        }

    }
}
