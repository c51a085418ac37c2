package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

/**
 * Has the service load the favourite teams in the background (IService.isFantasyEnabled, which
 * reads the teams cache or downloads the teams), then redraws the activity with doRefresh.
 */
public class FavoriteTeamsLoadTask extends AsyncTask<Void, Void, Void> {

    final AbstractActivity activity;

    public FavoriteTeamsLoadTask(AbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            IService service = activity.getService();
            if (service != null) {
                service.isFantasyEnabled();
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            activity.doRefresh();
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
