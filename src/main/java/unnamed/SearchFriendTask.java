/*
 * Sends an invite request for one username in the background, showing progress before the request
 * and hiding it after. The status is never acted on; the result step only clears the activity's
 * follow-task slot and hides progress.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.friends.SearchFriendsActivity;

import java.util.logging.Level;

public class SearchFriendTask extends AsyncTask<Void, Integer, Integer>
{
	final SearchFriendsActivity a;
	private final String username;

	@Override protected Integer doInBackground(Void...p) { return searchFriend(p); }

	@Override protected void onPostExecute(Integer s) { onSearchFinished(s); }

	SearchFriendTask(final SearchFriendsActivity a, final String username)
	{
		this.a = a;
		this.username = username;
	}

	/**
	 * Wrapped in try/catch so a failure here is logged instead of being thrown on the UI thread.
	 */
	@Override protected void onPreExecute()
	{
		try
		{ a.updateProgress(true); }
		catch (Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
	}

	protected Integer searchFriend(Void... params)
	{
		try
		{
			final InviteRequest req = new InviteRequest(a.getApp(), username);
			req.execute2();
			return req.getStatus();
		}
		catch (Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		// -1 marks a thrown error.
		return -1;
	}

	protected void onSearchFinished(final Integer status)
	{
		try
		{
			do
			{
				if (!a.isVisibleOnScreen()) { break; }
			}
			while (false);
		}
		catch (Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		finally
		{
			SearchFriendsActivity.setFollowTask(a, null);
			a.updateProgress(false);
		}
	}
}
