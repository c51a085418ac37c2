package com.zalsavan.gtv.guide;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColumnViewHolder;
import unnamed.GameCellHolder;
import unnamed.GameListAdapter;
import unnamed.ViewIds;

/** What the guide's tests read and do: columns and their games, toasts, the drawer. */
public abstract class GuideHarness extends AppHarness {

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

    static String liveCount(View row) {
        TextView count = (TextView) row.findViewById(ViewIds.live_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Clicks the columns' "Later"/"Earlier" arrows until the column of this code shows. */
    void scrollToColumn(GuideActivity g, int code) {
        while (!java.util.Arrays.asList(g.columnScroll.getVisibleColumnCodes()).contains(code)) {
            int left = g.columnScroll.getLeftVisibleIndex();
            ColumnViewHolder arrowColumn = code > g.columnScroll.getColumnHolder(left).id
                    ? g.columnScroll.getColumnHolder(left + g.columnScroll.getVisibleColumnCodes().length - 1)
                    : g.columnScroll.getColumnHolder(left);
            (code > arrowColumn.id ? arrowColumn.rightArrow : arrowColumn.leftArrow).performClick();
            advance(100);
            assertTrue("the guide did not scroll", g.columnScroll.getLeftVisibleIndex() != left);
        }
    }
}
