package com.zalsavan.gtv.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import unnamed.GameCellHolder;

/**
 * J81: the guide on a large device without touch, driven by a remote's D-pad.
 */
@Config(qualifiers = "xlarge-land-television-notouch")
public class GuideDpadTest extends GuideHarness {

    /** Presses and releases a key on the activity, as the remote does. */
    boolean press(GuideActivity g, int keyCode) {
        boolean handled = g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        g.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        advance(100);
        return handled;
    }

    static View focused(View v) {
        if (v.isFocused())
            return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = focused(((ViewGroup) v).getChildAt(i));
                if (f != null)
                    return f;
            }
        }
        return null;
    }

    /** The game of the focused cell, or null when focus is not on a game. */
    static Integer focusedGame(GuideActivity g) {
        View f = focused(g.getWindow().getDecorView());
        return f != null && f.getTag() instanceof GameCellHolder ? ((GameCellHolder) f.getTag()).gameId : null;
    }

    @Test
    public void dpadMovesFocusAcrossColumnsScrollingTheGuideAndDownTheGames() {
        GuideActivity g = openGuide();
        assertTrue(app.isLargeNoTouchDevice2());
        assertEquals(3, g.columnScroll.getVisibleColumnCodes().length);
        int live = g.columnScroll.indexOfCode(0);
        int left = g.columnScroll.getLeftVisibleIndex();
        assertTrue(live >= left && live < left + 3);
        ListView liveList = g.columnScroll.getColumnList(live);
        assertTrue(liveList.requestFocus());

        // right: the next columns take focus; past the right edge the guide scrolls one column
        int rightEdge = left + 2;
        for (int col = live + 1; col <= rightEdge + 1; col++) {
            assertTrue(press(g, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertEquals(col, g.columnScroll.getFocusedColumnIndex());
            assertEquals(col <= rightEdge ? left : left + 1, g.columnScroll.getLeftVisibleIndex());
        }
        // left again: back to the live column, scrolling only past the left edge
        for (int col = rightEdge; col >= live; col--) {
            assertTrue(press(g, KeyEvent.KEYCODE_DPAD_LEFT));
            assertEquals(col, g.columnScroll.getFocusedColumnIndex());
        }
        assertEquals(Math.min(live, left + 1), g.columnScroll.getLeftVisibleIndex());

        // down the live games to the last; a further press is taken and focus stays there
        List<Integer> liveGames = games(g, 0);
        Integer last = liveGames.get(liveGames.size() - 1);
        for (int i = 0; i <= liveGames.size() && !last.equals(focusedGame(g)); i++)
            assertTrue(press(g, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(last, focusedGame(g));
        assertTrue(press(g, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(last, focusedGame(g));
        assertEquals(live, g.columnScroll.getFocusedColumnIndex());

        // the centre key opens the focused game
        press(g, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent page = nextStarted();
        assertEquals(GamePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(last.intValue(), page.getIntExtra("game", -1));
    }

    @Test
    public void onePressOfTheCentreKeyOpensTheSelectedGameOnce() {
        GuideActivity g = openGuide();
        ListView liveList = g.columnScroll.getColumnList(g.columnScroll.indexOfCode(0));
        assertTrue(liveList.requestFocus());
        // the list itself has focus, its first game selected
        View row = liveList.getSelectedView();
        assertNotNull(row);
        Integer game = ((GameCellHolder) row.getTag()).gameId;
        press(g, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent page = nextStarted();
        assertEquals(GamePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(game.intValue(), page.getIntExtra("game", -1));
        assertNull(nextStarted());
    }
}
