/*
 * Fetches one game's data off the main thread and applies it to the game page activity.
 * onPreExecute shows progress, doInBackground runs a forced GameDetailRequest through the
 * activity's service using only the first id, and onPostExecute passes the resulting GameRequest
 * (null on any failure) to applyFetchResult. The activity is held weakly, so each phase checks
 * that it still exists. Once past the destroyed check, applyFetchResult always clears the
 * activity's refreshTask and hides progress.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.FetchRequest.FORCING;
import com.zalsavan.gtv.data.GameData;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

// ====================================================================================================================
public class GameFetchTask extends AsyncTask<Integer, Integer, GameRequest>
{
    /**
     * The reference is weak so a pending task does not keep the activity alive; each phase reads
     * it again and gives up on null.
     */
    final WeakReference<GamePageActivity> activityRef;
    private final boolean refresh;

    //------------------------------------------------------------------------------------------------------------------
    public GameFetchTask(final GamePageActivity _activity, final boolean _refresh, final TabSelectListener _tabSelectListener)
    {
        // The TabSelectListener argument is not stored; this simply delegates to the two-argument
        // constructor.
        this(_activity, _refresh);
    }

    @Override
    protected GameRequest doInBackground(final Integer... gameIds)
    {
        return this.fetchGame(gameIds);
    }

    @Override
    protected void onPostExecute(final GameRequest request)
    {
        applyFetchResult(request);
    }

    public GameFetchTask(final GamePageActivity _activity, final boolean _refresh)
    {
        super();
        this.activityRef = new WeakReference<GamePageActivity>(_activity);
        this.refresh = _refresh;
    }

    @Override
    protected void onPreExecute()
    {
        GamePageActivity activity = GameFetchTask.this.activityRef.get();
        if (activity != null)
            try
            {
                activity.updateProgress(true);
            }
            catch (final Throwable t)
            {
                activity.getLogger().log(Level.SEVERE, "pre execute problem: ", t);
            }
    }

    protected GameRequest fetchGame(final Integer... gameIds)
    {
        // Returns null when no id was given, the activity is gone or no service is bound;
        // applyFetchResult then treats the result as a failed fetch.
        if (gameIds.length == 0)
            return null;
        GamePageActivity activity = this.activityRef.get();
        if (activity == null)
            return null;
        final IService service = activity.getService();
        if (service == null)
            return null;

        final App app = activity.getApp();
        
        Logger logger = activity.getLogger();
        
        boolean largeScreenSize = activity.getApp().isLargeScreenActivity(activity);

        try
        {
            final Integer gameId = gameIds[0];
            if (gameId == null)
                return null;
            
            // Every fetch from this task is marked FORCE and refreshing regardless of the refresh
            // flag; that flag only affects how the tabs are updated afterwards.
            FetchRequest fetchRequest = new FetchRequest(gameId, FORCING.FORCE, largeScreenSize);
            fetchRequest.setRefreshing(true);
            
            service.isAlertsOn();
            
            GameDetailRequest pageReq2 = new GameDetailRequest(app, fetchRequest, service);
            pageReq2.execute2();
            
            // The request is executed here on the background thread, and checkResult supplies the
            // GameRequest that onPostExecute receives.
            return pageReq2.checkResult();
        }
        catch (final Throwable t)
        {
            logger.log(Level.SEVERE, "cannot get game: ", t);
            return null;
        }
    }

    protected void applyFetchResult(final GameRequest _request)
    {
        final GamePageActivity activity = this.activityRef.get();
        if ((activity == null) || activity.isDestroyed())
            return;
        try
        {
            // Results for an activity that is not on screen are dropped, but the finally block
            // still resets refreshTask and progress.
            if (!activity.isVisibleOnScreen())
            {
                return;
            }
            // The request counts as failed when it is null, has a page, or has no game ids. The
            // user sees a message, and an activity holding no game data at all finishes with an
            // error.
            if (_request == null || _request.hasPage() || _request.getGameIds().size() == 0)
            {
                if (activity.isVisibleOnScreen())
                    activity.showMessageWithResId("Cannot Update Game", StringResources.pls_try_again_later);
                if (activity.getGameDataValue() == null)
                {
                    activity.finishWithError();
                    return;
                }
            }
            else
            {
                // Only a successful fetch clears the tabs-refresh flag.
                activity.setTabsRefreshFlag(false);
            }

            // Only a null request stops here; a failed request that is not null goes on to update
            // the tabs with whatever data is already held.
            if (_request == null)
                return;

            GameData gameData = _request.getGameData();
            // The activity's game data is replaced only when the request has no page and carries
            // data.
            if (!_request.hasPage() && gameData != null)
            {
                activity.gameData = gameData;
            }

            activity.getLogger().info("refreshing after game fetch");

            activity.updateTabsIfLoaded(this.refresh);
            // When the app's current location differs from the activity's account, the tabs are
            // updated a second time and the account is moved to the current location.
            if (!activity.getApp().getLocations().isCurrentLocation(activity.account))
            {
                activity.updateTabsIfLoaded(this.refresh);
                activity.account = activity.getApp().getLocations().getCurrentLocation();
            }
            // refreshEnabled is cleared before preloadTabs, so each enabling triggers exactly one
            // preload.
            if (activity.refreshEnabled)
            {
                activity.refreshEnabled = false;
                activity.pagerAdapter.preloadTabs();
            }

            activity.pageVisible = true;

        }
        catch (final Throwable t)
        {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: " + t, t);
        }
        finally
        {
            activity.refreshTask = null;
            activity.updateProgress(false);
        }
    }
}
