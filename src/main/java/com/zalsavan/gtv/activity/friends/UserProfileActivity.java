/*
 * Shows one user's profile page in a WebView by POSTing the user cookie to a URL built from the
 * user id. The id comes from the launching intent, or from saved state if the intent lacks it.
 * Without an id the activity finishes before any view is set up. isOwnProfile decides whether the
 * options menu gets a follow item. Profile-side classes use the static accessors to read and
 * change the follow state and relabel that menu item.
 */
package com.zalsavan.gtv.activity.friends;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.logging.Level;

import org.apache.http.util.EncodingUtils;

import unnamed.AuthToken;
import unnamed.LayoutResources;
import unnamed.LoadingChromeClient;
import unnamed.ViewIdResources;
import unnamed.ProfileFollowTask;
import unnamed.ProfileWebViewClient;
import unnamed.ViewIds;

public class UserProfileActivity extends AbstractActivity
{
	public static boolean isOwnProfile(final UserProfileActivity programme)
	{
		return programme.isOwnProfile;
	}

	public static boolean isFollowing(final UserProfileActivity programme)
	{
		return programme.isFollowing;
	}

	public static boolean setIsFollowing(final UserProfileActivity programme, final boolean isFollowing)
	{
		return programme.isFollowing = isFollowing;
	}

	public static int getUserId(final UserProfileActivity programme)
	{
		return programme.userId;
	}

	public static void updateFollowMenu(final UserProfileActivity programme, final boolean isFollowing)
	{
		programme.updateFollowMenuItem(isFollowing);
	}

	private WebView webView;

	private int userId;

	private boolean isOwnProfile = false, isFollowing = false;

	private ProfileWebViewClient webClient;

	private Menu optionsMenu = null;

	public UserProfileActivity()
	{
		super("Thuuzer");
	}

	@Override
	public void doCreate(final Bundle savedInstanceState)
	{
		setContentView(LayoutResources.webview_activity);
		// -1 marks a missing id, and the intent extra takes priority over the saved bundle.
		this.userId = this.getIntent().getIntExtra("userId", -1);
		if (this.userId == -1)
		{
			if (savedInstanceState != null)
			{
				this.userId = savedInstanceState.getInt("userId", -1);
			}
			if (this.userId == -1)
			{
				this.getLogger().info("no id for profile page. bailing to dash");
				// Returning here leaves webView and webClient null; onBackPressed checks for a
				// null webView.
				this.finish();
				return;
			}
		}

		final AuthToken token = new AuthToken(getApp().getUserCookie());
		// Integer.valueOf parses the token's string id and the comparison unboxes it, so this
		// compares numbers. A non-numeric token id would throw NumberFormatException.
		isOwnProfile = this.userId == Integer.valueOf(token.getUserId());

		this.webView = (WebView) findViewById(ViewIds.webview);
		this.webClient = new ProfileWebViewClient(this, this);
		webView.setWebViewClient(webClient);
		webView.setWebChromeClient(new LoadingChromeClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setFocusable(true);

		/** Set the settings for webview **/
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// clearWebFormData's result enables or disables the WebView database; when it is false,
		// caching is turned off as well.
		boolean hasDB = clearWebFormData();
		settings.setDatabaseEnabled(hasDB);
		if (!hasDB)
		{
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}

		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		// SDK_INT above 20 means API 21 or later, the first level where setMixedContentMode
		// exists.
		if (Build.VERSION.SDK_INT > 20)
		{
			// LMP prevents mixed content.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		if (getIntent() != null)
		{
			// Tracks an event, labelled with the user id, only when the profile was opened with
			// isNotification set to true.
			if (getIntent().getBooleanExtra("isNotification", Boolean.FALSE))
			{
				getApp().trackEvent("go_to_user_profile", String.valueOf(userId), "", 0L);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		// Saves the id so that a recreated activity whose intent has no id can still load the same
		// profile.
		bundle.putInt("userId", this.userId);
	}

	@Override
	public void onResume()
	{
		try
		{
			super.onResume();
			// Reloads the profile on every resume; the busy check in loadProfile keeps a load in
			// progress from being restarted.
			doRefresh();
			getApp().trackPageView("/user_profile");
		}
		catch (final Throwable t)
		{
			this.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	@Override
	public void doRefresh()
	{
		this.loadProfile(false);
	}

	public void loadProfile(final boolean forceRefresh)
	{
		try
		{
			// Does nothing while the activity is not on screen.
			if (this.isVisibleOnScreen())
			{
				refreshSidebar();
				// A load already in progress is kept unless forceRefresh is true, which only the
				// refresh menu item passes.
				if (webClient.isLoading() && !forceRefresh)
				{
					this.getLogger().info("skipping refresh because in progress");
				}
				else
				{
					// Marks the client as loading before the request, so refreshes that arrive
					// meanwhile are skipped.
					webClient.startLoading();

					/** Create the profile URL **/
					final StringBuilder url = new StringBuilder(ServerChoice.baseUrl);
					// For user 42 the URL becomes baseUrl + "app/2.3/user/42/?page_params=true",
					// then buildQueryParams appends to it, given the URL built so far.
					url.append("app/").append("2.3/").append("user/")
							.append(this.userId).append("/?page_params=true");
					url.append(buildQueryParams(url.toString()));
					final String urlString = url.toString();
					this.getLogger().info("fetching: " + urlString);

					// The cookie goes in the POST body, encoded as UTF-8 bytes, rather than in the
					// URL.
					String postData = "user_cookie=" + getApp().getUserCookie();
					webView.postUrl(urlString, EncodingUtils.getBytes(postData, "UTF-8"));
				}
			}
		}
		catch (final Throwable t)
		{
			this.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * Adds the follow item to the menu unless this is the user's own profile.
	 *
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		try
		{
			super.onCreateOptionsMenu(menu);
			// Adds the follow item only for unrestricted users viewing someone else's profile. The
			// menu is stored either way, so updateFollowMenuItem may find no follow item.
			if (!getApp().isRestricted(this) && !this.isOwnProfile)
			{
				getSupportMenuInflater().inflate(ViewIdResources.follow, menu);
			}
			this.optionsMenu = menu;
		}
		catch (final Throwable t)
		{
			this.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		// Returns true even after an exception, so the menu is still shown.
		return true;
	}

	/**
	 * Called when a menu item is selected.
	 *
	 * @param item
	 *            The menu item that was selected
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		try
		{
			if (ViewIds.refresh_option == item.getItemId())
			{
				this.loadProfile(true);
				return true;
			}
			else if (item.getItemId() == ViewIds.follow_option)
			{
				// Logged-out users are sent to account settings with the friends source instead of
				// following.
				if (!getApp().isLoggedIn())
				{
					launchAccountSettings(SettingsAccountActivity.SOURCE.SOURCE_FRIENDS);
					return true;
				}
				else
				{
					ProfileFollowTask followTask = new ProfileFollowTask(this, null);
					followTask.execute();
					return true;
				}
			}
		}
		catch (final Throwable t)
		{
			this.getLogger().log(Level.SEVERE, "problem: ", t);
		}

		// Items that are not handled, and exceptions, fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onContentReady()
	{
		doRefresh();
	}

	private void updateFollowMenuItem(final boolean isFollowing)
	{
		// Before onCreateOptionsMenu stores a menu, calls to this method do nothing.
		if (this.optionsMenu != null)
		{
			final MenuItem followItem = this.optionsMenu.findItem(ViewIds.follow_option);
			if (followItem != null)
			{
				// When logged out, the item is removed instead of relabelled.
				if (!getApp().isLoggedIn())
				{
					optionsMenu.removeItem(followItem.getItemId());
				}
				else
				{
					followItem.setTitle(isFollowing ? "Follow" : "Unfollow");
				}
			}
		}
	}

	@Override
	public void onNewIntent(final Intent intent)
	{
		// Only the id changes here. The doRefresh in onResume, which Android calls when the
		// activity returns to the foreground, loads the new profile.
		final int newUserId = intent.getIntExtra("userId", -1);
		// Any id of 0 or above is accepted; only the -1 default is rejected.
		if (newUserId > -1)
		{
			this.userId = newUserId;
			this.getLogger().info("onNewIntent called");
			if (intent.getBooleanExtra("isNotification", Boolean.FALSE))
			{
				getApp().trackEvent("go_to_user_profile", String.valueOf(userId), "", 0L);
			}
		}
		else
		{
			this.getLogger().severe("incoming profile intent has no uid: " + intent);
		}
	}

	@Override
	public Class<? extends AbstractActivity> getParentActivityClass()
	{
		return FriendsActivity.class;
	}

	@Override
	public void onBackPressed()
	{
		try
		{
			if (webView == null)
			{
				super.onBackPressed();
				return;
			}
			// Steps back through the page history inside the WebView before leaving the activity.
			if (webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				super.onBackPressed();
			}
		}
		catch (final Throwable t)
		{
			this.getLogger().log(Level.SEVERE, "problem with back press: ", t);
		}
	}
}
