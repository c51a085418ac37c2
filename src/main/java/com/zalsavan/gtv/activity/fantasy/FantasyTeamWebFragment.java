/*
 * Shows one of three fantasy web pages (team roster, league or talk) for one team inside a
 * WebView, and picks the page address, analytics path and JavaScript refresh by page type. The
 * page type and team id come from the two-argument constructor and are carried across re-creation
 * only through the saved-state bundle, which onCreateView reads back before building anything.
 * onCreateView inflates the layout, shows the input container only on the talk page, wires the
 * edit field's listeners, configures the WebView and hands it and its client to the base class
 * through setWebView. The base class later asks getUrl, doRefresh and getJsRefreshUrl what to
 * load, and getUrl takes its extra query parameters from the hosting FantasyTeamActivity.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.feed.AbstractFeedFragment;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

import unnamed.FantasyTeamKeyListener;
import unnamed.FantasyTeamLongClickListener;
import unnamed.FantasyTeamShareClickListener;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.LoadingChromeClient;
import unnamed.ReScrollListener;

public class FantasyTeamWebFragment extends AbstractFeedFragment
        implements ReScrollListener {

    /**
     * Each constant carries the int code that is written to the saved-state bundle, and fromType
     * maps a code back by a linear search; an unknown code such as 7 falls back to
     * PAGE_TYPE_PLAYER.
     */
    public enum PageType {
        PAGE_TYPE_PLAYER(0),
        PAGE_TYPE_LEAGUE(1),
        PAGE_TYPE_TALK(2);

        /**
         * This is the value stored under "type", so codes must stay unique and unchanged for
         * restored fragments to reopen on the same page.
         */
        final int mType;

        private PageType(int type) {
            this.mType = type;
        }

        public static PageType fromType(int type) {
            for (PageType v : values()) {
                if (v.mType == type) {
                    return v;
                }
            }

            return PAGE_TYPE_PLAYER;
        }
    }

    /**
     * Stays the player page when the framework re-creates the fragment through the no-argument
     * constructor and the bundle holds no type.
     */
    private PageType mPageType = PageType.PAGE_TYPE_PLAYER;
    /**
     * Ends up 0 when neither the constructor nor saved state supplied it, since Bundle.getInt
     * returns 0 for a missing key; getUrl then builds a path with team 0.
     */
    public int teamId;

    public FantasyTeamWebFragment() {
    }

    /**
     * The arguments are kept only in fields, not in a Bundle, so they survive re-creation only
     * through onSaveInstanceState.
     */
    public FantasyTeamWebFragment(final PageType type, final int teamId) {
        mPageType = type;
        this.teamId = teamId;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the page type is restored here; the team id is read back in onCreateView.
        if (savedInstanceState != null) {
            mPageType = PageType.fromType(savedInstanceState.getInt("type"));
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys must match the reads in onCreate and onCreateView.
        outState.putInt("type", mPageType.mType);
        outState.putInt("teamId", teamId);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            teamId = savedInstanceState.getInt("teamId");
            mPageType = PageType.fromType(savedInstanceState.getInt("type"));
        }

        final View fragView = inflater.inflate(
                LayoutResources.fantasy_team_web_fragment,
                container,
                false);
        // With no inflated view the fragment returns null and none of the WebView setup below
        // runs.
        if (fragView == null) {
            return null;
        }
        ((LinearLayout) fragView.findViewById(ViewIds.zalsavan_it_container)).setVisibility(
                mPageType == PageType.PAGE_TYPE_TALK ? View.VISIBLE : View.GONE);

        // When no activity is attached, the view is returned without listeners or WebView setup.
        final AbstractActivity act = getFragsActivity();
        if (act != null) {
            final EditText editText = (EditText) fragView.findViewById(ViewIds.zalsavan_edit);
            if (editText != null) {
                // One share listener serves the click and is also handed to the long-click
                // listener.
                final FantasyTeamShareClickListener l = new FantasyTeamShareClickListener(this);
                editText.setOnClickListener(l);
                editText.setOnLongClickListener(new FantasyTeamLongClickListener(this, l));
                if (act.getApp().isGoogleTv()) {
                    editText.setOnKeyListener(new FantasyTeamKeyListener(this));
                }
            }

            adjustCommentPrompt(fragView);

            // init webview
            final WebView webView = (WebView) fragView.findViewById(ViewIds.webview);

            // make it transparent
            webView.setBackgroundColor(Color.TRANSPARENT);

            final WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);

            // The tag is set on the view for every page type, not only the talk page.
            fragView.setTag("smackTalk");

            // setMixedContentMode exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // allow passive mixed http/https content
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            // Only the talk page gets a database path and DOM storage; a failure setting the path
            // is logged and DOM storage is still enabled.
            if (mPageType == PageType.PAGE_TYPE_TALK) {
                //HTML5 Client side storage
                try {
                    settings.setDatabasePath("/data/data/" + act.getPackageName() + "/databases/gamefeed");
                } catch (Throwable e) {
                    getLogger().log(Level.INFO, "Cannot set webview db path; no problem." + e);
                }

                settings.setDomStorageEnabled(true);
            }

            final ZalsavanWebViewClient client = new ZalsavanWebViewClient(act, this);
            webView.setWebViewClient(client);
            setWebView(webView, client);

            // The return value of clearWebFormData is used as the logged-in flag: when false,
            // WebView databases are off and the cache is bypassed.
            final boolean loggedIn = act.clearWebFormData();
            settings.setDatabaseEnabled(loggedIn);
            if (!loggedIn) {
                // do not use the webview cache
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }

            webView.setWebChromeClient(new LoadingChromeClient());

            // draw the scrollbars over the content at the edge
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        }

        return fragView;
    }

    @Override
    public void onResume() {
        super.onResume();

        final AbstractActivity act = getFragsActivity();
        if (act != null) {
            act.getApp().trackPage(getTrack());
        }
    }

    /**
     * Maps the page type to the analytics path sent on each resume, e.g. the league page tracks
     * "/fantasy/league".
     */
    private String getTrack() {
        final StringBuilder buf = new StringBuilder();
        switch (mPageType) {
            case PAGE_TYPE_PLAYER:
                buf.append("/fantasy/players");
                break;
            case PAGE_TYPE_LEAGUE:
                buf.append("/fantasy/league");
                break;
            case PAGE_TYPE_TALK:
                buf.append("/fantasy/smack");
                break;
        }
        return buf.toString();
    }

    /**
     * Example: a player page for team 42 with a TV provider builds baseUrl +
     * "app/2.3/fantasy/team/42/?tv_provider=" plus the provider, then appends whatever
     * buildQueryParams returns for that string.
     */
    @Override
    public String getUrl() {
        final StringBuilder buf = new StringBuilder(
                ServerChoice.baseUrl + "app/2.3/fantasy/");
        switch (mPageType) {
            case PAGE_TYPE_PLAYER:
                buf.append("team/");
                break;
            case PAGE_TYPE_LEAGUE:
                buf.append("league/");
                break;
            case PAGE_TYPE_TALK:
                buf.append("talk/");
                break;
        }
        buf.append(String.valueOf(teamId)).append("/?");

        final FantasyTeamActivity fta = getFantasyTeamAct();
        // Without a FantasyTeamActivity host the URL ends at "/?" with no parameters.
        if (fta == null) {
            return buf.toString();
        }

        if (mPageType == PageType.PAGE_TYPE_PLAYER) {
            // pass the user's tv provider info
            final String tvProvide = fta.getApp().getTvProvider();
            // The provider is appended only on the player page and only when non-empty, with no
            // separator after it before the activity's parameters.
            if (tvProvide != null && tvProvide.length() > 0) {
                buf.append("tv_provider=").append(tvProvide);
            }
        }

        buf.append(fta.buildQueryParams(buf.toString()));
        return buf.toString();
    }

    @Override
    public void doRefresh(boolean showProgress) {
        // The flag is cleared before the base refresh runs so that call sees it cleared.
        if (mPageType == PageType.PAGE_TYPE_LEAGUE) {
            // in league, always do a full refresh
            hasRefreshedOnce(false);
        }

        super.doRefresh(showProgress);
    }

    @Override
    protected String getJsRefreshUrl() {
        // The player page reloads through a page function; the other pages use the base class's
        // JavaScript URL.
        return mPageType == PageType.PAGE_TYPE_PLAYER
                ? "javascript: refresh_latest_roster()"
                : super.getJsRefreshUrl();
    }

    /**
     * The cast assumes the host is a FantasyTeamActivity; with no activity attached it returns
     * null, which getUrl handles.
     */
    public FantasyTeamActivity getFantasyTeamAct() {
        return (FantasyTeamActivity) getActivity();
    }

    /**
     * Spoiler display is never overridden on these pages, and the setShowSpoilersOk callback below
     * does nothing.
     */
    @Override
    protected boolean isShowSpoilersOverride(final AbstractActivity activity) {
        return false;
    }

    @Override
    public void setShowSpoilersOk() {
    }
}
