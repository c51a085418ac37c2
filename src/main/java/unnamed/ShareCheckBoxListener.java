/*
 * Click listener for a share checkbox: checking it enables the share options, and unchecking it
 * sets the share link and tagged user to empty strings. Any error is logged.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import com.zalsavan.gtv.activity.sports.ShareActivity;

import java.util.logging.Level;

public class ShareCheckBoxListener implements View.OnClickListener {
  final ShareActivity activity;
  
  private ShareCheckBoxListener(ShareActivity activity) {
    this.activity = activity;
  }

  public ShareCheckBoxListener(ShareActivity activity, ShareSwitchMaps tag) {
    this(activity);
  }
  
  // enable share options when checked, clear the share link otherwise
  @Override
  public void onClick(View v) {
    
    try {
      // The cast expects the clicked view to be a CheckBox; any other view throws, and the error
      // is only logged.
      if (((CheckBox) v).isChecked()) {
    	  ShareActivity.enableShareOptions(activity); 
      } else {
        ShareActivity.setShareLink(activity, "", "");
      }
    } catch (Throwable e) {
      activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
  }
}
