/*
 * Sends a login request with sign-in params, social params or neither, and on success stores the
 * returned cookie and records which kind of sign-in was used. After the cookie is saved,
 * parseResponse runs the account sync through syncAccountData, then push registration or refresh,
 * then a fantasy sync, in that order. execute2 replaces the base flow so that a failed login
 * reports -10.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.App.SIGN_IN_TYPE;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages user log-in.
 */
public class LoginRequest extends ServerTask {
	private String loginParams;
	private String socialParams;
	
	/**
	 * Logs in a user with sign-in params.
	 */
	public LoginRequest(App app, String loginParams) {
		this(app);
		
		if (loginParams != null) {
			addPostPair(new BasicNameValuePair("login_params", loginParams));
		}
		
		this.loginParams = loginParams;
	}
	
	public LoginRequest(String socialParams, App app) {
		this(app);
		
		addPostPair(new BasicNameValuePair("social_params", socialParams));
		this.socialParams = socialParams;
	}
	
	private LoginRequest(App app) {
		super("login", app, true);
	}
	
	@Override
	protected int parseResponse(JSONObject msg) {
		try {
			if (msg.has("user_cookie")) {
				String loginCookie = msg.getString("user_cookie");
				if (loginCookie.length() > 0) {
					getApp().saveCookie(loginCookie);
					
					// Social params take precedence over login params when setting the sign-in
					// type. With both null, as from LoginRequest(app, null), the sign-in is
					// recorded as anonymous.
					boolean usingFacebook = socialParams != null;
					
					if (loginParams != null || usingFacebook) {
						getApp().setSignInType(usingFacebook ? 
								SIGN_IN_TYPE.SIGN_IN_TYPE_FACEBOOK : SIGN_IN_TYPE.SIGN_IN_TYPE_USER);
					} else {
						getApp().setSignInType(SIGN_IN_TYPE.SIGN_IN_TYPE_ANONYMOUS);
					}
					
					if (usingFacebook) {
						FacebookProfile fbUser = getApp().getFeedManager().getUser();
						if (fbUser != null) {
							getApp().addSocialAssociation(getApp().getFeedManager().getProviderKey(), fbUser.getId());
						}
					}
					
					if (getApp().isSignedIn()) {
						syncAccountData();
					}
					
					//register for push if needed, else refresh the push setup
					if (getApp().needsGoogleReg()) {
						getLogger().info("login causes google push change");
						getApp().registerGcmPush();
					} else {
						getApp().requestPushUpdate();
					}
					
					//sync fantasy teams if there are any
					if (getApp().hasFantasyTeams()) {
						getApp().requestFantasySync();
					}
				} else {
					getLogger().warning("cookie has len 0!");
					setStatus(-1);
				}
			} else {
				getLogger().warning("no cookie from server!");
				setStatus(-1);
			}
		} catch (JSONException e) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", e);
		}
		
		return getStatus();
	}
	
	/**
	 * Syncs prefs, profile and fantasy prefs for the signed-in account.
	 */
	private void syncAccountData() {
		// Runs the three sync tasks through one executor and waits up to 240000 ms (4 minutes).
		// stopped turns true only when the wait returns without throwing, and only then is a team
		// update requested.
		boolean stopped = false;
		TaskExecutor executor = new TaskExecutor();
		PrefsSyncTask prefs = new PrefsSyncTask(getApp(), false);
		executor.submitTask(prefs);
		ProfileSyncTask prof = new ProfileSyncTask(getApp(), false);
		executor.submitTask(prof);
		FantasyPrefsFetchRequest ft = new FantasyPrefsFetchRequest(getApp(), false);
		executor.submitTask(ft);
		
		try {
			long timeout = 240000;
			executor.shutdownAndAwait(timeout);
			stopped = true;
		} catch (InterruptedException ex) {
			getLogger().log(Level.SEVERE, "Timeout after " + ( 240000 / 60000) + " min., syncing prefs/profile/fantasy: " +
					prefs.getStatus() + "/" + prof.getStatus() + "/" + ft.getStatus());
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "Problem syncing prefs/profile/fantasy: " +
						prefs.getStatus() + "/" + prof.getStatus() + "/" + ft.getStatus(), t);
		} finally {
			// Cancels whatever is still running, whether the wait ended, timed out or failed.
			executor.cancelAll();
		}
		
		if (stopped) getApp().requestTeamUpdate();
	}
	
	@Override
	public int execute2() {
		try {
			sendRequest();
			
			JSONObject msg = getResponse();
		
			if (msg == null) {
				// A missing response with status still 0 would otherwise look like success, so the
				// status is forced to -1.
				if (getStatus() == 0) {
					setStatus(-1);
				}
			} else {
				// The server's result code becomes the status, and the body is parsed only when
				// isOk accepts that code.
				setStatus(msg.getInt("result"));
				if (isOk()) {
					setStatus(parseResponse(msg));
				}
			}
			
			if (! isOk() && isLoginError()) {
				setStatus(-10);
			}
		} catch (Throwable t) {
			getLogger().log(Level.SEVERE, "problem logging in: ", t);
			setStatus(-1);
		}
		
		
		return getStatus();
	}
}
