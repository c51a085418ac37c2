/*
 * Handles the left action button on the friend search results, whose tag the search step set. One
 * code follows the found user, and the other invites the searched email address.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.SearchFriendsActivity;

import java.util.logging.Level;

public class SearchActionClickListener implements View.OnClickListener
{
	final SearchFriendsActivity a;

	public SearchActionClickListener(SearchFriendsActivity a) { this.a = a; }

	@Override
	public void onClick(View v)
	{
		try
		{
			if (SearchFriendsActivity.getSearchRequestCode() == SearchFriendsActivity.getLeftActionButton(a).getTag()) { SearchFriendsActivity.triggerFollow(a); }
			else if (SearchFriendsActivity.getFollowRequestCode() == SearchFriendsActivity.getLeftActionButton(a).getTag())
			{
				// The invite goes out twice for the same address: through sendEmailInvite and as
				// an invite request task.
				a.sendEmailInvite(new String[]{SearchFriendsActivity.getSearchEmail(a)});
				(new SearchFriendTask(a, SearchFriendsActivity.getSearchEmail(a))).execute();

				a.getApp().trackEvent("friends", "invite", "search", 0L);
			}
		}
		catch (Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
	}
}
