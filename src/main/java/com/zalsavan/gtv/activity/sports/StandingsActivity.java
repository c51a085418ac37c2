/*
 * Shows a league's standings page in a WebView. The sport slug and league come from intent extras
 * when a "league" extra is present, and otherwise from the app's current filter. Aggregate filters
 * such as all, favorites, top or custom close the screen, because they name no single league.
 * doRefresh, called on resume and when content is ready, checks that the league has standings and
 * then loads a content URL built from the two parts plus query parameters.
 */
package com.zalsavan.gtv.activity.sports;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.logging.Level;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.StandingsKeyListener;
import unnamed.StandingsWebViewClient;
import unnamed.League;

public class StandingsActivity extends AbstractActivity {
    public WebView webView;
    /**
     * Index 0 is the sport slug and index 1 is the league.
     */
    private String[] filterParts;

    public StandingsActivity() {
        super("Standings");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.standings_activity);

        if(getIntent()!=null && getIntent().hasExtra("league"))
            filterParts = new String[] {getIntent().getStringExtra("sport_slug"),getIntent().getStringExtra("league")};
        else
            filterParts = getApp().getFilterParts();

        // Needs at least two parts, and a first part that is a real sport rather than an aggregate
        // filter. Otherwise the activity finishes and webView stays null.
        if(filterParts==null || filterParts.length<2 || App.FILTER_ALL.equals(filterParts[0]) ||
                App.FILTER_FAVORITES.equals(filterParts[0]) || App.FILTER_TOP.equals(filterParts[0]) || App.FILTER_CUSTOM.equals(filterParts[0])) {
            getLogger().severe("no filter info for league standings. bailing out of standings.");
            finish();
        } else {
            webView = (WebView) findViewById(ViewIds.webview);
            webView.setWebViewClient(new StandingsWebViewClient(this, this));

            webView.getSettings().setJavaScriptEnabled(true);
            // The returned flag turns WebView database storage on or off. When it is false,
            // caching is disabled as well.
            boolean useRemoteContent = clearWebFormData();

            webView.getSettings().setDatabaseEnabled(useRemoteContent);

            // setMixedContentMode is only called on SDK levels above 20. Mixed-content mode lets
            // the page load http resources inside an https page.
            if(Build.VERSION.SDK_INT>20)
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

            if(!useRemoteContent)
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            webView.setOnKeyListener(new StandingsKeyListener(this));
            scheduleRefresh();
        }
    }

    public void onResume() {
        try {
            super.onResume();

            doRefresh();

            // The screen path is sent as /standings/<sport>/<league>.
            if(filterParts!=null && filterParts.length>=2)
                getApp().trackScreen("/standings/"+filterParts[0]+"/"+filterParts[1]);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE,"problem: ",t);
        }
    }

    @Override
    public boolean supportsNotifications() {
        return false;
    }

    public void onContentReady() {
        try {
        doRefresh();
         } catch (Throwable t) {
                 getLogger().log(Level.SEVERE,"problem: ",t);
             }
     }

    public void doRefresh() {
        try {
        // Nothing is done until the service is bound and the screen is visible.
        if(getService()==null || !isVisibleOnScreen())
            return;

        updateTitle();

        if(filterParts!=null && filterParts.length>=2) {
            final League league1 = getService().lookupSportText(filterParts[0], filterParts[1]);

            // Finishes when the league is unknown or has no standings. The URL is contentUrl +
            // sport/league/standings/index.html, followed by query parameters built from that
            // string.
            if(league1!=null) {
                if(!league1.hasStandings()) {
                    getLogger().severe("cannot show standings for: "+filterParts[0]+"/"+filterParts[1]);
                    finish();
                    return;
                }
                final StringBuilder standingsUrl = new StringBuilder(ServerChoice.contentUrl).append(filterParts[0]).append("/").append(filterParts[1]).append("/standings/index.html");
                standingsUrl.append(buildQueryParams(standingsUrl.toString()));
                getLogger().info("fetching: " + standingsUrl);
                webView.loadUrl(standingsUrl.toString());
            } else
                finish();
        }

        refreshSidebar();
        } catch (Throwable t) {
                 getLogger().log(Level.SEVERE,"problem: ",t);
             }
    }

    private void updateTitle() {
        if(filterParts!=null) {
            final String titleText;
            // The title is the looked-up sport text followed by " Standings".
            titleText = lookupSportText(filterParts[0],filterParts[1],getService());
            setTitle(titleText+" Standings");
        }
    }

    public long getRefreshInterval() {
        // Five minutes, in milliseconds.
        return 300000;
    }
}
