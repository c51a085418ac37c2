/*
 * Starts Twitter sign-in. In the background, it builds a callback URL carrying the share type and
 * game id from the activity's intent and obtains a request token. It stores that token on the
 * activity, hands it to the service if there is one, and returns the token's authentication URL.
 * On the UI thread, it then clears the app's stored token and secret and opens that URL in
 * WebviewActivity. The sign-in button is disabled in onPreExecute and re-enabled in the finally
 * block of onAuthUrlReceived.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.friends.WebviewActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity.SHARE_TYPE;
import com.zalsavan.gtv.settings.SettingsTwitterOauthActivity;

import java.util.logging.Level;

import twitter4j.Twitter;

class TwitterRequestTokenTask extends AsyncTask<Void, Void, String> {
	final TwitterSignInClickListener owner;
	
	TwitterRequestTokenTask(final TwitterSignInClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return requestToken(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onAuthUrlReceived(result);
	}
	
	protected void onPreExecute() {
		SettingsTwitterOauthActivity.getSignInButton(this.owner.activity).setEnabled(false);
		this.owner.activity.updateProgress(true);
	}
	
	protected String requestToken(Void... params) {
		String authUrl = null;
		try {
			// Without the extras, the share type stays SHARE_TYPE_GAME and the game id stays -1,
			// so the callback then carries the game type's int and share_game_id=-1.
			SHARE_TYPE shareType = SHARE_TYPE.SHARE_TYPE_GAME;
			if (this.owner.activity.getIntent() != null && this.owner.activity.getIntent().hasExtra("share_type")) {
				shareType = SHARE_TYPE.fromId(this.owner.activity.getIntent().getIntExtra("share_type", SHARE_TYPE.SHARE_TYPE_GAME.getIntType()));
			}
			
			int gameId = -1;
			if (this.owner.activity.getIntent() != null && this.owner.activity.getIntent().hasExtra("share_game_id")) {
				gameId = this.owner.activity.getIntent().getIntExtra("share_game_id", -1);
			}
			
			final String callbackUrl = "zalsavan://twitter_oauth?share_type=" + shareType.getIntType() + "&share_game_id=" + gameId;
			
			Twitter twitter = this.owner.activity.getApp().getTwitter();
			
			// The authentication URL is read back from the token as stored on the activity. The
			// service receives the same stored token.
			SettingsTwitterOauthActivity.setRequestToken(this.owner.activity, twitter.getOAuthRequestToken(callbackUrl));
			authUrl = SettingsTwitterOauthActivity.getRequestToken(this.owner.activity).getAuthenticationURL();
			
			final IService service = this.owner.activity.getService();
			if (service != null) {
				service.saveRequestToken(SettingsTwitterOauthActivity.getRequestToken(this.owner.activity));
			}
		}
		catch (Throwable t) {
			// Any failure leaves authUrl null. onAuthUrlReceived reports that as "Problem with
			// Twitter" when the activity is visible.
			this.owner.activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return authUrl;
	}

	protected void onAuthUrlReceived(String authUrl) {
		try {
			if (authUrl == null) {
				if (this.owner.activity.isVisibleOnScreen()) {
					this.owner.activity.showStatusRes("Problem with Twitter", StringResources.pls_try_again_later);
				}
				return;
			}
			
			// Both values are cleared before the sign-in page opens. This means
			// TwitterOauthReceiver's check, which needs both to be non-null, fails until new
			// values are stored.
			this.owner.activity.getApp().setTwitterTokenSecret(null);
			this.owner.activity.getApp().setTwitterToken(null);
			
			Intent i = new Intent(this.owner.activity.getActivityContext(), WebviewActivity.class);
			i.putExtra("url", authUrl);
			i.putExtra("title", "Twitter Sign-in");
			// NO_HISTORY keeps the sign-in page off the back stack once the user leaves it.
			i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.owner.activity.startActivity(i);
        }
		catch (Throwable t) {
			this.owner.activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
	    finally {
			try {
				this.owner.activity.updateProgress(false);
				SettingsTwitterOauthActivity.getSignInButton(this.owner.activity).setEnabled(true);
			}
			catch (Throwable t) {
				this.owner.activity.getLogger().log(Level.SEVERE, "problem: ", t);
			}
		}
	}
}
