/*
 * Robolectric tests drive the sports guide screen against the harness's server. Each test opens a
 * guide, waits until its fetch fields (fetchRequest, gameDatesTask, fetchingCodes) are clear, then
 * checks column contents, menu actions and the activity started next. Columns are addressed by
 * integer codes: 0 is the live column, and -2 and 2 are yesterday and tomorrow as these tests use
 * them. indexOfCode returns -500 when a code has no column. Filter and sort choices are stored on
 * the shared app object, so a guide launched or followed after a change reads them. Sign-in
 * through LoginRequest and saveToken2 comes before the guide opens, so favourites and follows are
 * already known.
 */
package com.zalsavan.gtv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.zalsavan.gtv.App;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.sports.GameSortType;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.activity.sports.StandingsActivity;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ColumnViewHolder;
import unnamed.DimensionIds;
import unnamed.GameCellHolder;
import unnamed.LoginRequest;
import unnamed.ViewIds;

/**
 * The guide (J09) by day, its drawer's filters and live counts (J10), sorting (J11), standings
 * (J12), the sponsor banner (J13) and the personalize prompt (J14).
 */
public class GuideTest extends GuideHarness {

    @Test
    public void guideShowsSeedGamesByDayAndOpensTappedGame() {
        GuideActivity g = openGuide();
        // the seed's four games in progress make the live column, its count on the badge
        assertEquals(new HashSet<>(Arrays.asList(5001, 5002, 5003, 5004)), new HashSet<>(games(g, 0)));
        // The live column is found through its code, and its holder's liveCount badge is read.
        ColumnViewHolder live = g.columnScroll.getColumnHolder(g.columnScroll.indexOfCode(0));
        assertEquals("4", live.liveCount.getText().toString());
        List<String> titles = columnTitles(g);
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Yesterday", "Live", "Tomorrow")));
        // Tomorrow sits two columns after Live when a Later Today column lies between them,
        // otherwise one after. With [Yesterday, Live, Later Today, Tomorrow] both sides give 1+2=3
        // and 3+0=3. Without Later Today they give 1+2=3 and 2+1=3.
        assertEquals(titles.indexOf("Live") + 2, titles.indexOf("Tomorrow") + (titles.contains("Later Today") ? 0 : 1));
        // "Later" moves right until tomorrow shows; its games, by excitement (gex 90, 78, 60)
        scrollToColumn(g, 2);
        // Tomorrow's games arrive only after the scroll, so the test polls until its column holds
        // three.
        waitFor("tomorrow's games", () -> games(g, 2).size() == 3);
        assertEquals(Arrays.asList(5006, 5007, 5010), games(g, 2));
        // a live cell: teams and the game clock
        View knights = cell(g, 0, 5001);
        assertNotNull(knights);
        String text = visibleText(knights);
        assertTrue(text, text.contains("Knights") && text.contains("Fog") && text.contains("Q"));

        // refresh from the menu asks the server again
        assertTrue(shadowOf(g).clickMenuItem(ViewIds.refresh_option));
        // The refresh may start either the fetch or the game-dates task; either one counts as
        // asking the server.
        assertTrue(g.fetchRequest != null || g.gameDatesTask != null);
        // Waiting for both to end lets the later tap act on a settled guide rather than one being
        // rebuilt.
        waitFor("the refresh", () -> g.fetchRequest == null && g.gameDatesTask == null);

        // a tap opens that game's page
        knights.performClick();
        Intent page = nextStarted();
        assertEquals(GamePageActivity.class.getName(), page.getComponent().getClassName());
        // The game id travels as the int extra "game"; the -1 default makes a missing extra fail
        // the check.
        assertEquals(5001, page.getIntExtra("game", -1));
    }

    @Test
    public void refreshWithoutServerSaysUnableToUpdate() {
        GuideActivity g = openGuide();
        // With the server stopped, the refresh has no answer and must end in the failure toast.
        server.stop();
        assertTrue(shadowOf(g).clickMenuItem(ViewIds.refresh_option));
        waitFor("the failed refresh", () -> toastText().contains("Unable to Update"));
        assertTrue(toastText().contains("Please try refreshing later."));
        // the columns keep what they showed
        assertEquals(4, games(g, 0).size());
    }

    @Test
    public void drawerShowsLiveCountsAndItsLeagueFiltersTheGuide() {
        GuideActivity g = openGuide();
        ExpandableListView drawer = openDrawer(g);
        // counts from gamecounts: all four live games, one of them Pro Basketball, none Pro Football
        waitFor("the live counts", () -> "4".equals(liveCount(drawerRow(drawer, "All Sports"))));
        assertEquals("1", liveCount(drawerRow(drawer, "Pro Basketball")));
        // A league with no live games shows an empty badge, not "0".
        assertEquals("", liveCount(drawerRow(drawer, "Pro Football")));

        drawerRow(drawer, "Pro Football").findViewById(ViewIds.title_layout).performClick();
        // The filter is saved on the app before the new guide starts, and follow() picks up that
        // started guide.
        assertEquals("pref_football_nfl", app.getFilter());
        GuideActivity nfl = follow(GuideActivity.class);
        waitFor("the football days", () -> {
            // Each poll calls advance(100) before checking, so delayed work can run between
            // checks.
            advance(100);
            // An empty fetchingCodes means no column is still loading, so the list checked next is
            // final.
            return games(nfl, 2).size() == 2 && nfl.fetchingCodes.isEmpty();
        });
        assertEquals(Arrays.asList(5006, 5007), games(nfl, 2));
        // -500 is what indexOfCode gives for a code with no column.
        assertEquals(-500, nfl.columnScroll.indexOfCode(0)); // no football in progress
        assertTrue(visibleText(nfl), visibleText(nfl).contains("PFL")); // the title: the league's short name
    }

    @Test
    public void myTeamsAndMySportsShowTheGamesOfTheFavorites() throws Exception {
        // alice's favourites: the New York Knights (101) and Pro Basketball (10)
        String token = app.encodeToken("alice@example.com", "alice123");
        // execute2 returns 0 for a good sign-in. The token is saved only after that, so later
        // requests run as alice.
        assertEquals(0, new LoginRequest(app, token).execute2());
        app.saveToken2(token);
        // Favourites arrive after the sign-in, so the guide must not open before hasFavoriteTeams
        // turns true.
        waitFor("alice's favourites", () -> app.hasFavoriteTeams());
        GuideActivity g = openGuide();
        ExpandableListView drawer = openDrawer(g);
        waitFor("the live counts", () -> "1".equals(liveCount(drawerRow(drawer, "My Teams"))));

        drawerRow(drawer, "My Teams").findViewById(ViewIds.title_layout).performClick();
        assertEquals(App.filterTeams, app.getFilter());
        GuideActivity teams = follow(GuideActivity.class);
        waitFor("the Knights' days", () -> {
            advance(100);
            // The poll waits for the column with code 5 to hold the Knights' one game there.
            return games(teams, 5).size() == 1 && teams.fetchingCodes.isEmpty();
        });
        assertEquals(Arrays.asList(5001), games(teams, 0));
        assertEquals(Arrays.asList(5011), games(teams, 5));
        // on a phone the fan icon stands beside the favourite: the Knights play away, on the left
        GameCellHolder knights = (GameCellHolder) cell(teams, 0, 5001).getTag();
        assertTrue(knights.team1Name.getText().toString().contains("Knights"));
        assertEquals(View.VISIBLE, knights.fanIcon1.getVisibility());
        assertEquals(View.INVISIBLE, knights.fanIcon2.getVisibility());
        assertEquals(-500, teams.columnScroll.indexOfCode(2)); // no Knights game tomorrow

        drawerRow(openDrawer(teams), "My Sports").findViewById(ViewIds.title_layout).performClick();
        assertEquals(App.filterMy, app.getFilter());
        GuideActivity sports = follow(GuideActivity.class);
        waitFor("the basketball days", () -> {
            advance(100);
            // The My Sports guide has loaded once a column with code -5 exists and the live column
            // holds one game.
            return sports.columnScroll.indexOfCode(-5) >= 0 && games(sports, 0).size() == 1;
        });
        assertEquals(Arrays.asList(5001), games(sports, 0));
        assertEquals(-500, sports.columnScroll.indexOfCode(2)); // no basketball tomorrow
        assertTrue(visibleText(sports).contains("My Sports"));
    }

    @Test
    public void myTeamsWithoutFavoritesAndFriendsWithoutFollowsSayWhy() throws Exception {
        // signed in as carla, who follows nobody, as the sign-in screen leaves it
        String token = app.encodeToken("carla@example.com", "carla123");
        assertEquals(0, new LoginRequest(app, token).execute2());
        app.saveToken2(token);
        GuideActivity g = openGuide();
        ExpandableListView drawer = openDrawer(g);

        drawerRow(drawer, "My Teams").findViewById(ViewIds.title_layout).performClick();
        // With no favourite teams, My Teams does not filter: it toasts and opens sports selection,
        // and the stored filter stays the default.
        assertTrue(toastText(), toastText().contains("Please add favorite teams"));
        assertEquals(SettingsSportsSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(App.DEFAULT_FILTER, app.getFilter());

        drawerRow(openDrawer(g), "Friends Games").findViewById(ViewIds.title_layout).performClick();
        assertEquals(App.filterFriends, app.getFilter());
        GuideActivity friends = follow(GuideActivity.class);
        // The no-follows dialog appears only once the friends guide has started and looked up
        // follows.
        waitFor("the no-follows dialog", () -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("You are not following anyone. Find friends?"));
        assertTrue(visibleText(friends).contains("Friends Games"));
    }

    @Test
    public void friendsGamesAreTheDaysAndGamesFollowedUsersShared() throws Exception {
        // alice follows carla, who shared a live game (5001) and one of yesterday's (5014)
        String token = app.encodeToken("alice@example.com", "alice123");
        assertEquals(0, new LoginRequest(app, token).execute2());
        app.saveToken2(token);
        // The filter is stored before the guide opens, so it starts straight on friends games
        // without a drawer tap.
        app.setGuideFilter(App.filterFriends);
        GuideActivity g = openGuide();
        waitFor("yesterday's shared game", () -> {
            advance(100);
            return games(g, -2).size() == 1 && g.friendsTask == null;
        });
        // Only days with a shared game get a column, so there is no Tomorrow here.
        assertEquals(Arrays.asList("Yesterday", "Live"), columnTitles(g));
        assertEquals(Arrays.asList(5001), games(g, 0));
        assertEquals(Arrays.asList(5014), games(g, -2));
        // Because alice follows someone, no no-follows dialog is left behind.
        assertEquals(null, latestDialog());
    }

    @Test
    public void sortByStartTimeReordersTheColumnsAndIsKept() {
        GuideActivity g = openGuide();
        // Scrolling to yesterday's column makes its games load.
        scrollToColumn(g, -2);
        // yesterday's fixed-time games (the from-now game that is over, 5013, joins them) by excitement:
        // gex 93, 77, 40
        waitFor("yesterday's games", () -> fixedYesterday(g).size() == 3);
        // Other games of yesterday may share the column; fixedYesterday keeps only these three, so
        // the order checked is the sort order.
        assertEquals(Arrays.asList(5014, 5016, 5015), fixedYesterday(g));

        assertTrue(shadowOf(g).clickMenuItem(ViewIds.sort_option));
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Excitement rating", "Start time"), Arrays.asList(shadowOf(sort).getItems()).stream().map(CharSequence::toString).collect(java.util.stream.Collectors.toList()));
        // Item 1 is "Start time", as the list checked above shows.
        shadowOf(sort).clickOnItem(1);
        // by start time: 18:00, 19:30, 20:55
        assertEquals(Arrays.asList(5014, 5015, 5016), fixedYesterday(g));
        assertFalse(sort.isShowing());
        // The choice is stored on the app as 1, and a guide launched afterwards reads it back as
        // SORT_CLOCK.
        assertEquals(1, app.getGameSort());
        assertEquals(GameSortType.SORT_CLOCK, launch(GuideActivity.class).sortType);
    }

    /**
     * retainAll drops every id except the three fixed-time games and keeps the order games() gave.
     */
    static List<Integer> fixedYesterday(GuideActivity g) {
        List<Integer> ids = games(g, -2);
        ids.retainAll(Arrays.asList(5014, 5015, 5016));
        return ids;
    }

    @Test
    public void sortAndStandingsBeforeTheServiceIsBoundSayNotReady() {
        // the menu is used before the service connection arrives on the main thread
        GuideActivity g = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertNull(g.getService());
        shadowOf(g).clickMenuItem(ViewIds.sort_option);
        // Sort and standings give different toasts when the service is missing, and neither opens
        // a dialog.
        assertEquals("Not Ready\nPlease try again later.\n", toastText());
        shadowOf(g).clickMenuItem(ViewIds.standings_option);
        assertEquals("Not Initialized\nPlease try again later.\n", toastText());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void standingsOpenFromTheLeagueChooserOrStraightFromALeagueGuide() {
        GuideActivity g = openGuide();
        assertTrue(shadowOf(g).clickMenuItem(ViewIds.standings_option));
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Standings for League:", shadowOf(chooser).getTitle().toString());
        List<String> leagues = new ArrayList<>();
        for (CharSequence c : shadowOf(chooser).getItems())
            leagues.add(c.toString());
        // leagues with standings only
        assertTrue(leagues.toString(), leagues.contains("Pro Football") && !leagues.contains("College Basketball"));
        // The league is picked by its label's index, so the test holds whatever order the chooser
        // lists.
        shadowOf(chooser).clickOnItem(leagues.indexOf("Pro Football"));
        StandingsActivity standings = follow(StandingsActivity.class);
        String url = shadowOf(standings.webView).getLastLoadedUrl();
        // The standings page URL is contentUrl followed by the sport and league path and a query
        // string.
        assertTrue(url, url.startsWith(ServerChoice.contentUrl + "football/nfl/standings/index.html?"));
        assertTrue(visibleText(standings).contains("PFL Standings"));

        // the guide of one league with standings opens them at once
        app.setGuideFilter("pref_hockey_nhl");
        GuideActivity nhl = launch(GuideActivity.class);
        waitFor("the hockey guide", () -> nhl.getService() != null);
        assertTrue(shadowOf(nhl).clickMenuItem(ViewIds.standings_option));
        Intent next = nextStarted();
        assertEquals(StandingsActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries no league extra. Launching it still loads the hockey standings page,
        // as the next check shows.
        assertFalse(next.hasExtra("league"));
        String hockeyUrl = shadowOf(launch(StandingsActivity.class, next).webView).getLastLoadedUrl();
        assertTrue(hockeyUrl, hockeyUrl.startsWith(ServerChoice.contentUrl + "hockey/nhl/standings/index.html?"));
    }

    @Test
    public void sponsoredLeagueShowsItsBannerAndATapOpensTheLink() {
        // football is sponsored (sponsor 7); its guide, chosen once the app knows its leagues, loads
        // the banner through the sponsor's redirect; the first tap after it shows opens the link
        openGuide();
        app.setGuideFilter("pref_football_nfl");
        GuideActivity g = launch(GuideActivity.class);
        waitFor("the football days", () -> {
            advance(100);
            // The banner is looked for only after the first scroll and both fetches are done.
            return g.initialScrollDone && g.gameDatesTask == null && g.fetchRequest == null;
        });
        ImageView banner = (ImageView) g.findViewById(ViewIds.banner);
        waitFor("the banner", () -> {
            advance(100);
            return banner.getVisibility() == View.VISIBLE && banner.getDrawable() != null;
        });
        assertEquals("7", g.leagueSponsor.getId());
        // the image asked for is as wide as the shown columns (as measured then) less the padding,
        // 75 dp high
        Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
        int padding = g.getResources().getDimensionPixelSize(DimensionIds.banner_padding);
        int columns = g.columnScroll.getColumnWidth() * g.columnScroll.getVisibleColumnCodes().length;
        // The bitmap width must be above nine tenths of the columns' width less both paddings, and
        // at most the full width less both paddings. With columns of 300 px, 3 shown and padding
        // 10, that range is over 790 and up to 880.
        assertTrue(image.getWidth() + " of " + columns, image.getWidth() > columns * 9 / 10 - 2 * padding && image.getWidth() <= columns - 2 * padding);
        // The requested height is 75 dp converted with the app's dpToPx.
        assertEquals(app.dpToPx(75), image.getHeight());

        banner.performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The tap opens a view intent for the sponsor's web address with id 7.
        assertEquals("http://web.prod.example/sponsors/7/", link.getDataString());

        // a league without sponsors shows none
        app.setGuideFilter("pref_hockey_nhl");
        GuideActivity nhl = launch(GuideActivity.class);
        waitFor("the hockey guide", () -> {
            advance(100);
            return nhl.getService() != null && nhl.initialScrollDone;
        });
        // The hockey guide hides the banner entirely (GONE), so it takes no space.
        assertEquals(View.GONE, nhl.findViewById(ViewIds.banner).getVisibility());
    }

    @Test
    public void personalizePromptShowsUntilThereAreFavorites() throws Exception {
        GuideActivity g = openGuide();
        View prompt = g.findViewById(ViewIds.personalize_layout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("Personalize Scoreline - Pick Favorites\n", visibleText(prompt));
        // Personalize now opens sports selection, the same screen My Teams sends to when there are
        // no favourites.
        g.findViewById(ViewIds.personalize_now).performClick();
        assertEquals(SettingsSportsSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        // alice's favourites come with her sign-in; the guide then has no prompt
        String token = app.encodeToken("alice@example.com", "alice123");
        assertEquals(0, new LoginRequest(app, token).execute2());
        app.saveToken2(token);
        // Favourites arrive after sign-in; the new guide launched next must see them to drop the
        // prompt.
        waitFor("alice's favourites", () -> app.hasAnyFavorites());
        GuideActivity again = launch(GuideActivity.class);
        assertEquals(View.GONE, again.findViewById(ViewIds.personalize_layout).getVisibility());
    }

    @Test
    public void reloadAfterADayOldFetchKeepsTheDayColumns() {
        GuideActivity g = openGuide();
        waitFor("the first refresh", () -> g.fetchRequest == null && g.gameDatesTask == null);
        List<String> before = columnTitles(g);
        assertTrue(before.toString(), before.containsAll(Arrays.asList("Yesterday", "Live", "Tomorrow")));
        // the guide was last fetched two days ago: refresh clears all columns and loads them again
        g.lastFetchDate = new Date(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        assertTrue(shadowOf(g).clickMenuItem(ViewIds.refresh_option));
        // A non-null gameDatesTask right after the click shows the refresh took the full reload
        // path.
        assertNotNull(g.gameDatesTask);
        waitFor("the reload", () -> {
            advance(100);
            return g.gameDatesTask == null && g.fetchRequest == null && g.fetchingCodes.isEmpty();
        });
        // After the reload the day columns are rebuilt with the same titles in the same order.
        assertEquals(before, columnTitles(g));
    }
}
