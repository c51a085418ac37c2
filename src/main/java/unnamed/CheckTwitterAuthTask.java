/*
 * Background task that checks whether the app's Twitter client holds an enabled authorization,
 * then, on the UI thread, either opens the Twitter OAuth settings screen or continues the share.
 * Progress is turned on before the check and turned off in a finally block when the result is
 * handled, even if handling throws.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import com.zalsavan.gtv.activity.sports.ShareActivity;
import com.zalsavan.gtv.settings.SettingsTwitterOauthActivity;

import java.util.logging.Level;

import twitter4j.auth.Authorization;

public class CheckTwitterAuthTask extends AsyncTask<Void, Void, String> {

  final ShareActivity activity;

  public CheckTwitterAuthTask(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  protected void onPreExecute() {
    activity.updateProgress(true);
  }

  @Override
  protected String doInBackground(Void... params) {
    return checkAuthorization(params);
  }

  @Override
  protected void onPostExecute(String result) {
    handleAuthResult(result);
  }

/****************************************************************/
/** BACK END METHODS ********************************************/
/****************************************************************/

  protected String checkAuthorization(Void... params) {
    // Null means not authorized. A thrown exception also leaves it null, so any failure here sends
    // the user to the OAuth screen.
    String result = null;

    try {
      // run check outside UI thread
      Authorization auth = activity.getApp().getTwitter().getAuthorization();
      if (auth != null && auth.isEnabled()) {
        result = "success";
      }
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
    return result;
  }

  protected void handleAuthResult(String result) {
    try {
      if (result == null) {
        // show the oauth settings page to get auth
        Intent intent = new Intent(activity.getActivityContext(), SettingsTwitterOauthActivity.class);
        // Passes the current share type as an int and the game id to the OAuth screen as extras.
        intent.putExtra("share_type", ShareActivity.getShareType(activity).getIntType());
        intent.putExtra("share_game_id", ShareActivity.getGameId(activity));
        activity.startActivity(intent);
      } else {
        // If a long URL is already known, the share starts at once; otherwise the share link is
        // set to an empty link with the current tagged user.
        if (ShareActivity.getLongUrl(activity) != null) {
          ShareActivity.startShare(activity);
        } else {
          ShareActivity.setShareLink(activity, "", ShareActivity.getTaggedUser(activity));
        }

        // re-check box now that we have auth
        ShareActivity.getPostToTwitterBox(activity).setChecked(true);
      }
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    } finally {
      activity.updateProgress(false);
    }
  }
}
