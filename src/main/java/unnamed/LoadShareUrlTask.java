/*
 * Background task that shortens the activity's long share URL, then on the UI thread sets the
 * result as the share link and enables the message input and share button. In finally, it stops
 * progress and clears the activity's shorten-task slot, even if applying the link threw.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.zalsavan.gtv.activity.sports.ShareActivity;

import java.util.logging.Level;

public class LoadShareUrlTask extends AsyncTask<Void, Void, String> {
  
  final ShareActivity activity;
  
  public LoadShareUrlTask(ShareActivity activity) {
    this.activity = activity;
  }

  @Override
  protected void onPreExecute() {
    activity.updateProgress(true);
  }

  @Override
  protected String doInBackground(Void... params) {
    return shortenUrl(params);
  }

  @Override
  protected void onPostExecute(String result) {
    applyShortUrl(result);
  }
  
/****************************************************************/
/** BACK END METHODS ********************************************/
/****************************************************************/

  protected String shortenUrl(Void... params) { 
    
    // A missing or empty long URL gives an empty link.
    String result = "";
    try {
      // attempt to shorten URL
      if (ShareActivity.getLongUrl(activity) != null && ShareActivity.getLongUrl(activity).length() != 0) {
        result = ShareActivity.getLongUrl(activity);

        // strip off http:// if it's there
        if (result.startsWith("http://"))
          result = result.substring("http://".length());

        // run URL shortening outside UI thread
        ShortenUrlRequest req = new ShortenUrlRequest(activity.getApp(), result);
        req.execute2();
        if (req.isOk()) {
          result = req.getShortUrl();
          // Records that the link now in use came from the shortener.
          ShareActivity.setUrlShortened(activity, true);
        }

        // strip off http:// if it's there
        if (result.startsWith("http://"))
          result = result.substring("http://".length());
      } else
        result = "";
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
    return result;
  }

  protected void applyShortUrl(String result) {
    try {
      ShareActivity.setShareLink(activity, result, ShareActivity.getTaggedUser(activity));
      ShareActivity.getMessageInput(activity).setEnabled(true);
      ShareActivity.getShareButton(activity).setEnabled(true);
      ShareActivity.getProgressView(activity).setVisibility(View.GONE);
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    } finally {
      activity.updateProgress(false);
      ShareActivity.setShortenTask(activity, null);
    }
  }
}
