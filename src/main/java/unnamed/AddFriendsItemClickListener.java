/*
 * Handles taps on rows of the add-friends selection list. It maps the tapped view to its list
 * position, looks up the selection type the fragment holds at that position and dispatches to the
 * hosting FriendsActivity. Search, experts and Facebook entries need a logged-in app and otherwise
 * send the user to account settings; email and SMS invites run without that check.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.AddFriendsFragment;
import com.zalsavan.gtv.activity.friends.AddFriendsFragment.ADD_FRIENDS_SELECTION_TYPE;
import com.zalsavan.gtv.activity.friends.FriendsActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity.SOURCE;

public class AddFriendsItemClickListener implements View.OnClickListener {

	final AddFriendsFragment fragment;

	public AddFriendsItemClickListener(AddFriendsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// getPositionForView returns -1 when the view is not currently part of the list, so such a
		// tap is ignored.
		int position = fragment.mListView.getPositionForView(view);
		if (position == -1) {
			return;
		}


		if ((position < 0) || (position > fragment.mSelectionTypes.size())) {
			return;
		}
		
		ADD_FRIENDS_SELECTION_TYPE type = fragment.mSelectionTypes.get(position);

		// The cast assumes the fragment is hosted by a FriendsActivity; when the fragment has no
		// activity the tap does nothing.
		FriendsActivity activity = (FriendsActivity) fragment.getFragsActivity();
		if (activity != null) {

			// The switch uses type.normalized() rather than the type itself, and any value not
			// listed here falls through without action.
			switch (type.normalized()) {

				case ADD_FRIENDS_SELECTION_TYPE_SEARCH: {
					if (!activity.getApp().isLoggedIn()) {
						activity.launchAccountSettings(SOURCE.SOURCE_FRIENDS);
					} else {
						activity.openSearchFriends();
					}
					break;
				}

				case ADD_FRIENDS_SELECTION_TYPE_EXPERTS: {
					if (!activity.getApp().isLoggedIn()) {
						activity.launchAccountSettings(SOURCE.SOURCE_FRIENDS);
					} else {
						activity.openExperts();
					}
					break;
				}
				
				case ADD_FRIENDS_SELECTION_TYPE_FACEBOOK: {
					if (!activity.getApp().isLoggedIn()) {
						activity.launchAccountSettings(SOURCE.SOURCE_FRIENDS);
					} else {
						activity.openAddFbFriends();
					}
					break;
				}
				
				case ADD_FRIENDS_SELECTION_TYPE_EMAIL: {
					// The cast makes the null resolve to the String[] parameter type.
					activity.sendEmailInvite((String[]) null);
					break;
				}

				case ADD_FRIENDS_SELECTION_TYPE_SMS: {
					activity.sendSms();
					break;
				}
			}
		}
	}

}
