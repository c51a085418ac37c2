/*
 * Feeds a list of game ids into list rows. Two placeholder codes in the list become a progress row
 * or a "no games" row, and every other id becomes a game cell. The activity renders the cell, then
 * bindCell, bindStatus and bindScore add team logos, the plot image and the highlight image. Two
 * image loaders share the app's Volley queue: one is backed by an LRU bitmap cache, and the other,
 * used for in-progress games, is backed by the expiring cache through ImageCacheAdapter, so live
 * images can be refreshed. When games leave the list through removeGame or setGames, their plot
 * entries are dropped from both caches.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class GameListAdapter extends ArrayAdapter {

    /**
     * Matches a size prefix such as "#W100#H50" at the start of a cache key. ImageCacheAdapter
     * splits a key like "#W100#H50<url>" on it into ["", "<url>"] to recover the request URL.
     */
    public static final Pattern SIZE_PATTERN = Pattern.compile("#W\\d+#H\\d+");
    /**
     * Held weakly so the adapter does not keep the activity alive. Every use checks for null and
     * skips the work once the activity is gone.
     */
    final WeakReference<AbstractActivity> activityRef;
    /**
     * This is the same list handed to ArrayAdapter, so in-place changes here change what the
     * adapter counts and shows.
     */
    private final List<Integer> games;
    private final View.OnClickListener clickListener;
    /**
     * No sizeOf override is given, so each entry counts as 1 and the cache keeps at most 140
     * bitmaps before evicting the least recently used.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(140);
    /**
     * 0x493e0 is 300000, the expiry span handed to ExpiringCache. It holds bitmaps for live games
     * and is read through ImageCacheAdapter and written by ImageResponseListener.
     */
    final ExpiringCache<Bitmap> timedCache = new ExpiringCache<Bitmap>(0x493e0L);
    private final BatchingImageLoader imageLoader;
    private final BatchingImageLoader liveImageLoader;

    /**
     * Routes ArrayAdapter removal through removeGame so the game's cached images are also dropped.
     * A non-Integer argument fails the cast.
     */
    @Override
    public void remove(Object obj)
    {
        removeGame((Integer) obj);
    }

    public GameListAdapter(AbstractActivity abstractactivity, List<Integer> list)
    {
        super(abstractactivity, LayoutResources.game_layout, list);
        activityRef = new WeakReference<AbstractActivity>(abstractactivity);
        games = list;
        // This runs inside the constructor, so an override of createClickListener runs before a
        // subclass's own fields are set.
        clickListener = createClickListener();
        imageLoader = new BatchingImageLoader(abstractactivity.getApp().getVolleyQueue(), new LruBitmapCache(bitmapCache));
        liveImageLoader = new BatchingImageLoader(abstractactivity.getApp().getVolleyQueue(), new ImageCacheAdapter(this));
    }

    public GameListAdapter(AbstractActivity abstractactivity)
    {
        this(abstractactivity, new ArrayList<Integer>());
    }

    protected View.OnClickListener createClickListener()
    {
        return new GameClickListener(this);
    }

    /**
     * Builds a row in three steps. Placeholder codes return a placeholder view. Other rows get a
     * game cell, inflated only when the recycled view is missing or is a placeholder. Game data is
     * then bound when the service has it. Failures are logged and the view built so far is
     * returned, which may be null or only partly bound.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        View view1 = view;
        try
        {
            Integer integer = getGame(i);
            boolean placeholder = false;
            if(GuideActivity.YESTERDAY_CODE.equals(integer))
            {
                // A recycled view is reused only if its tag is the same placeholder code. A game
                // cell or the other placeholder view is replaced by a freshly inflated one.
                if(view1 == null || !GuideActivity.YESTERDAY_CODE.equals(view1.getTag()))
                    view1 = createProgressView();
                placeholder = true;
            }
            if(GuideActivity.EARLIER_TODAY_CODE.equals(integer))
            {
                if(view1 == null || !GuideActivity.EARLIER_TODAY_CODE.equals(view1.getTag()))
                    view1 = createNoGamesView();
                placeholder = true;
            }
            if(viewgroup != null && view1 != null)
                view1.setOnFocusChangeListener(viewgroup.getOnFocusChangeListener());
            if(placeholder)
                return view1;
            AbstractActivity abstractactivity1 = activityRef.get();
            if(abstractactivity1 != null)
            {
                // A placeholder view cannot host a game, so a game layout is inflated. Its holder
                // is created with the current refresh flag and it gets the shared click listener.
                if(view1 == null || GuideActivity.YESTERDAY_CODE.equals(view1.getTag()) || GuideActivity.EARLIER_TODAY_CODE.equals(view1.getTag()))
                {
                    view1 = abstractactivity1.inflateGameLayout(viewgroup);
                    abstractactivity1.createHolder(view1, needsRefresh());
                    view1.setOnClickListener(clickListener);
                    if(viewgroup != null && view1 != null)
                        view1.setOnFocusChangeListener(viewgroup.getOnFocusChangeListener());
                }
                if(integer != null)
                {
                    IService iservice = abstractactivity1.getService();
                    // Images for in-progress games go through the expiring cache so a stale live
                    // image gets re-requested. Other games use the LRU-backed loader.
                    BatchingImageLoader imageloader = imageLoader;
                    GameData gamedata = null;
                    if(iservice != null)
                    {
                        gamedata = iservice.getGameData(integer);
                        if(gamedata != null && gamedata.isInProgress())
                            imageloader = liveImageLoader;
                    }
                    GameCellHolder gamecellholder = (GameCellHolder)abstractactivity1.renderGameView2(view1, integer, imageloader);
                    if(gamedata != null)
                    {
                        bindCell(abstractactivity1, gamecellholder, gamedata);
                        bindStatus(integer, abstractactivity1, gamecellholder, gamedata);
                        bindScore(gamecellholder, gamedata);
                        // On large no-touch devices the last row gets next-focus-down id
                        // 0x7fffffff. Every other row gets -1 (View.NO_ID), which leaves the
                        // choice to the default focus search.
                        if(viewgroup != null && view1 != null && abstractactivity1.getApp().isLargeNoTouchDevice2())
                        {
                            if(i == getGames().size() - 1)
                                view1.setNextFocusDownId(0x7fffffff);
                            else
                                view1.setNextFocusDownId(-1);
                        }
                    }
                }
            }
            return view1;
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            System.gc();
            System.gc();
            getLogger().log(Level.SEVERE, "OoM in GameListAdaptor: ");
            AbstractActivity abstractactivity = activityRef.get();
            if(abstractactivity != null)
                abstractactivity.handleOutOfMemory(outofmemoryerror);
            return view1;
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "cannot handle pos: " + i, throwable);
            return view1;
        }
    }

    /**
     * Applies only on large-screen activities. Featured games show both team icons; other games
     * hide them. Restricted games show home then away. Unrestricted games swap them: home 5 and
     * away 9 give icons 9 then 5. For a featured game both team ids must be non-null, since they
     * are unboxed.
     */
    public void bindCell(AbstractActivity abstractactivity, GameCellHolder gamecellholder, GameData gamedata)
    {
        if(abstractactivity != null && gamecellholder != null && gamedata != null && abstractactivity.getApp().isLargeScreenActivity((Activity)abstractactivity))
        {
            if(gamedata.isFeatured(abstractactivity.getService()))
            {
                gamecellholder.team1Icon.setVisibility(View.VISIBLE);
                gamecellholder.team2Icon.setVisibility(View.VISIBLE);
                Integer integer = gamedata.getHomeTeamId();
                Integer integer1 = gamedata.getAwayTeamId();
                Integer integer2;
                if(!gamedata.isUnrestricted(abstractactivity.getService()))
                {
                    integer2 = integer1;
                } else
                {
                    integer2 = integer;
                    integer = integer1;
                }
                loadTeamLogo(integer.intValue(), gamecellholder.team1Icon, gamedata.getSport(), gamedata.getLeague());
                loadTeamLogo(integer2.intValue(), gamecellholder.team2Icon, gamedata.getSport(), gamedata.getLeague());
            } else
            {
                gamecellholder.team1Icon.setVisibility(View.GONE);
                gamecellholder.team2Icon.setVisibility(View.GONE);
            }
        }
    }

    private void loadTeamLogo(int i, NetworkListenableImageView networklistenableimageview, String s, String s1)
    {
        // The tag is read as the team id of the logo currently shown. If it names a different
        // team, the old bitmap and tag are cleared so a recycled view does not briefly show the
        // wrong logo.
        if(networklistenableimageview.getTag() != null && !((Integer)networklistenableimageview.getTag()).equals(Integer.valueOf(i)))
        {
            networklistenableimageview.setImageBitmap(null);
            networklistenableimageview.setTag(null);
        }
        // Team 12 gives webUrl + "static/img/teams/100/<sport>/<league>/12.png", loaded through
        // the LRU-backed loader.
        networklistenableimageview.setImageUrl((new StringBuilder(ServerChoice.webUrl)).append("static/img/teams/100/").append(s).append("/").append(s1).append("/").append(i).append(".png").toString(), imageLoader);
    }

    private void bindStatus(Integer integer, AbstractActivity abstractactivity, GameCellHolder gamecellholder, GameData gamedata)
    {
        try
        {
            // The plot view's tag holds the game id it was last bound to. A recycled view from
            // another game is blanked before the new URL is set.
            Object obj = gamecellholder.gecPlot.getTag();
            if(obj != null && (obj instanceof Integer) && !((Integer)obj).equals(integer))
            {
                gamecellholder.gecPlot.setImageBitmap(null);
                gamecellholder.gecPlot.setTag(null);
            }
            // The plot URL depends on the user's favourite team ids, so the same game can map to
            // different cache keys.
            String s = gamedata.getGecPlotUrl(abstractactivity.getApp().getFavTeamIds());
            if(s != null && s.length() != 0)
            {
                switch(gamedata.getStatus())
                {
                case IN_PROGRESS:
                    gamecellholder.gecPlot.setImageUrl(s, liveImageLoader);
                    gamecellholder.gecPlot.setVisibility(View.VISIBLE);
                    gamecellholder.gecPlot.setTag(integer);
                    break;

                case COMPLETED:
                    gamecellholder.gecPlot.setImageUrl(s, imageLoader);
                    gamecellholder.gecPlot.setTag(integer);
                    gamecellholder.gecPlot.setVisibility(View.VISIBLE);
                    break;

                // Other statuses leave the plot view's image and visibility as they were.
                default:
                    break;
                }
            }
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "problem: ", throwable);
        }
    }

    private void bindScore(GameCellHolder gamecellholder, GameData gamedata)
    {
        switch(gamedata.getStatus())
        {
        case COMPLETED:
            // Completed games show their highlight image only when the highlight view is on
            // screen. A bitmap already in the LRU cache is set directly, avoiding a loader
            // request. Otherwise the URL, even when empty, is handed to the LRU-backed loader.
            if(gamecellholder.highlight != null && gamecellholder.highlight.isShown())
            {
                String s = gamecellholder.highlight.getUrl();
                Bitmap bitmap = null;
                if(s != null && s.length() > 0)
                    bitmap = bitmapCache.get(s);
                if(bitmap == null)
                {
                    gamecellholder.highlight.setImageUrl(s, imageLoader);
                    break;
                }
                gamecellholder.highlight.setImageBitmap(bitmap);
            }
            break;

        default:
            break;
        }
    }

    /**
     * True when any of the four app filters is on, and passed to createHolder for new cells.
     * Returns false if the activity is gone or the check throws.
     */
    protected boolean needsRefresh()
    {
        try
        {
            AbstractActivity abstractactivity = activityRef.get();
            if(abstractactivity != null)
                return abstractactivity.getApp().isMyFilter() || abstractactivity.getApp().isTeamsFilter() || abstractactivity.getApp().isFriendsFilter() || abstractactivity.getApp().isAllFilter();
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "problem: ", throwable);
        }
        return false;
    }

    private View createProgressView()
    {
        LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
        View view = layoutinflater.inflate(LayoutResources.dummy_progress_layout, null);
        // The placeholder code is stored as the tag so that getView recognises the view for reuse.
        if(view != null)
            view.setTag(GuideActivity.YESTERDAY_CODE);
        else
            view = null;
        return view;
    }

    private View createNoGamesView()
    {
        LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
        View view = layoutinflater.inflate(LayoutResources.dummy_no_games_layout, null);
        // The tag lets getView reuse this view only for the same placeholder code.
        if(view != null)
            view.setTag(GuideActivity.EARLIER_TODAY_CODE);
        else
            view = null;
        return view;
    }

    /**
     * Returns null for an index outside the list, and getView then skips binding for that row.
     */
    public Integer getGame(int i)
    {
        Integer obj = null;
        if(i >= 0 && i < games.size())
            obj = games.get(i);
        return obj;
    }

    public List<Integer> getGames()
    {
        return games;
    }

    /**
     * True only when the list is exactly one entry equal to the "no games" placeholder code.
     */
    public boolean isNoGamesOnly()
    {
        return games.size() == 1 && games.get(0).equals(GuideActivity.EARLIER_TODAY_CODE);
    }

    /**
     * True only when the list is exactly one entry equal to the progress placeholder code.
     */
    public boolean isProgressOnly()
    {
        return games.size() == 1 && games.get(0).equals(GuideActivity.YESTERDAY_CODE);
    }

    public boolean isPlaceholderOnly()
    {
        boolean flag;
        if(isNoGamesOnly() || isProgressOnly())
            flag = true;
        else
            flag = false;
        return flag;
    }

    public void removeGame(Integer integer)
    {
        // A null id is ignored. The id is removed from the shared list through ArrayAdapter, and
        // its cached plot images are then dropped.
        if(integer != null)
        {
            try
            {
                super.remove(integer);
                clearGameCaches(integer);
            }
            catch(Throwable throwable)
            {
                getLogger().log(Level.SEVERE, "problem: ", throwable);
            }
        }
    }

    /**
     * Looks up the game's plot URL through the service, so the service must still hold the game's
     * data. The entry under that URL is removed from both the LRU and expiring caches. Without an
     * activity, service or game data nothing is removed.
     */
    private void clearGameCaches(Integer integer)
    {
        AbstractActivity abstractactivity = activityRef.get();
        if(abstractactivity != null)
        {
            IService iservice = abstractactivity.getService();
            if(iservice != null)
            {
                GameData gamedata = iservice.getGameData(integer);
                if(gamedata != null)
                {
                    String s = gamedata.getGecPlotUrl(abstractactivity.getApp().getFavTeamIds());
                    bitmapCache.remove(s);
                    timedCache.remove(s);
                }
            }
        }
    }

    public boolean setGames(ArrayList<Integer> arraylist)
    {
        boolean flag = false;
        try
        {
            // The result is true when the current list is only a placeholder, or is non-empty and
            // fully contained in the new list. Current [3,7] with new [3,7,9] gives true. New
            // [3,9] gives false and clears game 7's caches. An empty, non-placeholder current list
            // gives false.
            if(isPlaceholderOnly() || games.size() > 0 && arraylist.containsAll(games))
                flag = true;
            ArrayList<Integer> arraylist1 = new ArrayList<Integer>(games);
            arraylist1.retainAll(arraylist);
            ArrayList<Integer> arraylist2 = new ArrayList<Integer>(games);
            arraylist2.removeAll(arraylist);
            for(Integer integer : arraylist2)
                clearGameCaches(integer);

            // Contents are replaced in place to keep the list shared with ArrayAdapter. The
            // adapter is not notified here.
            games.clear();
            games.addAll(arraylist);
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "problem: ", throwable);
        }
        return flag;
    }

    public void clearGames()
    {
        // Empties the list and both caches entirely, without notifying the adapter.
        games.clear();
        clearCaches();
    }

    public Map<String, Bitmap> snapshotCache()
    {
        // Returns a copy of the LRU contents, which restoreCache can later put back.
        return bitmapCache.snapshot();
    }

    public void reset()
    {
        clearGames();
    }

    public void clearCaches()
    {
        bitmapCache.evictAll();
        timedCache.clear();
    }

    public Logger getLogger()
    {
        // Named from the runtime class's simple name plus ":zalsavan". Its level is re-synced to
        // App.getLogLevel() on each call.
        Logger logger = Logger.getLogger(getClass().getSimpleName() + ":zalsavan");
        if(logger.getLevel() != App.getLogLevel())
            logger.setLevel(App.getLogLevel());
        return logger;
    }

    public void restoreCache(Map<String, Bitmap> map)
    {
        // Each entry is put back into the LRU cache. Past 140 entries, earlier ones are evicted.
        if(map != null)
        {
            for(String s : map.keySet())
                bitmapCache.put(s, map.get(s));
        }
    }
}
