/*
 * At construction, records a weak link to an activity, its class's simple name and, for a game
 * page, the id returned when its live-count task starts. Errors while recording are logged, not
 * thrown.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class ActivityRefHolder {

    /**
     * Weak, so this holder does not keep the activity from being garbage-collected; get() on it
     * returns null once the activity is collected.
     */
    private WeakReference<AbstractActivity> activityRef;
    private String activityName;
    /**
     * Stays 0 unless the activity is a GamePageActivity.
     */
    private int gameId;
    final ZalsavanService service;

    public WeakReference<AbstractActivity> getActivityRef() {
        return activityRef;
    }

    public String getActivityName() {
        return activityName;
    }

    public int getGameId() {
        return gameId;
    }

    public ActivityRefHolder(ZalsavanService service, AbstractActivity activity) {
        this.service = service;
        try {
            activityRef = new WeakReference<AbstractActivity>(activity);
            // A null activity throws here; the catch logs it and leaves activityName null and
            // gameId 0.
            activityName = activity.getClass().getSimpleName();
            if (activity instanceof GamePageActivity) {
                gameId = ((GamePageActivity)activity).startLiveCountTask();
            }
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

}
