/*
 * Fetches the favourite count on a background thread and, on the UI thread, refreshes the drawer's
 * live game counts when that count is zero. doInBackground delegates to loadServiceCount and
 * onPostExecute to onCountLoaded. The activity's count task reference is cleared once the result
 * arrives.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class FavoriteCountTask extends AsyncTask<Void, Void, Integer> {

    public FavoriteCountTask(AbstractActivity gameActivity) {
        activity = gameActivity;
    }

    final AbstractActivity activity;

    protected Integer loadServiceCount(Void... params) {
        // -1 is returned when no service is bound or the call throws. Only an exact 0 triggers the
        // refresh, so -1 and any positive count are treated alike.
        Integer count = -1;
        try {
            IService service = activity.getService();

            if (service != null) {
                count = service.getFavoriteCount();
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
        return count;
    }

    protected void onCountLoaded(Integer result) {
        try {
            // Cleared first, so the reference is reset even if the refresh below throws.
            AbstractActivity.setCountTask(activity, null);
            // Only a zero count loads new game counts. For example, -1 or 5 changes nothing but
            // the task reference.
            if (result.intValue() == 0) {
                IService service = activity.getService();
                if (service != null) {
                    AbstractActivity.setLiveCounts(activity, service.getGameCounts());
                }
                // The adapter is notified even when no service was available to supply new counts.
                AbstractActivity.peekDrawerAdapter(activity).notifyDataSetChanged();
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return loadServiceCount(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        onCountLoaded(result);
    }


}
