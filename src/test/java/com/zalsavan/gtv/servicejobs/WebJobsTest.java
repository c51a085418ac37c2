package com.zalsavan.gtv.servicejobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalsavan.gtv.activity.fantasy.FantasyImportSiteActivity;
import com.zalsavan.gtv.activity.fantasy.PlayerActivity;
import com.zalsavan.gtv.activity.friends.WebviewActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.nobar.DialogActivity;
import com.zalsavan.gtv.activity.nobar.FromCustomUrlActivity;
import com.zalsavan.gtv.activity.nobar.MP4VideoActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.settings.SettingsLoginActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import unnamed.ViewIds;

/** J73 and J74: deep links and web-to-app commands; in-app web pages and the dialog screen. */
public class WebJobsTest extends ServiceJobsHarness {

    /** Opens a link as the system does (VIEW): a spinner shows, then the screens the link leads to. */
    private List<Intent> openLink(String link) {
        launch(FromCustomUrlActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        List<Intent> started = new ArrayList<>();
        waitFor("the link's screen", () -> {
            for (Intent i; (i = nextStarted()) != null; )
                started.add(i);
            return started.size() > 1;
        });
        settle(200);
        for (Intent i; (i = nextStarted()) != null; )
            started.add(i);
        List<Intent> screens = new ArrayList<>();
        for (Intent i : started) {
            if (!i.getBooleanExtra("SPIN_ONLY", false))
                screens.add(i);
        }
        assertEquals(started.size() - 1, screens.size());
        return screens;
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    /** An in-app web page (the About page) as the user opens it; returns its web view. */
    private WebView openPage(String url, boolean viaHttpClient) {
        WebviewActivity page = launch(WebviewActivity.class, new Intent().putExtra("url", url)
                .putExtra("title", "About").putExtra("use_httpclient", viaHttpClient));
        return (WebView) page.findViewById(ViewIds.webview);
    }

    /** What the page's link taps lead to: the WebView hands each to the app's client. */
    private Intent tapLink(WebView web, String link) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        return nextStarted();
    }

    /** J73: a game link opens the game on the tab it names. */
    @Test
    public void deepLinkOpensTheGame() {
        Intent game = openLink("zalsavan://game/5001?tab=recap").get(0);
        assertOpens(GamePageActivity.class, game);
        assertEquals(5001, game.getIntExtra("game", -1));
        assertEquals("recap", game.getStringExtra("tab"));
    }

    /** J73: the link branches of the deep-link screen and the commands a page sends the app. */
    @Test
    public void linksAndPageCommands() {
        // T: a game link without its id opens the main screen
        assertOpens(GuideActivity.class, openLink("zalsavan://game").get(0));
        // a failed sign-in notice opens the main screen with the sign-in over it
        List<String> authFail = new ArrayList<>();
        for (Intent i : openLink("tt://auth_fail"))
            authFail.add(i.getComponent().getClassName());
        authFail.sort(null);
        assertEquals(List.of(GuideActivity.class.getName(), SettingsLoginActivity.class.getName()), authFail);

        WebView web = openPage(ServerChoice.webUrl + "apps/about/", false);
        assertEquals(3, tapLink(web, "tt://profile/3").getIntExtra("userId", -1));
        Intent page = tapLink(web, "zalsavan://webview?url=/apps/faq/&title=FAQ");
        assertOpens(WebviewActivity.class, page);
        assertEquals(ServerChoice.webUrl + "apps/faq/", page.getStringExtra("url"));
        assertEquals("FAQ", page.getStringExtra("title"));
        Intent player = tapLink(web, "zalsavan://player/77?team_id=9001&pos=QB");
        assertOpens(PlayerActivity.class, player);
        assertEquals(77, player.getIntExtra("playerId", -1));
        assertEquals("{\"team_id\":\"9001\",\"pos\":\"QB\"}", player.getStringExtra("params"));
        Intent reconnect = tapLink(web, "zalsavan://fantasy_reconnect?comp_id=2001&site_id=1");
        assertOpens(FantasyImportSiteActivity.class, reconnect);
        assertEquals(1, reconnect.getIntExtra("site_id", -1));
        // a clip plays in the app's own player, or outside when the page says so
        assertOpens(MP4VideoActivity.class, tapLink(web, "zalsavan://media?url=http://static.prod.example/clips/5001.mp4"));
        Intent outside = tapLink(web, "zalsavan://media?url=http://static.prod.example/clips/5001.mp4&external=true");
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://static.prod.example/clips/5001.mp4", outside.getDataString());
        // an ordinary link stays in the page; closeme closes it
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ServerChoice.webUrl + "apps/faq/"));
        tapLink(web, "zalsavan://closeme");
        assertTrue(((WebviewActivity) web.getContext()).isFinishing());
    }

    /** J74: an in-app page fetched by the app shows with its title; a dialog shows a title and HTML. */
    @Test
    public void webPageAndDialogShow() {
        WebView web = openPage(ServerChoice.webUrl + "game/5001/recap/", true);
        waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(visibleText((WebviewActivity) web.getContext()).startsWith("About"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Recap: New York Knights at San Francisco Fog</h1>"));
        // back goes back in the page's history before it leaves the page
        WebviewActivity page = (WebviewActivity) web.getContext();
        shadowOf(web).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());

        DialogActivity dialog = launch(DialogActivity.class, new Intent().putExtra("title", "TV schedule")
                .putExtra("msg", "<b>NET4</b> 18:00").putExtra("html", 1));
        assertEquals("TV schedule\n", visibleText(dialog));
        assertEquals("<b>NET4</b> 18:00", shadowOf((WebView) dialog.findViewById(ViewIds.dialog_html)).getLastLoadDataWithBaseURL().data);
    }

    /** J74: a page the server lacks, a mail link without a mail app, a dialog without content. */
    @Test
    public void webPageAndDialogErrors() {
        WebView web = openPage(ServerChoice.webUrl + "apps/nothing/", true);
        waitFor("the error page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Download failed; please try again later"));
        assertTrue(toastText(), toastText().startsWith("Download Failed"));
        // T: a mail link with no mail app installed
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        assertEquals("Cannot find app for email\nPlease install an email app\n", toastText());
        // offline, a page that fails is loaded again once the network is back
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        WebView about = openPage(ServerChoice.webUrl + "apps/about/", false);
        WebViewClient client = shadowOf(about).getWebViewClient();
        shadowOf(cm).setActiveNetworkInfo(null);
        client.onPageStarted(about, ServerChoice.webUrl + "apps/about/", null);
        client.onReceivedError(about, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", ServerChoice.webUrl + "apps/about/");
        shadowOf(cm).setActiveNetworkInfo(online);
        waitFor("the page to load again", () -> shadowOf(about).getReloadInvocations() == 1);
        // T: a dialog started without a message or url
        DialogActivity empty = launch(DialogActivity.class);
        assertTrue(empty.isFinishing());
        assertEquals("Error\n", toastText());
    }
}
