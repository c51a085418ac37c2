/*
 * Each run starts a new FetchGamesTask for the stored request, since an AsyncTask executes only
 * once. Auto-retry is on only if the activity has column games at that moment. Start failures are
 * logged.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class LoadFetchRunnable implements Runnable {

    final GuideActivity activity;
    final GameRequest request;

    public LoadFetchRunnable(GuideActivity activity, GameRequest request) {
        super();
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            new FetchGamesTask(activity, activity.hasColumnGamesInstance()).execute(request);
        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: " + ex, ex);
        }
    }

}
