/*
 * Starts a friend search on click by calling the activity's static search trigger.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.SearchFriendsActivity;

public class SearchClickListener implements View.OnClickListener
{
	final SearchFriendsActivity a;

	public SearchClickListener(SearchFriendsActivity a) { this.a = a; }

	@Override
	public void onClick(View v) { SearchFriendsActivity.triggerSearch(a); }
}
