/*
 * Supplies the rows of a home-screen game-list widget. onDataSetChanged does the work: it fetches
 * games for the leagues found in the cached sport info, copies them into WidgetRemoteViewService's
 * cache and id list, marks the data ready, then broadcasts TITLE or FAIL to WidgetProvider and
 * schedules the next refresh. getCount and getViewAt only read that state, so rows appear only
 * after a successful fetch has set the ready flag. The cache, id list and flag are reached through
 * static methods, not held per factory.
 */
package unnamed;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.widget.WidgetProvider;
import com.zalsavan.gtv.widget.WidgetRemoteViewService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Fills one widget's game list. onDataSetChanged fetches the widget games into
 * WidgetRemoteViewService's shared cache; the rows are drawn from that cache.
 */
public class WidgetViewsFactory extends LoggingBase implements RemoteViewsService.RemoteViewsFactory {

    final WidgetRemoteViewService service;
    private final Context context;
    private final int widgetId;

    public WidgetViewsFactory(WidgetRemoteViewService service, Context context, Intent intent) {
        this.service = service;
        this.context = context;
        // A missing widget id extra gives 0. The id is only echoed back in the result broadcast.
        this.widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    @Override
    public void onCreate() {
    }

    /**
     * Runs on a binder thread, so the request is sent synchronously. Success sends the ratings
     * title to WidgetProvider and schedules the next refresh in 15 minutes; failure sends FAIL,
     * toasts a manual refresh, and retries in a minute.
     */
    @Override
    public void onDataSetChanged() {
        // The manual flag is read before the fetch and only decides whether a failure posts the
        // unable-to-update message.
        boolean manual = WidgetRemoteViewService.consumeManualRefreshFrom(service);
        boolean ok = false;
        String title = null;
        try {
            App app = service.getApp();
            WidgetFetchRequest request = new WidgetFetchRequest(
                    new FetchRequest(FetchRequest.REQ_TYPE.WIDGET, null, false), app);
            // With no cached sport info, this set is empty.
            request.addGameIds(getKnownLeagueIds(app));
            request.execute2();
            // Only a successful request sets ok, so a failed response that throws nothing still
            // ends in the FAIL branch below.
            if (request.isSuccess()) {
                GameRequest result = request.checkResult();
                SparseArray cache = WidgetRemoteViewService.getGameCache();
                // The cache is cleared before refilling so that games absent from this fetch do
                // not stay, and the ready flag is set only after both the ids and the cache are
                // filled.
                cache.clear();
                for (Map.Entry<Integer, GameData> entry : request.getGameCache().entrySet()) {
                    cache.put(entry.getKey(), entry.getValue());
                }
                WidgetRemoteViewService.setGameIds(new ArrayList<Integer>(result.getGameIds()));
                WidgetRemoteViewService.setLastFetchDate(new Date());
                WidgetRemoteViewService.setWidgetDataReady(true);
                title = result.getToken();
                ok = true;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "widget cannot fetch games: ", t);
            // After a thrown error ok stays false, so the next block still sends FAIL and
            // schedules a retry.
            WidgetRemoteViewService.triggerWake(service);
        }
        try {
            Intent done = new Intent(context, WidgetProvider.class);
            if (ok) {
                done.setAction(WidgetProvider.TITLE);
                done.putExtra(WidgetProvider.TITLE, title);
            } else {
                done.setAction(WidgetProvider.FAIL);
                if (manual) {
                    WidgetRemoteViewService.postMessageVia(service, service.getString(StringResources.unable_to_update));
                }
            }
            done.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            context.sendBroadcast(done);
            // Passes true only when this refresh failed.
            WidgetRemoteViewService.scheduleRefreshFrom(service, !ok);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "widget cannot finish refresh: ", t);
            WidgetRemoteViewService.triggerWake(service);
        }
    }

    /**
     * The leagues in the cached sport info; the request sends them when there are no favourites.
     */
    private Set<Integer> getKnownLeagueIds(App app) {
        Set<Integer> ids = new HashSet<Integer>();
        SportInfoRequest info = new SportInfoRequest(app);
        // When parsing fails, no ids are added.
        if (info.parseJson(TeamListHelper.readCache(app.getSportCacheDir()))) {
            ids.addAll(info.getLeaguesById().keySet());
        }
        return ids;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        // Reports 0 until a fetch has succeeded, so getViewAt is not asked for rows before the id
        // list exists.
        return WidgetRemoteViewService.isWidgetDataReady() ? WidgetRemoteViewService.getGameIds().size() : 0;
    }

    /**
     * Draws the game through GameCellRenderer into a RemoteGameView; a tap sends the game id as
     * the "id" fill-in extra of WidgetProvider's item template.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), LayoutResources.game_layout_widget_item);
        try {
            List ids = WidgetRemoteViewService.getGameIds();
            // A position beyond the id list throws here, and the catch returns the row unbound. A
            // game missing from the cache leaves the cell undrawn, but the tap is still wired.
            Integer gameId = (Integer) ids.get(position);
            GameData game = (GameData) WidgetRemoteViewService.getGameCache().get(gameId);
            if (game != null) {
                new GameCellRenderer(game, null).bindGameData(game.getApp().getFavTeamIds(), null, new RemoteGameView(row));
            }
            Intent fillIn = new Intent();
            fillIn.putExtra("id", gameId.intValue());
            row.setOnClickFillInIntent(ViewIds.widget_item, fillIn);
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "widget cannot draw game: ", t);
        }
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and hasStableIds is false, so rows are not matched across
        // refreshes.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
