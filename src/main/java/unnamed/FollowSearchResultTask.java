/*
 * Follows one user, chosen by id, from the friend search screen as an AsyncTask. onPreExecute
 * shows progress, the background step sends the follow request and returns its status, and the
 * result step reports that status on the UI thread. The result step always ends by clearing the
 * activity's follow-task slot and hiding progress, even when the screen is gone or an error is
 * thrown.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.friends.SearchFriendsActivity;

import java.util.logging.Level;

public class FollowSearchResultTask extends AsyncTask<Void, Integer, Integer>
{
	final SearchFriendsActivity a;
	private final int userId;

	@Override protected Integer doInBackground(Void...p) { return followUser(p); }

	@Override protected void onPostExecute(Integer s) { onFollowResult(s); }

	public FollowSearchResultTask(final SearchFriendsActivity a, final int userId)    { this.a = a; this.userId = userId; }

	@Override protected void onPreExecute()
	{
		super.onPreExecute();
		a.updateProgress(true);
	}

	protected Integer followUser(Void... params)
	{
		// Stays -1 when the request throws, which the result step treats as failure.
		Integer retVal = -1;
		try
		{
			final FollowUserRequest req = new FollowUserRequest(a.getApp(), userId);
			req.execute2();
			retVal = req.getStatus();
		}
		catch (Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		return retVal;
	}

	protected void onFollowResult(final Integer status)
	{
		try
		{
			if (!a.isVisibleOnScreen()) { return; }

			final boolean successful = (status == 0);

			if (successful)
			{
				// The email is read before the field is cleared and the form reset, so the message
				// below can still name it.
				final String email = SearchFriendsActivity.getSearchEmail(a);
				SearchFriendsActivity.getEmailField(a).setText("");
				SearchFriendsActivity.resetForm(a);

				a.showSuccessMessage("Success", "You are now following: " + email);

				a.getApp().trackEvent("friends", "follow", "search", 0L);
			}
			else if (a.isVisibleOnScreen())
			{ a.showStatusRes("Problem with Search", StringResources.pls_try_again_later); }
		}
		catch (final Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		finally
		{
			SearchFriendsActivity.setFollowTask(a, null);
			a.updateProgress(false);
		}
	}
}
