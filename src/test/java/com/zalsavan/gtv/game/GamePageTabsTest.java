/*
 * Checks the game page's tabs for finished, live, upcoming and unknown games, all opened through
 * openGame or a launch followed by awaitLoaded. Tab titles are read from the first child strip of
 * the indicator view, and each tab's content is read as the last data its web fragment's WebView
 * loaded. Other tests cover a deep link choosing the initial tab, refreshing while online and
 * offline, and the friends panel's POSTed web page. The PostingWebView shadow records the URL and
 * body a WebView posts, which lets the friends test replay that request by hand.
 */
package com.zalsavan.gtv.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.GamePageWebViewFragment;
import com.zalsavan.gtv.activity.nobar.FromCustomUrlActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.ArrayList;
import java.util.List;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import unnamed.ViewIds;

/** J15: the game page's tabs, from the game endpoint and the server's tab pages. */
@Config(shadows = AppHarness.PostingWebView.class)
public class GamePageTabsTest extends GamePageHarness {

    @Test
    public void finishedGameOpensWithItsTabsAndTabPages() {
        GamePageActivity page = openGame(5013);

        // A finished game gets recap, box score and graph tabs; compare the live game's three tabs
        // and the upcoming game's two below.
        assertEquals(List.of("GAME", "RECAP", "STATS", "BOX SCORE", "GRAPH"), tabTitles(page));
        String text = visibleText(page);
        // visibleText puts each text view on its own line, so the score block reads team, score,
        // team, score.
        assertTrue(text, text.contains("Harbors\n110\nKnights\n95"));
        assertTrue(text, text.contains("Highlights"));

        // the user taps RECAP in the tab strip
        tabStrip(page).getChildAt(1).performClick();
        // A tab's page loads only once the tab is selected, so this waits until its fragment's
        // WebView records a load.
        waitFor("recap page", () -> loaded(page, 1) != null);
        assertEquals(1, page.pager.getCurrentItem());
        ShadowWebView.LoadDataWithBaseURL recap = loaded(page, 1);
        assertTrue(recap.baseUrl, recap.baseUrl.startsWith("http://api.dev.example/game/5013/recap/?device_type=android"));
        assertTrue(recap.data, recap.data.contains("<h1>Recap: Boston Harbors at New York Knights</h1>"));

        // Index 4 is GRAPH, whose base URL points at the 2dgraph path rather than the game's tab
        // path.
        tabStrip(page).getChildAt(4).performClick();
        waitFor("graph page", () -> loaded(page, 4) != null);
        assertTrue(loaded(page, 4).baseUrl, loaded(page, 4).baseUrl.startsWith("http://api.dev.example/2dgraph/5013/"));
    }

    @Test
    public void linkTabRefreshAndFailures() throws Exception {
        // zalsavan://game/<id>?tab= from a page or a notification opens that tab (a live game: no recap)
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalsavan://game/5001?tab=stats"));
        // FromCustomUrlActivity turns the custom-scheme link into a game page start carrying the
        // tab as a "tab" extra.
        launch(FromCustomUrlActivity.class, link);
        Intent[] open = new Intent[1];
        waitFor("game page started", () -> {
            // Drains every started intent and keeps the last game page start, ignoring others.
            for (Intent i; (i = nextStarted()) != null; )
                if (i.getComponent().getClassName().equals(GamePageActivity.class.getName()))
                    open[0] = i;
            return open[0] != null;
        });
        assertEquals("stats", open[0].getStringExtra("tab"));
        GamePageActivity page = awaitLoaded(launch(GamePageActivity.class, open[0]));
        assertEquals(List.of("GAME", "STATS", "GRAPH"), tabTitles(page));
        // STATS is index 1 in this live game's tab list, so the "tab" extra selects it.
        waitFor("stats tab selected", () -> page.pager.getCurrentItem() == 1);

        // the refresh item fetches the game again
        GameData before = page.gameData;
        assertTrue(shadowOf(page).clickMenuItem(ViewIds.refresh_option));
        // A different GameData instance shows the game was fetched again, and a null refreshTask
        // shows the refresh finished.
        waitFor("refetched", () -> page.gameData != before && page.refreshTask == null);

        // offline: the page keeps what it has and says so
        server.stop();
        assertTrue(shadowOf(page).clickMenuItem(ViewIds.refresh_option));
        // (the stats tab's web page fails too; the screen shows one such message in 5 seconds, so when
        // the page's "Download Failed" comes first it is the one shown)
        waitFor("failed refresh", () -> page.refreshTask == null && shadowOf(app).getShownToasts().stream()
                .anyMatch(t -> visibleText(t.getView()).matches("(?s)(Cannot Update Game|Download Failed)\n.*")));
        assertNotNull(page.gameData);
        assertTrue(!page.isFinishing());
        // The server is restarted so the unknown-game step below gets a real answer.
        server.start();

        // a game the server doesn't know: the page gives up and goes home
        Intent bad = new Intent(app, GamePageActivity.class).putExtra("game", 9999);
        GamePageActivity lost = launch(GamePageActivity.class, bad);
        // For an id the server doesn't know, the page finishes itself and starts the guide.
        waitFor("bad game closes", lost::isFinishing);
        List<String> started = new ArrayList<>();
        for (Intent i; (i = nextStarted()) != null; )
            started.add(i.getComponent().getClassName());
        assertTrue(started.toString(), started.contains(GuideActivity.class.getName()));
    }

    @Test
    public void friendsWhoCheckedInShowOnTheGameTab() throws Exception {
        View friends = openGame(5001).findViewById(ViewIds.friends_lay);
        // Signed out, the friends panel stays hidden.
        assertEquals(View.GONE, friends.getVisibility());

        signIn("alice@example.com", "alice123"); // she follows Carla, who checked in to this game
        GamePageActivity page = openGame(5001);
        View shown = page.findViewById(ViewIds.friends_lay);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Waits for both the panel's WebView to exist and its POST to be recorded by the
        // PostingWebView shadow.
        waitFor("friends page asked for", () -> webIn(shown) != null && ((PostingWebView) Shadow.extract(webIn(shown))).postedUrl != null);
        PostingWebView web = Shadow.extract(webIn(shown));
        assertTrue(web.postedUrl, web.postedUrl.startsWith("http://api.dev.example/app/2.3/game/5001/friends/?device_type=android"));
        // The POST body is the user cookie, which is how the friends page knows who is asking.
        assertEquals("user_cookie=" + app.getCookie(), new String(web.postedData, StandardCharsets.UTF_8));

        HttpURLConnection c = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        c.setDoOutput(true);
        // Replays the WebView's POST with the same body to check what the server answers for this
        // user.
        c.getOutputStream().write(web.postedData);
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Carla Cruz</a> checked in to ") && html.contains(": Close one in the fourth</li>"));
    }

    @Test
    public void upcomingGamePreviewWaitsUntilSpoilersAreOk() {
        // With scores hidden, the preview tab waits behind a spoilers button instead of loading.
        app.setDisplayScores(false);
        GamePageActivity page = openGame(5005); // upcoming: a preview, and no graph yet
        assertEquals(List.of("GAME", "PREVIEW"), tabTitles(page));
        tabStrip(page).getChildAt(1).performClick();
        pump();
        GamePageWebViewFragment preview = (GamePageWebViewFragment) page.pagerAdapter.getFragment(1);
        assertEquals(View.VISIBLE, preview.spoilersButton.getVisibility());
        // Nothing has loaded yet, so the last loaded data is null.
        assertNull(loaded(page, 1));

        preview.spoilersButton.performClick();
        waitFor("preview after spoilers ok", () -> loaded(page, 1) != null);
        assertEquals(View.GONE, preview.spoilersButton.getVisibility());
        assertTrue(page.refreshLiveCounts());
        assertTrue(loaded(page, 1).data, loaded(page, 1).data.contains("<h1>Preview: "));
    }

    /**
     * Depth-first search returning the first WebView found, or null when there is none.
     */
    private static WebView webIn(View v) {
        if (v instanceof WebView)
            return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webIn(((ViewGroup) v).getChildAt(i));
                if (w != null)
                    return w;
            }
        return null;
    }

    private static ViewGroup tabStrip(GamePageActivity page) {
        // The indicator's first child is the row holding one TextView per tab, in pager order.
        return (ViewGroup) ((ViewGroup) page.findViewById(ViewIds.indicator)).getChildAt(0);
    }

    private static List<String> tabTitles(GamePageActivity page) {
        List<String> titles = new ArrayList<>();
        ViewGroup strip = tabStrip(page);
        for (int i = 0; i < strip.getChildCount(); i++)
            titles.add(((android.widget.TextView) strip.getChildAt(i)).getText().toString());
        return titles;
    }

    private static ShadowWebView.LoadDataWithBaseURL loaded(GamePageActivity page, int tab) {
        // getLastLoadDataWithBaseURL is null until the fragment's WebView loads data, which the
        // tests use as the "loaded" signal.
        WebView web = ((GamePageWebViewFragment) page.pagerAdapter.getFragment(tab)).webView;
        return shadowOf(web).getLastLoadDataWithBaseURL();
    }
}
