/*
 * Exchanges a Twitter request token and verifier for an access token in the background, then
 * stores the token and its secret on the app. Back on the UI thread, it sets the activity result,
 * broadcasts the outcome through SettingsTwitterOauthActivity.broadcastOauthResult and finishes
 * the activity. The background step returns the string "true" on success and null on any failure.
 * onTokenResult maps null to result code 8 and anything else to RESULT_OK. Unlike the other tasks
 * here, this one holds the activity through a strong reference.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.appsflyer.AppsFlyerLib;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.SettingsTwitterOauthActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterAccessTokenTask extends AsyncTask<Void, Void, String> {
	private final AbstractActivity activity;
	private final RequestToken requestToken;
	private final String verifier;
	private final Uri callbackUri;
	
	public TwitterAccessTokenTask(final AbstractActivity activity, final RequestToken requestToken, final String verifier, final Uri callbackUri) {
		this.activity = activity;
		this.requestToken = requestToken;
		this.verifier = verifier;
		this.callbackUri = callbackUri;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		return exchangeToken(params);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onTokenResult(result);
	}
	
	protected String exchangeToken(Void... params) {
		try {
	        // getOAuthAccessToken contacts Twitter over the network, which is why the exchange
	        // runs in doInBackground.
	        final AccessToken accessToken = activity.getApp().getTwitter().getOAuthAccessToken(requestToken, verifier);
	        if (accessToken != null) {
				
				// The AppsFlyerLib call has its own try block, so a failure there is only logged
				// and the token is still saved.
				try {
	        		final Map<String, Object> eventValues = new HashMap<String, Object>();
	                final Context context = activity.getApp().getApplicationContext();
	                AppsFlyerLib.a(context, "twitter_on", eventValues);
				}
				catch (Throwable t) {
					LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class).log(Level.SEVERE, "problem in AppsFlyer event: ", t);
				}
	        	
	        	LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class).info("saving twitter token");
	        	final String token = accessToken.getToken();
	        	final String tokenSecret = accessToken.getTokenSecret();
	        	
	        	activity.getApp().setTwitterToken(token);
	        	activity.getApp().setTwitterTokenSecret(tokenSecret);

				activity.getApp().getTwitter();
				
	            return "true";
	        }
	        else {
	    		LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class).warning("cannot get twitter access token");
	        }
		}
		catch (Throwable t) {
			LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class).log(Level.SEVERE, "problem in ConvertTwitterOauth: ", t);
		}
        // Reached both when Twitter returns no token and when any step above throws.
        return null;
	}

	protected void onTokenResult(String result) {
		try {
			if (result == null) {
				activity.setResult(8);
			}
			else {
				activity.setResult(Activity.RESULT_OK);
			}
			// The broadcast and finish happen for either outcome; only the result code set above
			// differs.
			SettingsTwitterOauthActivity.broadcastOauthResult(callbackUri, activity, verifier);
			activity.finish();
		}
		catch (Throwable t) {
			LoggingBase.getStaticLogger(SettingsTwitterOauthActivity.class).log(Level.SEVERE, "problem: ", t);
		}
	}
}
