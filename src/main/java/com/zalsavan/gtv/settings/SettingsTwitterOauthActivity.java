/*
 * Runs the Twitter sign-in screen and handles the OAuth callback that comes back to the app. When
 * the user is not yet signed in, doCreate registers a receiver for the "TWIT_OAUTH_ACTION"
 * broadcast and wires the sign-in and cancel buttons, and onContentReady pulls the request token
 * from the service. The static handleOauthCallback reads the callback URI. With a verifier and a
 * service, it starts TwitterAccessTokenTask. Otherwise it broadcasts through sendOauthIntent,
 * marks the result cancelled and finishes. onDestroy unregisters the receiver, and the static
 * accessors give outside code access to the private fields.
 */
package com.zalsavan.gtv.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

import twitter4j.auth.RequestToken;

import unnamed.CancelOauthClickListener;
import unnamed.LayoutResources;
import unnamed.LoggingBase;
import unnamed.StringResources;
import unnamed.TwitterAccessTokenTask;
import unnamed.TwitterOauthReceiver;
import unnamed.TwitterSignInClickListener;
import unnamed.ViewIds;

public class SettingsTwitterOauthActivity extends AbsSettingsSigninActivity {

	/**
	 * Filled from the service in onContentReady or through setRequestToken; stays null if no
	 * service was bound.
	 */
	private RequestToken requestToken;
	private Button signinButton;
	/**
	 * Non-null only after registration in doCreate; onDestroy uses the null check to skip
	 * unregistering.
	 */
	private BroadcastReceiver receiver5;

	/**
	 * Returns null when the user was already signed in, since the button is only looked up on the
	 * not-signed-in path.
	 */
	public static Button getSignInButton(SettingsTwitterOauthActivity activity) {
		return activity.signinButton;
	}

	/**
	 * Returns the token it stored so a caller can assign and use it in one expression.
	 */
	public static RequestToken setRequestToken(SettingsTwitterOauthActivity activity, RequestToken requestToken) {
		activity.requestToken = requestToken;
		return requestToken;
	}

	public static void broadcastOauthResult(Uri uri, AbstractActivity activity, String oauthVerifier) {
		sendOauthIntent(uri, activity, oauthVerifier);
	}

	public static RequestToken getRequestToken(SettingsTwitterOauthActivity activity) {
		return activity.requestToken;
	}

	public SettingsTwitterOauthActivity() {
		super("Sign In to Twitter");
	}

	@Override
	public void doCreate(Bundle savedInstanceState) {
		setContentView(LayoutResources.settings_twitter_oauth_layout);

		// An already signed-in user gets RESULT_OK straight away, and no receiver or buttons are
		// wired.
		if (getApp().isTwitterSignedIn()) {
			setResult(Activity.RESULT_OK);
		} else {
			// Sets the cancelled result up front so backing out reports cancel unless a later
			// setResult replaces it.
			setResult(Activity.RESULT_CANCELED);

			try {
				receiver5 = new TwitterOauthReceiver(this, null);
				IntentFilter bcf = new IntentFilter("TWIT_OAUTH_ACTION");
				// The same permission string is passed by sendOauthIntent, so only broadcasts sent
				// with it reach this receiver.
				registerReceiver(receiver5, bcf,
						"com.zalsavan.permission.local.broadcast", null);

				signinButton = (Button) findViewById(ViewIds.twit_signin);
				expandWidthByDevice(signinButton);
				signinButton.setOnClickListener(new TwitterSignInClickListener(this, null));

				Button cancelButton = (Button) findViewById(ViewIds.cancel);
				expandWidthByDevice(cancelButton);
				cancelButton.setOnClickListener(new CancelOauthClickListener(this));

				this.getLogger().info("doCreate finished");
			} catch (Throwable e) {
				this.getLogger().warning("Cannot twitter: " + e);

				if (this.isVisibleOnScreen()) {
					showStatusRes("Problem with Twitter", StringResources.pls_try_again_later);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			this.getLogger().info("destroying ");

			// Nulling after unregistering prevents a second unregisterReceiver call, which Android
			// rejects with IllegalArgumentException.
			if (receiver5 != null) {
				unregisterReceiver(receiver5);
				receiver5 = null;
			}
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
		}

		super.onDestroy();
	}

	@Override
	public void onContentReady() {
		try {
			IService service = getService();

			if (service != null) {
				requestToken = service.getRequestToken();
			}
		} catch (Throwable e) {
			getLogger().log(Level.SEVERE, "problem: ", e);
		}
	}

	@Override
	public void doRefresh() {
		refreshSidebar();
	}

	@Override
	public boolean supportsNotifications() {
		return false;
	}

	/**
	 * Does nothing when either argument is null. Example: "...?oauth_verifier=v1" with a bound
	 * service starts the access-token task. "...?denied=x" shows the denial message, broadcasts
	 * without a verifier, then cancels and finishes.
	 */
	public static void handleOauthCallback(Uri uri, AbstractActivity activity) {
		if (activity != null && uri != null) {
			try {
				LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class)
						.info("handling twit oath in SettingsTwitter");

				String oauthVerifier = uri.getQueryParameter("oauth_verifier");

				if (oauthVerifier == null) {
					if (uri.getQueryParameter("denied") != null) {
						activity.showMessage("Twitter Denied Sign-in", "Please check credentials and try again");
					} else {
						LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class)
								.warning("found no twitter success param");
					}

					// Broadcasts even without a verifier so the registered receiver learns the
					// flow ended.
					sendOauthIntent(uri, activity, null);
					activity.setResult(Activity.RESULT_CANCELED);
					activity.finish();
				} else {
					IService service = activity.getService();

					if (service != null) {
						// The token comes from the service, not from an activity field, because
						// activity may be any AbstractActivity.
						RequestToken rToken2 = service.getRequestToken();
						new TwitterAccessTokenTask(activity, rToken2, oauthVerifier, uri).execute();
					} else {
						// no service to derive the access token, so hand the verifier to the receiver
						sendOauthIntent(uri, activity, oauthVerifier);
						activity.setResult(Activity.RESULT_CANCELED);
						activity.finish();
					}
				}
			} catch (Throwable e) {
				LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class).log(
						Level.SEVERE, "Cannot handle twitter oath: " + uri, e);
			}
		}
	}

	/**
	 * Example: a URI with share_type=3 adds the int extra 3. A non-numeric share_type only drops
	 * that extra, because the parse has its own try and the broadcast still goes out.
	 */
	private static void sendOauthIntent(Uri uri, AbstractActivity activity, String oauthVerifier) {
		try {
			Intent bcIntent5 = new Intent("TWIT_OAUTH_ACTION");

			if (oauthVerifier != null) {
				bcIntent5.putExtra("oauth_verifier", oauthVerifier);
			}

			try {
				String shareTypeValue = uri.getQueryParameter("share_type");

				if (shareTypeValue != null) {
					bcIntent5.putExtra("share_type", Integer.parseInt(shareTypeValue));
				}
			} catch (Throwable e) {
				LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class).log(
						Level.SEVERE, "problem adding shareType: ", e);
			}

			activity.sendBroadcast(bcIntent5, "com.zalsavan.permission.local.broadcast");
		} catch (Throwable e) {
			LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class).log(
					Level.SEVERE, "problem: ", e);
		}
	}

	@Override
	protected String getSettingsTitle() {
		return "#003";
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.getLogger().info("config changed: " + newConfig);
	}

}
