/*
 * Background task that runs a fantasy league request for the current game and handles the status
 * on the UI thread. A nonzero status shows an error, but only while the activity is visible on
 * screen. A zero status either starts a PostFollowersTask or refreshes the activity. The postAfter
 * flag, which only the package-private constructor sets, chooses between those two success paths,
 * and progress is turned off in finally.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.sports.ShareActivity;

import java.util.logging.Level;

public class DownloadRivalsTask extends AsyncTask<Void, Void, Integer> {
  
  final ShareActivity activity;
  final IService service;
  
  /**
   * True when a post attempt started this download because it found no league yet, so a successful
   * fetch goes on into posting.
   */
  private final boolean postAfter;

  public DownloadRivalsTask(ShareActivity activity, IService service) {
    this(activity, service, false);
  }
  
  DownloadRivalsTask(ShareActivity activity, IService service, boolean postAfter) {
    this.activity = activity;
    this.postAfter = postAfter;
    this.service = service;
  }

  @Override
  protected void onPreExecute() {
    activity.updateProgress(true);
  }
  
  @Override
  protected Integer doInBackground(Void... params) {
    return fetchRivals(params);
  }
  
  @Override
  protected void onPostExecute(Integer result) {
    onRivalsFetched(result);
  }
  
/****************************************************************/
/** BACK END METHODS ********************************************/
/****************************************************************/
  
  protected Integer fetchRivals(Void... params) {
    // Stays -1 if building or running the request throws, and onRivalsFetched treats that like any
    // other nonzero status.
    int status = -1;
    try {
      FantasyLeagueRequest req = new FantasyLeagueRequest(activity.getApp(), service, ShareActivity.getGameId(activity));
      status = req.execute2();
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
    return status;
  }
  
  protected void onRivalsFetched(Integer status) {
    try {
      // report the failure only while still on screen
      if (status.intValue() != 0) {
        if (activity.isVisibleOnScreen())
          activity.showMessageWithResId("Cannot Download Rivals List", StringResources.pls_try_again_later);
      } else if (postAfter) {
        // if this was a fetch requested by an actual attempt to post,
        // continue with post
        new PostFollowersTask(activity, null).execute();
      } else
        activity.doRefresh();
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    } finally {
      activity.updateProgress(false);
    }
  }
  
}
