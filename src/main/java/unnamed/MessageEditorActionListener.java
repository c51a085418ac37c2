/*
 * Editor action listener that hides the keyboard when the Done action fires and consumes that
 * action; any other action is left to default handling.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zalsavan.gtv.activity.sports.ShareActivity;

public class MessageEditorActionListener implements TextView.OnEditorActionListener {
  
  final ShareActivity activity;
  
  private MessageEditorActionListener(ShareActivity activity) {
    this.activity = activity;
  }

  public MessageEditorActionListener(ShareActivity activity, ShareSwitchMaps tag) {
    this(activity);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      // hide the keyboard when "Done" pressed
      activity.setKeyboardVisible(false);
      // Returning true marks the action as handled, so the editor does nothing more with it.
      return true;
    } else
      return false;
  }

}
