package com.zalsavan.gtv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v4.widget.DrawerLayout;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.settings.SettingsSportsSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.ColumnViewHolder;
import unnamed.GameCellHolder;
import unnamed.GameListAdapter;
import unnamed.LoginTask2;
import unnamed.ViewIds;

/**
 * The guide (J09): day columns from gamedates, each filled from games, the cells, refresh and a
 * tap on a game.
 */
public class GuideTest extends AppHarness {

    /** Opens the guide as the app's launchGuide does and waits for the live column's games. */
    GuideActivity openGuide() {
        GuideActivity g = launch(GuideActivity.class);
        waitFor("the live column's games", () -> {
            advance(100);
            return games(g, 0).size() > 0 && g.fetchingCodes.isEmpty() && g.initialScrollDone;
        });
        return g;
    }

    /** The game ids of the column with this code, in their shown order (empty without a column). */
    static List<Integer> games(GuideActivity g, int code) {
        ColumnViewHolder h = g.columnScroll.getColumnHolder(g.columnScroll.indexOfCode(code));
        if (h == null)
            return new ArrayList<>();
        GameListAdapter a = (GameListAdapter) h.list.getGameListAdapter();
        return a.isPlaceholderOnly() ? new ArrayList<>() : new ArrayList<>(a.getGames());
    }

    static List<String> columnTitles(GuideActivity g) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < g.columnScroll.getSize(); i++)
            titles.add(g.columnScroll.getColumnHolder(i).title.getText().toString());
        return titles;
    }

    /** The shown cell of a game in the column of this code, or null. */
    static View cell(GuideActivity g, int code, int gameId) {
        ListView list = g.columnScroll.getColumnHolder(g.columnScroll.indexOfCode(code)).list;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.getTag() instanceof GameCellHolder && Integer.valueOf(gameId).equals(((GameCellHolder) v.getTag()).gameId))
                return v;
        }
        return null;
    }

    /** The text of the toast shown last ("" without one). */
    static String toastText() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        return t == null || t.getView() == null ? "" : visibleText(t.getView());
    }

    /** Opens the drawer with the action bar's home button, running its slide to the end. */
    ExpandableListView openDrawer(AbstractActivity a) {
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
        DrawerLayout drawer = (DrawerLayout) a.findViewById(ViewIds.drawer_layout);
        waitFor("the drawer to open", () -> {
            advance(20);
            drawer.computeScroll(); // a frame of the slide (nothing draws here)
            return a.isDrawerOpen();
        });
        return (ExpandableListView) a.findViewById(ViewIds.sliding_list);
    }

    /** The drawer row whose title is this text, or null. */
    static View drawerRow(ExpandableListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(ViewIds.title);
            if (t != null && title.equals(t.getText().toString()))
                return list.getChildAt(i);
        }
        return null;
    }

    static String liveCount(View row) {
        TextView count = (TextView) row.findViewById(ViewIds.live_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void guideShowsSeedGamesByDayAndOpensTappedGame() {
        GuideActivity g = openGuide();
        // the seed's four games in progress make the live column, its count on the badge
        assertEquals(new HashSet<>(Arrays.asList(5001, 5002, 5003, 5004)), new HashSet<>(games(g, 0)));
        ColumnViewHolder live = g.columnScroll.getColumnHolder(g.columnScroll.indexOfCode(0));
        assertEquals("4", live.liveCount.getText().toString());
        List<String> titles = columnTitles(g);
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Yesterday", "Live", "Tomorrow")));
        assertEquals(titles.indexOf("Live") + 2, titles.indexOf("Tomorrow") + (titles.contains("Later Today") ? 0 : 1));
        // "Later" moves right until tomorrow shows; its games, by excitement (gex 90, 78, 60)
        while (!Arrays.asList(g.columnScroll.getVisibleColumnCodes()).contains(2)) {
            int left = g.columnScroll.getLeftVisibleIndex();
            g.columnScroll.getColumnHolder(left + g.columnScroll.getVisibleColumnCodes().length - 1).rightArrow.performClick();
            advance(100);
            assertTrue(g.columnScroll.getLeftVisibleIndex() > left);
        }
        waitFor("tomorrow's games", () -> games(g, 2).size() == 3);
        assertEquals(Arrays.asList(5006, 5007, 5010), games(g, 2));
        // a live cell: teams and the game clock
        View knights = cell(g, 0, 5001);
        assertNotNull(knights);
        String text = visibleText(knights);
        assertTrue(text, text.contains("Knights") && text.contains("Fog") && text.contains("Q"));

        // refresh from the menu asks the server again
        assertTrue(shadowOf(g).clickMenuItem(ViewIds.refresh_option));
        assertTrue(g.fetchRequest != null || g.gameDatesTask != null);
        waitFor("the refresh", () -> g.fetchRequest == null && g.gameDatesTask == null);

        // a tap opens that game's page
        knights.performClick();
        Intent page = nextStarted();
        assertEquals(GamePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(5001, page.getIntExtra("game", -1));
    }

    @Test
    public void refreshWithoutServerSaysUnableToUpdate() {
        GuideActivity g = openGuide();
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
        assertEquals("", liveCount(drawerRow(drawer, "Pro Football")));

        drawerRow(drawer, "Pro Football").findViewById(ViewIds.title_layout).performClick();
        assertEquals("pref_football_nfl", app.getFilter());
        GuideActivity nfl = follow(GuideActivity.class);
        waitFor("the football days", () -> {
            advance(100);
            return games(nfl, 2).size() == 2 && nfl.fetchingCodes.isEmpty();
        });
        assertEquals(Arrays.asList(5006, 5007), games(nfl, 2));
        assertEquals(-500, nfl.columnScroll.indexOfCode(0)); // no football in progress
        assertTrue(visibleText(nfl), visibleText(nfl).contains("PFL")); // the title: the league's short name
    }

    @Test
    public void myTeamsWithoutFavoritesAndFriendsWithoutFollowsSayWhy() throws Exception {
        // signed in as carla, who follows nobody, as the sign-in screen leaves it
        String token = app.encodeToken("carla@example.com", "carla123");
        assertEquals(0, new LoginTask2(app, token).execute2());
        app.saveToken2(token);
        GuideActivity g = openGuide();
        ExpandableListView drawer = openDrawer(g);

        drawerRow(drawer, "My Teams").findViewById(ViewIds.title_layout).performClick();
        assertTrue(toastText(), toastText().contains("Please add favorite teams"));
        assertEquals(SettingsSportsSelectActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(App.DEFAULT_FILTER, app.getFilter());

        drawerRow(openDrawer(g), "Friends Games").findViewById(ViewIds.title_layout).performClick();
        assertEquals(App.filterFriends, app.getFilter());
        GuideActivity friends = follow(GuideActivity.class);
        waitFor("the no-follows dialog", () -> latestDialog() != null && latestDialog().isShowing());
        assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("You are not following anyone. Find friends?"));
        assertTrue(visibleText(friends).contains("Friends Games"));
    }

    @Test
    public void friendsGamesAreTheDaysAndGamesFollowedUsersShared() throws Exception {
        // alice follows carla, who shared a live game (5001) and one of yesterday's (5014)
        String token = app.encodeToken("alice@example.com", "alice123");
        assertEquals(0, new LoginTask2(app, token).execute2());
        app.saveToken2(token);
        app.setGuideFilter(App.filterFriends);
        GuideActivity g = openGuide();
        waitFor("yesterday's shared game", () -> {
            advance(100);
            return games(g, -2).size() == 1 && g.friendsTask == null;
        });
        assertEquals(Arrays.asList("Yesterday", "Live"), columnTitles(g));
        assertEquals(Arrays.asList(5001), games(g, 0));
        assertEquals(Arrays.asList(5014), games(g, -2));
        assertEquals(null, latestDialog());
    }
}
