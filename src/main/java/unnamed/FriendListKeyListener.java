/*
 * Key handler for a friend fragment's ListView that treats D-pad center or Enter on the selected
 * row like a click. In D-pad mode the fragment's button handler gets the row view; otherwise the
 * friend's profile opens. The view passed in must be the ListView itself, since it is cast to one.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.AbstractFriendFragment;

import java.util.logging.Level;

public class FriendListKeyListener implements View.OnKeyListener {
    final AbstractFriendFragment fragment;

    public FriendListKeyListener(AbstractFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // only the key release is handled, the press is passed on
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_ENTER) {
                try {
                    ListView lv = (ListView) v;
                    View sv = lv.getSelectedView();
                    if (sv != null) {
                        final int pos = lv.getPositionForView(sv);
                        if (fragment.friends.size() > pos) {
                            final AbstractActivity activity = fragment.getFragsActivity();
                            // With no activity, false lets the key event go on to default
                            // handling.
                            if (null == activity) return false;
                            final App dp = activity.getApp();
                            if (dp.isDpadMode()) fragment.getButtonClickHandler().onClick(sv);
                            else {
                                final ExpertProfile ep = (ExpertProfile) fragment.friends.get(pos);
                                activity.launchUserProfile(ep.getUid());
                            }
                            // True consumes the event only when a row was acted on; every other
                            // path falls through to false.
                            return true;
                        }
                    }
                } catch (Throwable e) {
                    fragment.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
                }
            }
        }
        return false;
    }
}
