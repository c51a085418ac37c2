/*
 * Shows the keyboard on the friend search screen when run.
 */
package unnamed;

import com.zalsavan.gtv.activity.friends.SearchFriendsActivity;

public class SearchRefreshRunnable implements Runnable
{
	final SearchFriendsActivity a;

	public SearchRefreshRunnable(SearchFriendsActivity a) { this.a = a;	}

	@Override public void run() { a.setKeyboardVisible(true); }
}
