/*
 * Starts an IncomingUnfollowTask for the ExpertProfile stored as the tapped view's tag. The field
 * is overwritten on each click. A null tag still reaches the task, which logs it and returns -1.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.FriendIncomingFragment;

import java.util.logging.Level;

public class IncomingUnfollowClickListener implements View.OnClickListener {
	final FriendIncomingFragment fragment;
	private ExpertProfile friend;

	public IncomingUnfollowClickListener(FriendIncomingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		try {
			friend = (ExpertProfile) v.getTag();
			new IncomingUnfollowTask(fragment, friend).execute();
		} catch (Throwable e) {
			fragment.getLogger().log(Level.SEVERE, "problem clicking unfollow: ", e);
		}
	}

}
