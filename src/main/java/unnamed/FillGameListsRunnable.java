/*
 * Fills each column list that is empty or shows only a placeholder. For every view from
 * collectColumnViews it reads the ColumnViewHolder from the view's tag and clears placeholder-only
 * adapters. When the adapter is then empty, it adds the ids from fetchGameCodes for that column,
 * sorts them with the activity's sort and notifies the list. Columns that already show games are
 * left alone.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class FillGameListsRunnable implements Runnable {
    final GuideActivity activity;

    public FillGameListsRunnable(GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        try {
            final Map<Integer, View> map = activity.collectColumnViews();
            for (final Integer columnCode : map.keySet()) {
                final ColumnViewHolder holder = (ColumnViewHolder) map.get(columnCode).getTag();
                final GameListAdapter adapter = (GameListAdapter) holder.list.getGameListAdapter();
                // Clearing first lets the isEmpty check below treat a placeholder-only list as
                // empty.
                if (adapter.isPlaceholderOnly()) {
                    adapter.clear();
                }
                if (adapter.isEmpty()) {
                    final Set<Integer> codes = activity.fetchGameCodes(holder.id.intValue());
                    if (codes.size() > 0) {
                        activity.getLogger().info(
                                "after orientation, filled code: " + holder.id + " with  " + codes.size() + "games");
                        adapter.getGames().addAll(codes);
                        activity.sortGames(adapter.getGames());
                        adapter.notifyDataSetChanged();
                    }
                }
            }

        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", ex);
        }
    }
}
