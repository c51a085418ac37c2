/*
 * Shows one player's profile page in a WebView and reloads it whenever the activity resumes, its
 * content becomes ready or a new player arrives by intent. doCreate takes the player id from the
 * intent or saved state and finishes with RESULT_CANCELED when no positive id is found; it then
 * sets up the WebView and reads extra query parameters from a JSON "params" extra. doRefresh
 * stores the current scroll offset, builds the player URL with those parameters, POSTs the user
 * cookie to it, refreshes the sidebar and, on Google TV, tries to focus the custom action view
 * until that succeeds once. reScroll puts back the saved offset after loading, and onNewIntent
 * swaps in a new player and its parameters before reloading.
 */
package com.zalsavan.gtv.activity.fantasy;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fragments.GameListFragment;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseTabFragment;
import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.Refreshable;
import unnamed.ReScrollListener;

public class PlayerActivity extends AbstractActivity
        implements ReScrollListener, Refreshable {

    private int playerId;
    private WebView webView;
    /**
     * Key-value pairs from the "params" extra, appended as query parameters on every load and
     * emptied when a new player intent arrives.
     */
    private final Map<String, String> params = new HashMap<>();

    public PlayerActivity() {
        super("Player Summary");
    }

    @Override
    public void doCreate(final Bundle savedInstanceState) {
        setContentView(LayoutResources.player);

        // -1 marks a missing extra; only that value triggers the saved-state fallback below.
        playerId = getIntent().getIntExtra("playerId", -1);
        getLogger().info("got create for player: " + playerId);

        if (playerId == -1 && savedInstanceState != null) {
            playerId = savedInstanceState.getInt("playerId");
            getLogger().warning("using save ID for player: " + playerId);
        }

        // Ids of zero or below are rejected too: an intent carrying 0 skips the saved-state
        // fallback and the activity finishes.
        if (playerId <= 0) {
            getLogger().warning("bailing: cannot get id for player profile");
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // init webview
        webView = (WebView) findViewById(ViewIds.webview);
        final WebViewClient client = new ZalsavanWebViewClient(this, this);
        webView.setWebViewClient(client);

        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setJavaScriptEnabled(true);

        // The cache is turned off whatever the login state; the login flag below controls only
        // WebView databases.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        final boolean loggedIn = clearWebFormData();
        webView.getSettings().setDatabaseEnabled(loggedIn);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // allow passive mixed http/https content
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        readParams(getIntent());
    }

    /**
     * Each value is read with getString, so a JSON number such as {"team":5} is stored as "5"; on
     * a parse error the pairs already put are kept and the error is logged.
     */
    private void readParams(Intent intent) {
        String paramString = intent.getStringExtra("params");
        if (paramString != null) {
            try {
                final JSONObject paramVals = new JSONObject(paramString);
                final Iterator<String> keys = paramVals.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    params.put(k, paramVals.getString(k));
                }
            } catch (final JSONException e) {
                getLogger().log(Level.SEVERE, "Cannot handle: ", e);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("playerId", playerId);
    }

    @Override
    public void onResume() {
        super.onResume();

        doRefresh();

        // track
        getApp().trackPage("/player/" + playerId);
    }

    @Override
    public BaseTabFragment createSidebarFragment() {
        return createGameListFragment();
    }

    protected GameListFragment createGameListFragment() {
        return new GameListFragment(true);
    }

    /**
     * Captured at the start of each doRefresh and applied by reScroll; 0 means stay at the top.
     */
    private int scrollPosition;
    /**
     * Set from hasFocus after requestFocus, so focus is requested on every refresh until it has
     * actually been taken once.
     */
    private boolean focusRequested2;

    @Override
    public void doRefresh() {
        try {
            // remember the scroll position to restore after loading
            scrollPosition = webView.getScrollY();

            String urlStr = ServerChoice.baseUrl
                    .concat("app/")
                    .concat("2.3/")
                    .concat("player/")
                    .concat(String.valueOf(playerId))
                    .concat("/");
            // Uri.Builder encodes each parameter, e.g. player 12 with {team: 5} gives baseUrl +
            // "app/2.3/player/12/?team=5", and buildQueryParams is then given that string.
            final Uri.Builder uri = Uri.parse(urlStr).buildUpon();
            for (final String key : params.keySet()) {
                uri.appendQueryParameter(key, params.get(key));
            }
            urlStr = uri.toString();

            String loadUrl = urlStr + buildQueryParams(urlStr);
            getLogger().info("player loading: " + loadUrl);
            // The cookie goes in the POST body as UTF-8 bytes, not in the URL.
            final String postStr = "user_cookie=" + getApp().getUserCookie();
            if(webView != null) {
                webView.postUrl(loadUrl, EncodingUtils.getBytes(postStr, "UTF-8"));
            }

            refreshSidebar();

            if(!focusRequested2 && getApp().isGoogleTv()) {
                View v = getCustomActionView();
                if(v != null) {
                    v.requestFocus();
                    focusRequested2 = v.hasFocus();
                }
            }
        } catch (final Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    @Override
    public void onContentReady() {
        doRefresh();
    }

    @Override
    public void reScroll() {
        if (scrollPosition > 0) {
            webView.scrollTo(0, scrollPosition);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Unlike doCreate, an id of 0 is accepted here; an intent with no id is ignored and the
        // current page stays.
        final int pid = intent.getIntExtra("playerId", -1);
        getLogger().warning("got new intent for player: " + pid);
        if(pid > -1) {
            playerId = pid;
            // Parameters are cleared before reading so none from the previous player carry over.
            params.clear();
            readParams(intent);
            doRefresh();
        }
    }
}
