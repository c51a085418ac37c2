package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.sports.ShareActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TO;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;

import java.util.logging.Level;

public class ShareButtonListener implements View.OnClickListener {
  final ShareActivity activity;
  
  private ShareButtonListener(ShareActivity activity) {
    this.activity = activity;
  }

  public ShareButtonListener(ShareActivity activity, ShareSwitchMaps tag) {
    this(activity);
  }
  
  @Override
  public void onClick(View view) {

    try {
      // check for message length
      if (ShareActivity.getMessageInput(activity).getText() != null
          && ShareActivity.getMessageInput(activity).getText().toString().trim().length()==0 &&
          ShareActivity.getShareType(activity) != SHARE_TYPE.SHARE_TYPE_GAME) {
        activity.showMessage("Empty message","Please enter a message and try again");
      } else {
        activity.getApp().logEvent("zalsavan_it_pressed", ShareActivity.getShareType(activity).getLabel(), "", 0L);  
        // close the keyboard
        activity.setKeyboardVisible(false);
        // chain requests to post message to services
        ShareActivity.getShareButton(activity).setEnabled(false);
        ShareActivity.getProgressView(activity).setVisibility(View.VISIBLE);
        activity.updateProgress(true);
        // reset the targets of this share
        ShareActivity.getSelectedTargets(activity).clear();
        // no matter what, clear previous returned status
        ShareActivity.getShareResults(activity).clear();
        // if there aren't any previous results on screen we want a 'full' share
        boolean notFullShare = !ShareActivity.getPreviousResults(activity).isEmpty();
        // for "full" sharing, save the user prefs
        if (!notFullShare) {
          // Checkbox choices are saved as preferences only on a full share, never on a retry.
          activity.getApp().setAlertFriends(ShareActivity.getAlertFriendsBox(activity).isChecked());
          activity.getApp().setPostToTwitter(ShareActivity.getPostToTwitterBox(activity).isChecked());
        }  
        // check if this is first time share or if need to retry sending alert friends
        if (!notFullShare || ShareActivity.getPreviousResults(activity).containsKey(SHARE_TO.SHARE_TO_FOLLOWERS)) {
          ShareActivity.getSelectedTargets(activity).add(SHARE_TO.SHARE_TO_FOLLOWERS);
        }
        // check if this is first time tweet sent or if need to retry tweeting
        if (ShareActivity.getPostToTwitterBox(activity).isChecked() &&
                (!notFullShare || ShareActivity.getPreviousResults(activity).containsKey(SHARE_TO.SHARE_TO_TWITTER))) {
          ShareActivity.getSelectedTargets(activity).add(SHARE_TO.SHARE_TO_TWITTER);
        }
        
        if (ShareActivity.getSelectedTargets(activity).contains(SHARE_TO.SHARE_TO_FACEBOOK)) {
          FacebookManager facebookManager = activity.getApp().getFacebookManager();
          if (facebookManager.isLoggedIn()) {
            activity.shareToFacebook();
          } else {
            // kicks off the share after session established
            activity.getLogger().info("on fb share click, calling auth");
            ShareActivity.setShareRequested(activity, true);
            facebookManager.login(ShareActivity.getFacebookCallback(activity), activity);
          }
        }
        if (ShareActivity.getSelectedTargets(activity).contains(SHARE_TO.SHARE_TO_FOLLOWERS)) {
          activity.postToFollowers();
        }
        if (ShareActivity.getSelectedTargets(activity).contains(SHARE_TO.SHARE_TO_TWITTER)) {
          ShareActivity.postTwitter(activity);
        }
        // Check that there is something to do
        if (ShareActivity.getSelectedTargets(activity).size() == 0) {
          activity.showMessage("Nothing to do","Please select a Thuuzing method that failed last time");
          activity.updateProgress(false);
          ShareActivity.getShareButton(activity).setEnabled(true);
          ShareActivity.getProgressView(activity).setVisibility(View.GONE);
        }  
      }
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }
}
