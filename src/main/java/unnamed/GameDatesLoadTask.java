/*
 * Loads which game columns the guide should show and adds them to the activity one by one. The
 * background step asks the service for a date selection spanning 8 days either side of its last
 * refresh, turns it into column codes that lack a view (or all of them on a full refresh), sorts
 * them, fetches each column's game codes and publishes one progress batch per column. Each batch
 * reaches applyDateProgress on the UI thread, which clears old columns once when a full refresh is
 * due and then adds the column. The final result shows a none-found view or an error, starts a
 * refresh and schedules focus set-up.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.GameData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

public class GameDatesLoadTask extends AsyncTask<Void, Integer, Boolean> {
    private boolean needsFullRefresh;
    private final WeakReference<GuideActivity> activityRef;
    final GuideActivity activity;
    private final boolean keepScroll;

    /**
     * keepScroll is fixed at construction: true when the activity already had column games, which
     * later skips the per-column and final focus resets.
     */
    public GameDatesLoadTask(GuideActivity activity) {
        this.activity = activity;
        this.activityRef = new WeakReference<GuideActivity>(this.activity);
        this.keepScroll = this.activity.hasColumnGamesInstance();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadGameDates( params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onDatesLoaded(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        applyDateProgress(values);
    }

    @Override
    protected void onPreExecute() {
        GuideActivity a = activityRef.get();
        if (a == null) {
            return;
        }
        try {
            activity.updateProgress(true);
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }

    protected Boolean loadGameDates(Void... v) {
        try {
            GuideActivity a = activityRef.get();
            if (a == null) {
                return null;
            }
            IService service = activity.getService();
            if (service == null) {
                return false;
            }

            service.getSelectedTab();
            // A previous fetch more than a day old forces a full refresh; for example a fetch 30
            // hours ago falls before the now-minus-24-hours cutoff.
            boolean doForceReset = (activity.lastFetchDate == null) ? false
                             : activity.lastFetchDate.before(new Date(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS));
            // No previous fetch also means a full refresh, without the reset log.
            if(activity.lastFetchDate == null) {
                needsFullRefresh = true;
            }
            if(doForceReset) {
                activity.getLogger().info("super old data in Guide; clearing all before refresh");
                needsFullRefresh = true;
            }
            Date startDate = new Date(service.getLastRefresh().getTime() - (DateUtils.DAY_IN_MILLIS * 8));
            Date endDate = new Date(service.getLastRefresh().getTime() + (DateUtils.DAY_IN_MILLIS * 8));
            boolean allowsSpoilers = activity.getApp().isAllowedFor(a);
            DateSelection dateSel = service.loadGameList(startDate, endDate, activity.getApp().getFilter(), allowsSpoilers);

            // The fetch time is stamped even when the service returns no selection.
            activity.lastFetchDate = new Date();
            if (dateSel == null) {
                return false;
            }

            Set<Integer> newCodes = new HashSet<Integer>();
            for (Date date : dateSel.dates) {
                int numDays = GameData.daysFromToday(date);
                // Today (day offset 0) never becomes a column here; code 0 is added only through
                // includeFuture below.
                if ((needsFullRefresh || activity.columnScroll.getColumnView(numDays) == null) && (numDays != 0)) {
                    newCodes.add(numDays);
                }
            }

            // column codes: -1 completed, 0 live, 1 upcoming
            if (dateSel.includeToday && (needsFullRefresh || activity.columnScroll.getColumnView(-1) == null)) {
                newCodes.add(-1);
            }

            if (dateSel.includePast && (needsFullRefresh || activity.columnScroll.getColumnView(1) == null)) {
                newCodes.add(1);
            }

            if(dateSel.includeFuture && (needsFullRefresh || activity.columnScroll.getColumnView(0) == null)) {
                newCodes.add(0);
            }

            // Iterates a copy because removing from the set being looped over would throw
            // ConcurrentModificationException; outside a full refresh this drops any code whose
            // column already exists.
            Set<Integer> temp = new HashSet<Integer>(newCodes);
            for (int code : temp) {
                View keeper = activity.columnScroll.getColumnView(code);
                if(keeper != null && !needsFullRefresh)
                    newCodes.remove(code);
            }

            List<Integer> sortedCodes = new ArrayList<Integer>(newCodes);
            // The activity fixes the column order, and progress batches are published in that
            // order.
            activity.sortColumnCodesNow(sortedCodes);
            List<Set<Integer>> ids = new ArrayList<Set<Integer>>(sortedCodes.size());
            for(int code : sortedCodes) {
                ids.add(activity.fetchGameCodes(code));
            }
            activity.getLogger().info("dates adding: " + newCodes);
            synchronized (activity.columnLock) {
                int i=0;
                for (int code : sortedCodes) {
                    Set<Integer> codes = ids.get(i);
                    // Batch layout is the column code first, then its game codes: column 3 with
                    // games {11, 12} publishes [3, 11, 12], in set iteration order.
                    Integer[] modelCodes = new Integer[codes.size() + 1];
                    int idx = 0;
                    modelCodes[idx] = code;
                    for(int icode : codes) {
                        modelCodes[++idx] = icode;
                    }
                    Integer[] progressValues = modelCodes;
                    publishProgress( progressValues);
                    i++;
                }
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
            return false;
        }
        // Reached only when loading completes without an exception.
        return true;
    }

    protected void applyDateProgress(Integer... progress)
    {
        GuideActivity a = activityRef.get();
        if (a == null) {
            return;
        }

        try {
            // The reset runs at most once per task, on the first batch, because the flag is
            // cleared right after.
            if(needsFullRefresh) {
                activity.resetColumns();
                needsFullRefresh = false;
            }
            Integer firstCode = progress[0];
            Set<Integer> set = null;
            // A batch holding only a column code passes a null set, adding a column with no game
            // codes.
            if(progress.length > 1) {
                set = new HashSet<Integer>(progress.length-1);
                set.addAll(Arrays.asList(progress).subList(1, progress.length));
            }
            activity.addColumnView(firstCode, set);
            // Without keepScroll, every added column clears initialScrollDone and resets focus so
            // focus set-up starts over.
            if(!keepScroll) {
                activity.initialScrollDone = false;
                activity.resetFocus();
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }

    protected void onDatesLoaded(Boolean hasDates) {
        GuideActivity a = activityRef.get();
        // With an empty weak reference, result handling is skipped and only the same cleanup as
        // the finally block runs.
        if (a == null) {
            try {
                activity.columnScroll.setVisibility(View.VISIBLE);
                if(!activity.initialScrollDone || !keepScroll) {
                    activity.resetFocus();
                    if(hasDates) {
                        activity.getLogger().info("after gamedates, posting to re-initialize scroll after delay");
                        activity.initialScrollDone = false;
                        activity.getHandler().postDelayed(new FocusInitRunnable(activity, keepScroll), 50L);
                    }
                }
            } catch (Throwable t) {
                activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
            }
            activity.updateProgress(false);
            activity.gameDatesTask = null;
            return;
        }
        try {
            if (hasDates) {
                VisualColumns vis = activity.getVisibleRange();
                // Success with no visible columns shows the none-found view; when getSmsLinkText
                // is true it also shows the no-followers dialog if needsFocus is false, otherwise
                // the friends-empty dialog.
                if (vis.codes.length == 0) {
                    activity.getLogger().info("no game dates; showing none-found");
                    activity.noneFoundView.setVisibility(View.VISIBLE);
                    if(activity.getSmsLinkText()) {
                        if(!activity.needsFocus)
                            activity.showNoFollowersDialog();
                        else activity.showFriendsEmptyDialogInstance();
                    }
                }
                else {
                    activity.noneFoundView.setVisibility(View.GONE);
                }
            }
            else {
                // On failure the error message appears only while the activity is visible on
                // screen.
                if (activity.isVisibleOnScreen()) {
                    activity.showResultRes(StringResources.unable_to_update, StringResources.pls_try_refresh_later);
                }
            }
            // A cached-then-fetch refresh starts after both success and failure, unless something
            // above throws.
            activity.startRefresh(FetchRequest.FORCING.RETURN_CACHED_THEN_FETCH);
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        } finally {
            try {
                activity.columnScroll.setVisibility(View.VISIBLE);
                // Focus is rebuilt unless the initial scroll is done and the old scroll is kept;
                // the FocusInitRunnable is posted 50 ms later only after a successful load.
                if(!activity.initialScrollDone || !keepScroll) {
                    activity.resetFocus();
                    if(hasDates) {
                        activity.getLogger().info("after gamedates, posting to re-initialize scroll after delay");
                        activity.initialScrollDone = false;
                        activity.getHandler().postDelayed(new FocusInitRunnable(activity, keepScroll), 50L);
                    }
                }
            } catch (Throwable t) {
                activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
            }
            // Progress is hidden and the activity's task reference cleared on every path.
            activity.updateProgress(false);
            activity.gameDatesTask = null;
        }
    }

}
