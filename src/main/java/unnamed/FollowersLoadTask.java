/*
 * Loads both follow lists in the background and copies them into the friends activity's shared
 * lists on the UI thread, then marks the activity loaded and refreshes its fragments. The
 * background step writes the two result fields and the result step reads them, and AsyncTask
 * always runs the result step after the background step. A status of 0 means success. Any other
 * value, including -1 from a thrown error, shows a server error when the screen is visible.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.friends.FriendsActivity;
import com.zalsavan.gtv.task.FollowersTask;
import com.zalsavan.gtv.task.FollowType;

import java.util.Collection;
import java.util.logging.Level;

public class FollowersLoadTask extends AsyncTask<Void, Integer, Integer>
{
	final FriendsActivity a;
	/**
	 * Both are set together or not at all, so a null check on one covers the other.
	 */
	private Collection followedResult, followingResult;

	private FollowersLoadTask(FriendsActivity a)
	{
		this.a =a;
	}

	public FollowersLoadTask(FriendsActivity a, FriendsPageChangeListener access)
	{
		this(a);
	}

	@Override
	protected Integer doInBackground(Void...p) { return fetchFollowers(p); }
	@Override
	protected void onPostExecute(Integer s) { onFollowersLoaded(s); }

	@Override
	protected void onPreExecute() { a.updateProgress(true); }

	protected Integer fetchFollowers(Void... params)
	{
		try
		{
			FollowersTask task = new FollowersTask(a.getApp(), FollowType.FOLLOW_TYPE_BOTH);
			task.execute2();
			if (task.isOk())
			{
				// The lists are replaced only when the request is ok, so on failure the previous
				// contents stay. They are cleared and refilled in place on the UI thread in
				// onFollowersLoaded, so anyone holding the same list objects sees the new data.
				followedResult = task.addBaseParams();
				followingResult = task.checkResult();
			}
			return task.getStatus();
		}
		catch (Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		return -1;
	}

	protected void onFollowersLoaded(final Integer status)
	{
		try
		{
			if (followedResult != null)
			{
				FriendsActivity.getFollowedList(a).clear();
				FriendsActivity.getFollowedList(a).addAll(followedResult);
				FriendsActivity.getFollowingList(a).clear();
				FriendsActivity.getFollowingList(a).addAll(followingResult);
			}
			// Checked after the copy, so the lists stay current even when the screen is hidden.
			if (!a.isVisibleOnScreen()) { return; }
			final boolean successful = (status == 0);

			if (successful)
			{
				FriendsActivity.setLoaded(a, true);
				a.refreshFragments();
			}
			else
			{
				if (a.isVisibleOnScreen())
				{ a.showStatusRes("Cannot Contact Server", StringResources.pls_try_again_later); }
			}
		}
		catch (final Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		finally
		{
			FriendsActivity.setFollowersTask(a, null);
			a.updateProgress(false);
		}
	}
}
