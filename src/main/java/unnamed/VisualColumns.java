/*
 * Holds the column codes currently visible in the guide and answers questions about them for the
 * activity: the game status a code maps to, which code represents the view, whether a live column
 * is among them, and whether the columns need reloading. setCodes replaces the array; the other
 * methods only read it.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.ArrayList;
import java.util.List;

public class VisualColumns {
    public int[] codes;
    public int firstIndex;
    public int lastIndex;

    final GuideActivity activity;

    public VisualColumns(GuideActivity activity) {
        this.activity = activity;
        this.codes = new int[0];
    }

    // code 0 is live, negative codes are completed, positive codes upcoming
    public IService.API_REQUEST_GAME_STATUS statusForCode(int code) {
        return (code == 0) ? IService.API_REQUEST_GAME_STATUS.LIVE
                : (code < 0 ? IService.API_REQUEST_GAME_STATUS.COMPLETED : IService.API_REQUEST_GAME_STATUS.UPCOMING);
    }

    public boolean containsLiveCode() {
        boolean hasLive = false;
        for(Integer code : codes) {
            if(code == 0) {
                hasLive = true;
                break;
            }
        }
        return hasLive;
    }

    public int[] getCodes() {
        return codes;
    }

    /**
     * Live code 0 wins; with more than two codes the second is used, else the first: {-1, 2, 3}
     * gives 2 and {-1, 2} gives -1. No codes logs a severe message and gives 0.
     */
    public int getDisplayCode() {
        if(containsLiveCode())
            return 0;
        else if(codes.length == 0) {
            activity.getLogger().severe("vis codes length 0");
            return 0;
        }
        else {
            int code = codes[0];
            if(codes.length > 2) {
                activity.getLogger().info("using first-col code when visual columns > 2");
                code = codes[1];
            }
            return code;
        }
    }

    /**
     * Null entries are dropped: [null, -1, 2] becomes {-1, 2}.
     */
    public void setCodes(Integer[] values) {
        List<Integer> useVals = new ArrayList<Integer>();
        for(Integer code : values) {
            if(code != null)
                useVals.add(code);
        }
        codes = new int[useVals.size()];
        int idx = 0;
        for(int val : useVals) {
            codes[idx] = val;
            idx++;
        }
    }

    /**
     * Any visible column whose adapter holds only a placeholder or no games forces a refresh;
     * missing column views are only logged. A count that differs from the column scroll's column
     * count also forces one.
     */
    public boolean needsRefresh() {
        for (int code : codes) {
            View keeper = activity.columnScroll.getColumnView(code);
            if(keeper == null) {
                activity.getLogger().warning("cannot find keeper column for code: " + code);
            } else {
                ColumnViewHolder holder = (ColumnViewHolder) keeper.getTag();
                GameListAdapter adapter = (GameListAdapter)holder.list.getGameListAdapter();

                if(adapter.isPlaceholderOnly() || adapter.getGames().size() == 0)
                    return true;
            }
        }

        int numCols = activity.columnScroll.getColumnCount();
        if(numCols != codes.length) {
            activity.getLogger().info("expected " + numCols + " vis columns, found: " + codes.length +
                    " so signaling to refresh with gamedates wholesale");
            return true;
        }

        return false;
    }

    /**
     * The code must be non-null, since comparing it with an int unboxes it.
     */
    public boolean containsCode(Integer code) {
        boolean found = false;
        for(int c : codes) {
            if(code == c) {
                found = true;
                break;
            }
        }
        return found;
    }
}
