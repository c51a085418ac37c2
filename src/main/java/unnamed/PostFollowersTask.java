/*
 * Background task that posts the share message to the user's followers, stores the outcome under
 * the followers target, and finishes the share on the UI thread. First it trims the input and
 * turns its newlines into spaces. The request's type and reference id follow the share type: the
 * game id by default, the user id from the app's auth token for user-feed shares, and the league
 * id of the game's favorite event for fantasy shares. A fantasy share with no league yet hands off
 * to a rival download that posts afterwards, and returns the sentinel so the UI step does nothing.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Editable;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.sports.ShareActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TO;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;
import com.zalsavan.gtv.data.FantasySite;

import java.util.logging.Level;

public class PostFollowersTask extends AsyncTask<Void, Void, Integer> {

  final ShareActivity activity;
  /**
   * The background step returns this when posting was handed off to a rival download;
   * onFollowersPosted matches it with equals and returns before finishing the share.
   */
  private final Integer sentinel = 9999;

  private PostFollowersTask(ShareActivity activity) {
    this.activity = activity;
  }

  public PostFollowersTask(ShareActivity activity, ShareSwitchMaps tag) {
    this(activity);
  }

  @Override
  protected void onPreExecute() {
    Editable input = null;
    String edittext = null;
    try {
      activity.updateProgress(true);
      // replace any newlines with spaces
      input = ShareActivity.getMessageInput(activity).getText();
      edittext = input != null ? input.toString().trim() : "";
      // Trimming runs first, so " hi\nthere " becomes "hi there" and only inner newlines become
      // spaces.
      edittext = edittext.replaceAll("\n", " ");
      ShareActivity.getMessageInput(activity).setText(edittext);
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }

  @Override
  protected Integer doInBackground(Void... params) {
    return postToFollowers(params);
  }

  @Override
  protected void onPostExecute(Integer result) {
    onFollowersPosted(result);
  }

/****************************************************************/
/** BACK END METHODS ********************************************/
/****************************************************************/
  
  protected Integer postToFollowers(Void... params) {
    // -1 marks a failure caught here; otherwise it becomes the request's own status.
    Integer status = -1;
    try {
      boolean alertFriends = ShareActivity.getAlertFriendsBox(activity).isChecked();
      boolean notFullShare = false;
      String type = "game";
      String message = null;
      String refId = null;
      Editable input = ShareActivity.getMessageInput(activity).getText();
      message = input != null ? input.toString().trim() : "";
      // replace any newlines with spaces
      message = message.replaceAll("\n", " ");
      refId = Integer.toString(ShareActivity.getGameId(activity));
      SHARE_TYPE shareType = ShareActivity.getShareType(activity);
      // for user feed and FS sharing set the type and ref id (not game id)
      if (shareType == SHARE_TYPE.SHARE_TYPE_USERFEED) {
        type = "user";
        refId = new AuthToken(activity.getApp().getAuthToken()).getUserId();
      } else if (shareType == SHARE_TYPE.SHARE_TYPE_FANTASY) {
        type = "fsleague";
        // force alert friends false for FSLeague share
        alertFriends = false;
        IService service = activity.getService();
        if (service != null) {
          UserList fsLeague = service.getFavoriteEvent(ShareActivity.getGameId(activity));
          // With no favorite event for this game, the league id is unknown. The rivals are
          // downloaded first, and that task posts again on success.
          if (fsLeague == null) {
            // download rivals and then post
            DownloadRivalsTask task = new DownloadRivalsTask(activity, service, true);
            task.execute();
            // early exit
            return sentinel;
          }
          refId = String.valueOf(fsLeague.getId());
        }
        else {
          // Without a service the fantasy share still posts, with the game id as its reference id.
          activity.getLogger().warning("cannot get service");
        }
      } else if (shareType == SHARE_TYPE.SHARE_TYPE_GAME) {
        notFullShare = true;
      }

      // build request and exec
      CreateShareRequest req;
      req = new CreateShareRequest(activity.getApp(), type, refId, notFullShare, message, alertFriends);
      
      // set current rival in the request if applicable
      if (shareType == SHARE_TYPE.SHARE_TYPE_FANTASY) {
        int fsSelectedPosition = ShareActivity.getRivalList(activity).getPositionForView(ShareActivity.getRivalList(activity).getSelectedView());
        // only tag a rival for an in-range selection past the first entry
        if (fsSelectedPosition > 0 && fsSelectedPosition < ShareActivity.getRivalIds(activity).size()) {
          req.setTaggedUser(String.valueOf(ShareActivity.getRivalIds(activity).get(fsSelectedPosition)));
        }
      }
      
      req.execute2();
      // track result
      ShareResult result;
      if (req.isOk()) {
        result = new ShareResult(activity, true, null);
      } else {
        result = new ShareResult(activity, false, "FAILED notifying followers");
      }
      ShareActivity.getShareResults(activity).put(SHARE_TO.SHARE_TO_FOLLOWERS, result);
      status = req.getStatus();
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
      status = -1;
    }
    return status;
  }

  protected void onFollowersPosted(Integer status) {
    try {
      // Once the activity is off screen nothing is done, not even finishing the share; progress is
      // still turned off in finally.
      if (!activity.isVisibleOnScreen())
        return;
      
      // early exit if that's what we were doing
      if (sentinel.equals(status))
        return;
      
      if (ShareActivity.getShareType(activity) == SHARE_TYPE.SHARE_TYPE_FANTASY) {
        // For a fantasy share with status -85, this shows a login-expired message for the site of
        // the league owner's game entry and opens that site's fantasy import. A missing service,
        // league, entry or site skips this, and the share still finishes.
        if (status.intValue() == -85) {
          IService service = activity.getService();
          if (service != null) {
            UserList fsLeague = service.getFavoriteEvent(ShareActivity.getGameId(activity));
            if (fsLeague != null) {
              FantasyTeamRef gee = service.getGameEntry(fsLeague.getOwnerId());
              if (gee != null) {
                FantasySite site = service.getFantasySite(gee.getSiteId(), gee.getCompetitionId());
                if (site != null) {
                  // the fantasy site login has expired, ask the user to log in again
                  activity.showMessage("Login Expired for " + site.getTitle(), "Please login again");
                  activity.launchFantasyImport(gee.getCompetitionId(), site.getId());
                }
              }
            }
          }
        }
      }
      
      // finish share for follower list path
      ShareActivity.finishShare(activity);
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    } finally {
      // stop progress cursor
      activity.updateProgress(false);
    }
  }
}
