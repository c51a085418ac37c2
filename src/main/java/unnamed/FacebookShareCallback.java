package unnamed;

import android.view.View;

import com.facebook.FacebookRequestError;
import com.facebook.model.GraphUser;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity;

import java.util.logging.Level;

/**
 * Facebook login callbacks for the share screen. Each handler logs and swallows any exception so
 * no failure escapes to the caller.
 */
public class FacebookShareCallback extends FacebookLoginController {
  
  public FacebookShareCallback(AbstractActivity activity) {
    super(activity);
  }
  
  @Override
  protected void onProfileFetched(GraphUser user) {
    try {
      super.onProfileFetched(user);
      String socialId = getApp().getSocialId();
      // Without a social id, the method returns before association and before any pending share
      // resumes.
      if (socialId == null || socialId.length() == 0) {
        getLogger().severe("ShareActivity has fb profile success, but invalid social id!");
        return;
      }
  
      ShareActivity activity = (ShareActivity) getActivity();
      if (activity != null) {
        // make sure the Zalsavan account is associated with this fb user
        if (!activity.getApp().isAccountAssociated()) {
          getLogger().info("attempting associate for fb user: " + user);
          activity.runAsyncTask(socialId, false);
        } else if (!getApp().getAssociatedId().equals(socialId)) {
          // already associated, but not with this fb user?
          // re-associate w/ this fb user now.
          getLogger().info("attempting re-associate for fb user: " + user);
          reassociateUser(socialId, activity, getApp().getAssociatedId());
        }
       
        // success, check for a 'pending' operation
        if (ShareActivity.isShareRequested(activity)) {
          getLogger().info("profile success has 'share' flag, proceeding to share...");
          // The flag is cleared before sharing so a later profile callback does not share a second
          // time.
          ShareActivity.setShareRequested(activity, false);
          activity.shareToFacebook();
        }
      }
    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }
  
  @Override
  protected void onProfileError(FacebookRequestError error) {
    try {
      super.onProfileError(error);
      
      // tell user we've failed if visible
      ShareActivity activity = (ShareActivity) getActivity();
      if (activity != null) {
        activity.showMessage("Failed to Connect",
            "Facebook says: " + activity.getFacebookErrorMessage(error));
      }
    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }
  
  /**
   * Here enabled=true means idle: the share button works and the progress bar is hidden. false
   * disables the button and shows progress.
   */
  @Override
  public void setBusy(boolean enabled) {
    
    try {
      ShareActivity activity = (ShareActivity) getActivity();
      if (activity != null) {
        
        // enable the share button when the flag is set
        ShareActivity.getShareButton(activity).setEnabled(enabled);
        
        // hide the progress bar when the flag is set
        int visibility = enabled ? View.GONE : View.VISIBLE;
        ShareActivity.getProgressView(activity).setVisibility(visibility);
      }
    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }

  @Override
  protected void onSessionOpened() {
    try {
      getLogger().info("perms upgrade successful");
  
      // ensure got pub perms, and react to success or failure
      if (getApp().getFacebookManager().hasPublishPermission()) {
  
        ShareActivity activity = (ShareActivity) getActivity();
        if (activity != null) {
          getLogger().info("sharing after perms upgrade...");
          activity.shareToFacebook();
        }
      } else {
        getLogger().severe("onPermsUpgrade still has no pub perms?");
        ShareActivity activity = (ShareActivity) getActivity();
        if (activity != null)
          activity.showStatusRes("Failed to get Facebook 'write' permission",
              StringResources.pls_try_again_later);
      }
    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }

  @Override
  protected void onLoginError(boolean authCancel, String errorMessage) {

    try {
      // take no action if auth was cancelled
      if (!authCancel) {

        // loading is done
        setBusy(true);

        // show an error on screen
        ShareActivity activity = (ShareActivity) getActivity();
        if (activity != null)
          ShareActivity.shareError(activity, errorMessage);
      }
    } catch (Throwable e) {
      getLogger().log(Level.SEVERE, "Cannot handle: ", e);
    }
  }
}
