/*
 * Runs against the add-friends list after layout. It widens the adapter's shared button width to
 * the largest measured friend button, and on the first load in D-pad mode it moves focus to the
 * first row. Only the list's current child views are checked, through their FriendViewHolder tags.
 * Any exception is logged and swallowed.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.util.logging.Level;

public class FixFriendWidthRunnable implements Runnable {
    final AddFbFriendsActivity activity;

    public FixFriendWidthRunnable(AddFbFriendsActivity ac) {
        activity = ac;
    }

    @Override
    public void run() {
        try {
            final int childCount = AddFbFriendsActivity.getListView(activity).getChildCount();
            boolean dirty = false;
            for (int i = 0; i < childCount; ++i) {
                final View v = AddFbFriendsActivity.getListView(activity).getChildAt(i);
                if (v == null)
                    continue;
                FriendViewHolder vh = (FriendViewHolder) v.getTag();
                if (vh != null && vh.friendButton != null) {
                    int width = vh.friendButton.getMeasuredWidth();
                    // Width 0 means not measured yet. buttonWidth only ever grows.
                    if (width > 0 && width > AddFbFriendsActivity.getFriendAdapter(activity).buttonWidth) {
                        dirty = true;
                        AddFbFriendsActivity.getFriendAdapter(activity).buttonWidth = width;
                    }
                }
            }

            // Redraws only when the width grew: buttons measuring 120 and 140 against a stored 100
            // set it to 140 and cause one notifyDataSetChanged, and a pass finding nothing wider
            // skips the redraw.
            if (dirty) {
                AddFbFriendsActivity.getFriendAdapter(activity).notifyDataSetChanged();
            }

            // The first-load flag is cleared before focusing, so initial focus is given once, and
            // only after the list has at least one child.
            if (childCount > 0 && AddFbFriendsActivity.isFirstLoad(activity) && activity.getApp().isDpadMode()) {
                AddFbFriendsActivity.setFirstLoad(activity, false);
                final View v = AddFbFriendsActivity.getListView(activity).getChildAt(0);
                if (v != null)
                    v.requestFocus();
            }
        } catch (Throwable e) {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
