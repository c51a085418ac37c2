/*
 * Applies a finished game-list request to a GameListFragment. It sets the title from the request
 * token, replaces the adapter's game ids with the returned ones, and sorts them with
 * GameDateComparator using game data from the service. An empty list shows an empty-state message.
 * A null request, or one whose hasPage is true, shows an update-failure message instead. Once an
 * activity exists, the finally turns off progress and marks the fragment's task finished.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fragments.GameListFragment;
import com.zalsavan.gtv.data.GameData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class GameListUpdater implements Runnable {
    final GameListFragment fragment;
    final GameRequest listData;

    public GameListUpdater(GameListFragment fragment, GameRequest listData) {
        this.fragment = fragment;
        this.listData = listData;
    }

    @Override
    public void run() {
        final AbstractActivity activity = fragment.getFragsActivity();
        if (activity == null) return;
        try {
            if (null == listData || listData.hasPage()) {
                if (activity.isVisibleOnScreen())
                    activity.showResultRes(StringResources.unable_to_update, StringResources.pls_try_refresh_later);
                return;
            }
            final String token = listData.getToken();
            // A null or empty token keeps the current title.
            if (token != null && token.length() > 0) fragment.title.setText(token);
            final List<Integer> ids = fragment.adapter.getGames();
            // The adapter's own list is changed in place, so the adapter sees the new ids without
            // being replaced.
            ids.clear();
            ids.addAll(listData.getGameIds());
            final IService s = activity.getService();
            // Without a service, the ids keep the order in which the request returned them.
            if (null != s) {
                final Map<Integer, GameData> map = new HashMap<Integer, GameData>();
                for (final Integer id : ids) {
                    final GameData gd = s.getGameData(id);
                    if (null != gd) map.put(id, gd);
                }
                Collections.sort(ids, new GameDateComparator(activity.getApp(), map));
            }
            fragment.adapter.notifyDataSetChanged();
            // For example, zero ids shows "No Live Games", while any ids hide the empty view.
            final boolean empty = ids.size() == 0;
            if (empty) fragment.empty.setText("No Live Games");
            fragment.empty.setVisibility(empty ? View.VISIBLE : View.GONE);
        } catch (Throwable e) {
            fragment.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            activity.updateProgress(false);
            fragment.setTaskFinished();
        }
    }
}
