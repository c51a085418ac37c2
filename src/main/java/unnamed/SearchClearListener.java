/*
 * Resets the friend search form on click, using the activity's static reset helper.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.friends.SearchFriendsActivity;

public class SearchClearListener implements View.OnClickListener
{
	final SearchFriendsActivity a;

	public SearchClearListener(SearchFriendsActivity a) { this.a = a; }

	@Override public void onClick(View v) { SearchFriendsActivity.resetForm(a); }
}
