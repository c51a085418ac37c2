/*
 * A Runnable that calls doRefresh on the fantasy team activity it was built with, so the refresh
 * can be posted or scheduled.
 */
package unnamed;

import com.zalsavan.gtv.activity.fantasy.FantasyTeamActivity;

public class FantasyTeamRefreshTask implements Runnable {

    final FantasyTeamActivity activity;

    public FantasyTeamRefreshTask(FantasyTeamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.doRefresh();
    }

}
