/*
 * Toggles following for the user on a profile screen. The background step sends a request built
 * from the current follow state, and on status 0 the result step flips the stored state, updates
 * the menu and refreshes the page. Progress is hidden in every case.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.activity.friends.UserProfileActivity;

import java.util.logging.Level;

public class ProfileFollowTask extends AsyncTask<Void, Integer, Integer>
{
	final UserProfileActivity a;

	private ProfileFollowTask(UserProfileActivity a)
	{
		this.a = a;
	}

	public ProfileFollowTask(UserProfileActivity a, ProfileWebViewClient access)
	{
		this(a);
	}

	@Override
	protected Integer doInBackground(Void... p)
	{ return toggleFollow(p); }

	@Override
	protected void onPostExecute(Integer s)
	{ onToggleFollowResult(s); }

	@Override
	protected void onPreExecute() { a.updateProgress(true); }

	protected Integer toggleFollow(Void... params)
	{
		try
		{
			// When the viewer already follows the user, the request gets the extra true argument;
			// otherwise it gets only the id.
			final FollowUserRequest req = UserProfileActivity.isFollowing(a) ?
					new FollowUserRequest(a.getApp(), UserProfileActivity.getUserId(a), true) :
					new FollowUserRequest(a.getApp(), UserProfileActivity.getUserId(a));
			req.execute2();
			return req.getStatus();
		}
		catch (final Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		return -1;
	}

	protected void onToggleFollowResult(final Integer status)
	{
		try
		{
			if (status == 0)
			{
				UserProfileActivity.setIsFollowing(a, !UserProfileActivity.isFollowing(a));
				// The menu is given the negation of the new state, the same way the profile web
				// view client calls it.
				UserProfileActivity.updateFollowMenu(a, !UserProfileActivity.isFollowing(a));

				a.doRefresh();
			}
			else
			{
				final StringBuilder b = new StringBuilder();
				b.append("Failed to ");
				// The flag is unchanged on failure, so it names the action that was tried: if
				// following is true, the message is "Failed to Unfollow".
				if (UserProfileActivity.isFollowing(a)) { b.append("Unfollow"); } else { b.append("Follow"); }

				if (a.isVisibleOnScreen())
				{ a.showStatusRes(b.toString(), StringResources.pls_try_again_later); }
			}
		}
		catch (final Throwable t) { a.getLogger().log(Level.SEVERE, "problem: ", t); }
		finally
		{ a.updateProgress(false); }
	}
}
