/*
 * Background task that posts the trimmed, length-limited message plus the game title as a Twitter
 * status. It records the outcome under the Twitter target in the activity's share results and then
 * finishes the share on the UI thread. If the error text shows revoked credentials, it clears the
 * stored Twitter auth and returns a no_cred marker. showResult then tells the user to sign in
 * again and unchecks the Twitter box.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.sports.ShareActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TO;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;

import java.util.logging.Level;

import twitter4j.TwitterException;

public class TwitterShareTask extends AsyncTask<Void, Void, String> {

  final ShareActivity activity;

  public TwitterShareTask(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  protected void onPreExecute() {
    activity.updateProgress(true);
  }

  @Override
  protected String doInBackground(Void... params) {
    return postStatus(params);
  }

  @Override
  protected void onPostExecute(String result) {
    showResult(result);
  }

/****************************************************************/
/** BACK END METHODS ********************************************/
/****************************************************************/

  protected String postStatus(Void... params) {
  
    boolean posted = false;
    // Stays null on success; on failure it holds the error text stored in the ShareResult.
    String result = null;
    // Goes false only in the revoked-credentials case, which makes the method return no_cred.
    boolean ok = true;
    try {
      // attempt to post to twitter
      if (ShareActivity.getMessageInput(activity).getText() != null) {

        String message = ShareActivity.getMessageInput(activity).getText().toString().trim();
        // The limit cuts the message before the title is added. With a limit of 10, a 15-character
        // message keeps its first 10 characters, and then for game shares a space and the title
        // are appended.
        if (message.length() > ShareActivity.getCharLimit(activity))
          message = message.substring(0, ShareActivity.getCharLimit(activity));

        // post the status update
        // for game cards, separate message and title with a space
        if (ShareActivity.getShareType(activity) == SHARE_TYPE.SHARE_TYPE_GAME)
          message += " ";

        message += ShareActivity.getGameTitle(activity).getText();
        activity.getApp().getTwitter().updateStatus(message);
        posted = true;
      }
    } catch (TwitterException e) {
      activity.getLogger().log(Level.WARNING, "problem with twitter: " + e);
      String errorText;
      if (e.toString().contains("Received authentication challenge is null")) {
        activity.getApp().clearTwitterAuth();
        errorText = "Twitter permissions seem to have been revoked";
        // credentials are gone, signal the UI to ask for sign-in again
        ok = false;
      } else {
        errorText = e.getErrorMessage();
        if (errorText == null || errorText.length() == 0)
          errorText = e.toString();
        errorText = "Problem accessing Twitter: " + errorText;
      }
      result = errorText;
    } catch (Throwable e) {
      // missing credentials are only logged as a warning
      if (e.getMessage() != null && e.getMessage().contains("Authentication credentials are missing"))
        activity.getLogger().log(Level.WARNING, "problem with twitter: " + e);
      else
        activity.getLogger().log(Level.SEVERE, "problem with twitter: ", e);
      result = "Problem accessing Twitter: " + e;
    }
    // Stored on every path; if the input text was null, the entry records not posted with a null
    // message.
    ShareActivity.getShareResults(activity).put(SHARE_TO.SHARE_TO_TWITTER, new ShareResult(activity, posted, result));
    if (!ok)
      return "no_cred";
    return null;
  }

  protected void showResult(String error) {

    if ("no_cred".equals(error)) {
      activity.showMessage("Twitter Sign-in Expired", "Please try again (sign in to Twitter)");
      ShareActivity.getPostToTwitterBox(activity).setChecked(false);
    }
    ShareActivity.finishShare(activity);
    activity.updateProgress(false);
  }
}
