/*
 * Logs each focus change of the share button with its new state at info level; nothing else
 * changes.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.sports.ShareActivity;

public class ShareFocusListener implements View.OnFocusChangeListener {
    final ShareActivity activity;

    public ShareFocusListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onFocusChange(View v, boolean arg1) {
        activity.getLogger().info("share button focus: " + arg1);
    }
}
