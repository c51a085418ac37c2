/*
 * Click handler for a row in a friend fragment's list. In D-pad mode it forwards the click to the
 * fragment's button handler; otherwise it opens the profile of the ExpertProfile that
 * FriendListAdapter stored in the view's tag.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

class FriendItemClickListener implements View.OnClickListener {
    final FriendListAdapter adapter;

    FriendItemClickListener(FriendListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        try {
            final int pos = adapter.fragment.listView.getPositionForView(v);
            // -1 means the view is not in the list, and positions past the end of friends are
            // ignored too, so a stale view does nothing.
            if (pos == -1) return;
            if (adapter.fragment.friends.size() <= pos) return;
            final AbstractActivity activity = adapter.fragment.getFragsActivity();
            if (null != activity) {
                final App dp = activity.getApp();
                if (dp.isDpadMode()) adapter.fragment.getButtonClickHandler().onClick(v);
                else {
                    final ExpertProfile ep = (ExpertProfile) v.getTag();
                    activity.launchUserProfile(ep.getUid());
                }
            }
        } catch (Throwable e) {
            adapter.fragment.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }
}
