/*
 * Click handler that asks the friends activity owning the fragment to refresh. It does nothing
 * when the fragment has no activity or that activity is destroyed, and it requires the activity to
 * be a FriendsActivity for the cast.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.AbstractFriendFragment;
import com.zalsavan.gtv.activity.friends.FriendsActivity;

public class RefreshFriendsClickListener implements View.OnClickListener {
    final AbstractFriendFragment fragment;

    public RefreshFriendsClickListener(AbstractFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final FriendsActivity activity = (FriendsActivity) fragment.getFragsActivity();
        if (activity != null && !activity.isDestroyed()) activity.doRefresh();
    }
}
