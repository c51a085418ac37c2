/*
 * Web view client for a user profile page. It watches for the page_params link to learn whether
 * the viewer follows the profile, then passes every URL on to the base client's handling.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.friends.UserProfileActivity;
import com.zalsavan.gtv.util.ZalsavanWebViewClient;

import java.util.logging.Level;

public class ProfileWebViewClient extends ZalsavanWebViewClient
{
	final UserProfileActivity a;

	public ProfileWebViewClient(final UserProfileActivity a, final AbstractActivity parent)
	{
		super(parent);
		this.a = a;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{

		if (url != null)
		{
			try
			{
				final Uri uri = Uri.parse(url);
				// the page reports the follow state through a zalsavan://page_params link
				if ("zalsavan".equalsIgnoreCase(uri.getScheme()) && "page_params".equalsIgnoreCase(uri.getHost())
						&& !UserProfileActivity.isOwnProfile(a))
				{
					String param = uri.getQueryParameter("is_fol");
					if (param != null)
					{
						// Boolean.valueOf gives true only for "true" in any letter case, so any
						// other value counts as not following.
						final boolean f = Boolean.valueOf(param);
						UserProfileActivity.setIsFollowing(a, f);
					}
					// Runs even when is_fol is absent, which keeps the menu in line with the
					// stored state.
					UserProfileActivity.updateFollowMenu(a, !UserProfileActivity.isFollowing(a));
				}
			}
			catch (Throwable t)
			{ a.getLogger().log(Level.SEVERE, "problem in ProfileActivity.shouldOverrideUrlLoading: ", t); }
		}
		return super.shouldOverrideUrlLoading(view, url);
	}
}
