/*
 * Searches for users that match a query in the background, then turns the friend search screen
 * into a results view. The request object is kept in a field so the UI-thread step can read its
 * users. With no match, the left button offers an invite and is tagged with the follow code. With
 * matches, it offers Follow and is tagged with the search code, and the first user becomes the
 * target.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Editable;

import com.zalsavan.gtv.activity.friends.SearchFriendsActivity;

import java.util.List;
import java.util.logging.Level;

public class SearchUserTask extends AsyncTask<Void, Integer, Integer>
{
	final SearchFriendsActivity a;
	private final String query;
	private SearchUsersRequest searchTask;

	@Override protected Integer doInBackground(Void...p) { return searchUser(p); }
	@Override protected void onPostExecute(Integer s) { showSearchResults(s); }

	public SearchUserTask(final SearchFriendsActivity a, final String query) { this.a = a; this.query = query; }

	@Override protected void onPreExecute()
	{
		super.onPreExecute();
		a.updateProgress(true);
		a.setKeyboardVisible(false);
	}

	protected Integer searchUser(Void... params)
	{
		try
		{
			searchTask = new SearchUsersRequest(a.getApp(), query);
			searchTask.execute2();
			return searchTask.getStatus();
		}
		catch (Throwable t)
		{
			a.getLogger().log(Level.SEVERE, "problem: ", t);
			return -1;
		}
	}

	protected void showSearchResults(final Integer status)
	{
		try
		{
			// Returning here still runs the finally block, so the task slot and progress are
			// always cleared.
			if (!a.isVisibleOnScreen()) { return; }

			// A thrown search gives -1, so searchTask.getUsers is reached only after a request
			// that returned normally.
			final boolean successful = (status == 0);

			if (successful)
			{
				SearchFriendsActivity.setShowResults(a, true);
				final Editable editable = SearchFriendsActivity.getEmailField(a).getText();
				if (editable != null) { SearchFriendsActivity.getResultsEmailView(a).setText(editable.toString()); }

				final List<ExpertProfile> foundUsers = searchTask.getUsers();
				if (foundUsers.isEmpty())
				{
					SearchFriendsActivity.getResultsTitleView(a).setText("We couldn't find:");
					if (editable != null)
					{ SearchFriendsActivity.getLeftActionButton(a).setText("Send an invite to: " + editable.toString()); }
					SearchFriendsActivity.getLeftActionButton(a).setTag(SearchFriendsActivity.getFollowRequestCode());
					SearchFriendsActivity.getLeftActionButton(a).requestFocus();
					SearchFriendsActivity.getRightActionButton(a).setText("Search again");
				}
				else
				{
					SearchFriendsActivity.getResultsTitleView(a).setText("We found:");
					SearchFriendsActivity.getLeftActionButton(a).setText("Follow");
					SearchFriendsActivity.getLeftActionButton(a).setTag(SearchFriendsActivity.getSearchRequestCode());
					SearchFriendsActivity.getRightActionButton(a).setText("Cancel");

					// Only the first match is kept: with three matches, the user at index 0
					// becomes the target.
					SearchFriendsActivity.setTargetUser(a, foundUsers.get(0));
				}
			}
			else if (a.isVisibleOnScreen())
			{ a.showStatusRes("Unable to Search", StringResources.pls_try_again_later); }
		}
		catch (Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		finally
		{
			SearchFriendsActivity.setSearchTask(a, null);
			a.updateProgress(false);
		}
	}
}
