/*
 * Base for WebView feed tabs, driven by the fragment lifecycle and by doRefresh. The first
 * doRefresh, or any forced one, POSTs a user_cookie body to getUrl. Later calls run an incremental
 * JavaScript request instead, provided the client reports a ready page. checkEnvChanges clears
 * that ready flag when the login cookie, the sport, team, league-group or fantasy selections, or
 * the zipcode differ from the stored snapshots, or when the client reports an error; the next
 * refresh then does a full load. onResume starts a page timer, and onPause, onDestroy and onDetach
 * end it. Subclasses supply the URL and the spoiler rule, and must call setWebView.
 */
package com.zalsavan.gtv.activity.feed;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.FeedActivity;
import com.zalsavan.gtv.activity.game_page.AbstractGamePageFragment;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.Set;
import java.util.logging.Level;

import org.apache.http.util.EncodingUtils;

import unnamed.BaseTabFragment;
import unnamed.ColorIds;
import unnamed.LoggingBase;
import unnamed.ReScrollListener;
import unnamed.ScrollRetryTask;
import unnamed.SpoilerShowListener;
import unnamed.TabFragment;
import unnamed.ViewIds;

/**
 * Base for feed tabs that show a server page in a WebView. Full loads POST the user cookie; later
 * updates call JavaScript in the page. Whether the page has content is tracked by the
 * ZalsavanWebViewClient.
 */
public  abstract class  AbstractFeedFragment extends BaseTabFragment implements TabFragment, ReScrollListener {
    /**
     * Looked up from the activity in onActivityCreated; while it should be shown, doRefresh loads
     * nothing.
     */
    public Button spoilersButton;
    protected ZalsavanWebViewClient client;
    protected FeedActivity.FRAGS frag;
    /**
     * Scroll offset captured before each refresh; reScroll restores it, and 0 means there is
     * nothing to restore.
     */
    private int scrollY;
    /**
     * The app's selection sets as last seen; checkEnvChanges compares them with the current values
     * to decide on a full reload.
     */
    private Set<Integer> mSports;
    private Set<Integer> mTeams;
    private Set<Integer> mFantasy;
    private Set<Integer> mLeagueGroups;
    /**
     * Login cookie as last seen; it is first recorded only after the page has content.
     */
    private String mCookie;
    private String mZipcode;
    private boolean isPrefetch;
    private View comment_lay;

    private WebView webView = null;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (webView != null) {
            // Keeps the WebView's id so a recreated fragment can find the same view in the
            // activity.
            savedInstanceState.putInt("webViewId", webView.getId());
        }
        if (frag != null) {
            savedInstanceState.putInt("frag", frag.getIndex());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try {
            super.onActivityCreated(savedInstanceState);

            // Restores the tab only if setFrag has not already set it.
            if (frag == null && savedInstanceState != null) {
                frag = FeedActivity.FRAGS.fromIndex(savedInstanceState.getInt("frag"));
            }

            AbstractActivity activity = getFragsActivity();

            if (activity != null) {
                showHideCommentBox(activity);
            }

            // After recreation the WebView reference is lost, so it is found again by the saved
            // id.
            if (webView == null && activity != null && savedInstanceState != null) {
                int webviewId = savedInstanceState.getInt("webViewId");
                webView = (WebView) activity.findViewById(webviewId);
                if (webView == null) {
                    getLogger().warning("cannot get webview for id: " + webviewId);
                }
            }
            if (spoilersButton == null && activity != null) {
                this.spoilersButton = (Button) activity.findViewById(ViewIds.spoilers_button);
                if (spoilersButton != null) {
                    activity.expandWidthByDevice(spoilersButton);

                    boolean isShowSpoilers = isDisplaySpoilersButton(activity);
                    spoilersButton.setVisibility(isShowSpoilers ? View.VISIBLE : View.GONE);

                    spoilersButton.setOnClickListener(new SpoilerShowListener(this));
                }
            }

            if (activity != null) {
                // Each snapshot is taken only once, so a recreated fragment keeps comparing
                // against the selections its page was loaded with.
                if (mSports == null) {
                    mSports = activity.getApp().getSports();
                }
                if (mTeams == null) {
                    mTeams = activity.getApp().getTeams();
                }
                if (mLeagueGroups == null) {
                    mLeagueGroups = activity.getApp().getLeagueGroups();
                }
                if (mFantasy == null) {
                    mFantasy = activity.getApp().getFantasyTeams();
                }
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }

    }


    /**
     * Hides the comment box.
     */
    public void showHideCommentBox(AbstractActivity activity) {

        // Has no effect until setCommentLay has supplied the view.
        if (this.comment_lay != null && activity != null) {
            this.comment_lay.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        // Ends the page's timer so it does not keep polling while the fragment is paused.
        this.stopFeedCountPolling();

        super.onPause();
    }


    @Override
    public void onDestroy() {
        this.stopFeedCountPolling();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        this.stopFeedCountPolling();
        // On detach the page is also replaced with an empty document, in addition to ending the
        // timer.
        this.stopWebview();

        super.onDetach();
    }

    public void stopFeedCountPolling() {
        try {
            if (this.webView != null) {
                String name = frag != null ? frag.name() : "";
                getLogger().info("feed endTimer for frag: " + name);
                // A javascript: URL runs the script inside the currently loaded page.
                this.webView.loadUrl("javascript:ZalsavanFeed.endTimer()");
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        AbstractActivity activity = getFragsActivity();

        if (activity != null) {
            if (!this.testActive(activity)) {
                getLogger().info("skipping feed refresh since activity isn't active");
            }
            else {
                // A load is triggered only when the page has no content yet; a page that is
                // already ready is kept, and only its timer is restarted below.
                if (hasRefreshedOnce() == false) {
                    getLogger().info("resuming feed after testing true for first time");
                    this.doRefresh(false);
                } else {
                    getLogger().info("ignoring feed refresh while initial fetch ongoing");
                }
                // Polling starts only on a page the client reports ready.
                if (client != null && client.isReady() == true) {
                    this.startFeedCountPolling();
                }
            }
        }
    }

    private void startFeedCountPolling() {
        try {

            if (this.webView != null) {
                // The timer is not started while an incremental request is pending.
                if (client.isAjaxPending()) {
                    getLogger().info("ignoring feed count start--refresh underway");
                }
                else {
                    String name = frag != null ? frag.name() : "";
                    getLogger().info("start feed count for: " + name);
                    this.webView.loadUrl("javascript:ZalsavanFeed.startTimer()");
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }


    @Override
    public void doRefresh(boolean force) {
        try {

            AbstractActivity activity = getFragsActivity();

            if (activity != null) {
                if (!this.testActive(activity)) {
                    getLogger().info("skipping feed refresh for non-active fragment");
                }
                else {
                    // While the spoilers button should be shown, the method returns before loading
                    // anything, so the feed stays empty behind the button. Otherwise the button is
                    // hidden and the refresh continues.
                    if (spoilersButton != null) {
                        boolean isShowSpoilers = isDisplaySpoilersButton(activity);
                        if (isShowSpoilers) {
                            return;
                        }
                        spoilersButton.setVisibility(View.GONE);

                    }
                    if (webView != null) {
                        // The offset is saved before the page changes, so reScroll can return the
                        // user to the same place.
                        this.scrollY = webView.getScrollY();
                    }
                    // This may clear the ready flag, which turns this call from an incremental
                    // update into a full load.
                    checkEnvChanges();
                    // Ready and not forced: incremental update, unless one is pending. Otherwise:
                    // full load, if forced or if the client is not already loading.
                    if (hasRefreshedOnce() == true && !force) {
                        if (client != null && client.isAjaxPending()) {
                            getLogger().info("skipping feed incr update since already in progress");
                        }
                        else {
                            doIncrementalJsRefresh(activity);

                        }
                    } else {

                        if (force || downloadInProgress() == false) {
                            String url = getUrl();
                            getLogger().info("feed loading: " + url);

                            String cookie = activity.getApp().getUserCookie();
                            StringBuilder buf = new StringBuilder();
                            buf.append("user_cookie=").append(cookie);
                            // The POST body is "user_cookie=" followed by the app's cookie,
                            // encoded as UTF-8 bytes.
                            byte[] buff = EncodingUtils.getBytes(buf.toString(), "UTF-8");

                            if (this.webView != null) {
                                if (client != null) {
                                    String pageUrl = url;
                                    client.setPageUrl(pageUrl);
                                    client.setPageData(buff);
                                    // Setting the client's loading state before postUrl makes
                                    // downloadInProgress report true at once, so a second
                                    // doRefresh does not post again.
                                    if (!client.isLoading()) {
                                        getLogger().info("calling client.showSpinner in feed before postUrl " +
                                                "as startPage replacement");
                                        client.startLoading();
                                    }
                                }

                                this.webView.postUrl(url, buff);
                            }

                        } else {
                            getLogger().info("skipping feed load since download in progress");
                        }
                    }
                }
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }


    protected boolean testActive(AbstractActivity activity) {

        // Subclasses may override this to use a different notion of being active.
        return activity.isVisibleOnScreen();
    }

    private boolean downloadInProgress() {
        // With no client, no download is considered in progress.
        boolean result = this.client != null ? this.client.isLoading() : false;
        return result;
    }

    /**
     * Asks the page to fetch only what is new, unless such a request is already pending.
     */
    private void doIncrementalJsRefresh(AbstractActivity activity) {

        boolean blocked = false;
        boolean ajax = this.client != null ? this.client.isAjaxPending() : false;
        if (ajax) {

            getLogger().info("skipping feed js refresh since one is ongoing");
        } else {

            String url = getJsRefreshUrl();

            if (this.webView != null) {

                if (this.client != null) {
                    // The pending flag is set before the script runs, so overlapping refresh calls
                    // skip. Progress is shown only when a client exists to clear it later.
                    this.client.setAjaxPending(true);
                    blocked = true;
                }
                if (blocked) {
                    activity.updateProgress(true);
                }
                getLogger().info("calling js: " + url);
                this.webView.loadUrl(url);
            }
        }
    }

    /**
     * Marks the feed for a full reload when the login, the selections
     * or the zipcode have changed.
     */
    private void checkEnvChanges() {
        try {

            AbstractActivity activity = getFragsActivity();

            if (activity != null) {
                // Before the page first has content there is nothing to compare, so no snapshot is
                // updated.
                if (!hasRefreshedOnce()) {
                    return;
                }

                if (this.mCookie == null) {
                    this.mCookie = activity.getApp().getUserCookie();
                }
                else {
                    // A changed cookie forces a full reload and returns early, so the other
                    // snapshots are compared on a later call.
                    if (!this.mCookie.equals(activity.getApp().getUserCookie())) {
                        hasRefreshedOnce(false);
                        this.mCookie = activity.getApp().getUserCookie();

                        return;
                    }
                }

                // A client error forces a full reload; selections and zipcode are not compared on
                // this call.
                if (client != null && client.hasError()) {
                    hasRefreshedOnce(false);
                }

                else {
                    // If any one of the four sets differs, all four snapshots are replaced
                    // together and the page is marked for a full reload.
                    if (!this.mSports.equals(activity.getApp().getSports())
                            || !this.mTeams.equals(activity.getApp().getTeams())
                            || !this.mLeagueGroups.equals(activity.getApp().getLeagueGroups())
                            || !this.mFantasy.equals(activity.getApp().getFantasyTeams())) {
                        this.mSports = activity.getApp().getSports();
                        this.mTeams = activity.getApp().getTeams();
                        this.mLeagueGroups = activity.getApp().getLeagueGroups();
                        this.mFantasy = activity.getApp().getFantasyTeams();
                        hasRefreshedOnce(false);
                    }
                    // The zipcode is only recorded the first time; later calls compare against it.
                    if (this.mZipcode ==  null) {
                        this.mZipcode = activity.getApp().getZipcode();
                    }
                    else {
                        if (!this.mZipcode.equals(activity.getApp().getZipcode())) {
                            hasRefreshedOnce(false);
                            this.mZipcode = activity.getApp().getZipcode();
                        }
                    }
                }
            }

        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    protected String getJsRefreshUrl() {

        // Default script for the incremental update; subclasses may override it.
        return "javascript:ZalsavanFeed.updateWithSinceRequest()";
    }

    public abstract String getUrl();

    protected abstract boolean isShowSpoilersOverride(AbstractActivity activity);

    /**
     * Ties this fragment to its view and client. The feed id is set here when the tab is already
     * known, and otherwise in setFrag.
     */
    public void setWebView(WebView view, ZalsavanWebViewClient client) {
        this.client = client;

        this.webView = view;

        if (frag != null && client != null) {
            client.setFeedId(String.valueOf(frag.getIndex()));
        }

    }

    @Override
    public void reScroll() {

        if (this.scrollY != 0) {
            AbstractActivity activity = getFragsActivity();
            if (activity != null) {
                // Scrolls after a 100 ms delay through the activity's handler, so the page has
                // time to lay out first.
                activity.getHandler().postDelayed(new ScrollRetryTask(0, this.webView, activity, this.scrollY),
                        100);
            }
        }
    }

    /**
     * Make the comment prompt more visible in cases where
     * this seems necessary.
     *
     */
    public static void adjustCommentPrompt(View container) {
        try {
            if (container != null) {
                // Applies only to API level 10 and below. Each margin is halved with integer
                // division; for example, margins of 8, 5, 8, 5 become 4, 2, 4, 2.
                if (android.os.Build.VERSION.SDK_INT <= 10) {
                    /*
                     make bottom part of comment box appear differently.
                     */
                    View whiteBackground = container.findViewById(ViewIds.white_background);
                    if (whiteBackground != null) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) whiteBackground.getLayoutParams();
                        if (params != null) {
                            params.setMargins(params.leftMargin / 2,
                                    params.topMargin / 2,
                                    params.rightMargin / 2,
                                    params.bottomMargin / 2);

                            Resources resources = container.getResources();
                            if (resources != null) {
                                whiteBackground.setBackgroundColor(resources.getColor(ColorIds.dark_gray));
                            }

                        }
                    }
                }
            }
        } catch (Throwable t) {
            LoggingBase.getStaticLogger(AbstractFeedFragment.class).log(Level.SEVERE, "problem: ", t);
        }
    }

    public void setFrag(FeedActivity.FRAGS val) {
        this.frag = val;
        if (client != null) {
            // Keeps the client's feed id in step with the tab, whichever of setFrag and setWebView
            // runs first.
            client.setFeedId(String.valueOf(frag.getIndex()));
        }

    }

    protected void setCommentLay(View comment_lay) {
        this.comment_lay = comment_lay;
    }

    /**
     * @return TRUE if webView contains actual content.
     */
    public boolean hasRefreshedOnce() {
        // Returns false, and logs a warning, when no client has been set.
        boolean result = false;

        if (this.client != null) {
            result = client.isReady();
        }
        else {
            getLogger().warning("client not set");
        }

        return result;
    }

    public void hasRefreshedOnce(boolean val) {
        // Stores the flag on the client as its page-finished state. Setting it to true also
        // records a page view for the tab's tracking path.
        if (client != null) {
            client.setPageFinished(val);
            // update tracking url when set to true
            if (val && frag != null) {
                AbstractActivity activity = getFragsActivity();
                if (activity != null) {
                    activity.getApp().trackPageView(frag.getTrack());
                }
            }
        } else {
            getLogger().warning("client not set");
        }
    }

    public WebView getWebView() {
        return this.webView;
    }

    public void stopWebview() {
        try {
            getLogger().info("stopping webview by loading empty page");
            WebView web = getWebView();
            if (web != null) {
                // Loading a blank document replaces the feed page, which stops its scripts.
                web.loadData("<html></html>", "text/html", "utf-8");
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void isPrefetch(boolean isit) {
        this.isPrefetch = isit;
    }

    public abstract void setShowSpoilersOk();

    @Override
    public int getFragTypeNum() { return AbstractGamePageFragment.FragType.FEED.getType();}

    @Override
    public String getFragName() { return AbstractGamePageFragment.FragType.FEED.getName();}

    @Override
    public int getDynamicResNum() {
        // -1 is returned for every feed fragment.
        return -1;
    }

    private boolean isDisplaySpoilersButton(AbstractActivity activity) {
        // The button is shown only when the app is not set to show spoilers and the subclass
        // override returns true. With a null activity, only the override decides. For example, if
        // the app shows spoilers, the result is false whatever the override says.
        boolean result = true;

        if (activity != null) {
            if (activity.getApp().isShowSpoilers()) {
                result = false;
            }
        }
        if (result) {
            result = this.isShowSpoilersOverride(activity);
        }

        return result;
    }
 }
