/*
 * Lets Enter and D-pad center act on Facebook friend rows when the key is released. On TV the key
 * is forwarded to the activity's click listener. On mobile it opens the friend's profile when a
 * uid is known and otherwise falls back to that same click listener.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.zalsavan.gtv.activity.friends.AddFbFriendsActivity;

import java.util.logging.Level;

public class FbInviteKeyListener implements View.OnKeyListener {
	
	final AddFbFriendsActivity activity;
	
	public FbInviteKeyListener(AddFbFriendsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Key-down events return false and are not consumed; only the release triggers the action.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			return consumed;
		}
		
		if ((keyCode != KeyEvent.KEYCODE_ENTER) && (keyCode != KeyEvent.KEYCODE_DPAD_CENTER)) {
			return consumed;
		}
		
		try {

			int pos = AddFbFriendsActivity.getListView(activity).getPositionForView(v);
			if (pos == -1) {
				return consumed;
			}

			if (activity.getApp().isTv()) { // tv
				AddFbFriendsActivity.getClickListener(activity).onClick(v);
			} else { // mobile
				// If the view has no holder in its tag, nothing runs, but the key still counts as
				// consumed.
				FriendViewHolder holder = (FriendViewHolder) v.getTag();
				if (holder != null) {
					Friend f = AddFbFriendsActivity.getFriendsById(activity).get(holder.socialId);
					if (f != null && f.getUid() != -1) {
						activity.launchUserProfile(f.getUid());
					} else {
						AddFbFriendsActivity.getClickListener(activity).onClick(v);
					}
				}
			}
			
			// The key counts as consumed only when handling finished without throwing.
			consumed = true;

		} catch (Throwable e) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}

		return consumed;
	}

}
