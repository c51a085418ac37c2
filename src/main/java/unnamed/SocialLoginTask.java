/*
 * Logs in to an existing account in the background from the social register screen, then links the
 * cached Facebook profile to it. onPreExecute shows progress and disables the register button.
 * performLogin runs the requests off the UI thread. On the UI thread, handleLoginResult either
 * closes the screen with result 1 or asks for the existing password, and then re-enables the
 * button in both cases.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.settings.SettingsSocialRegisterActivity;

import java.util.logging.Level;

public class SocialLoginTask extends AsyncTask<Void, Integer, Integer> {
	/**
	 * Auth token built in performLogin from the trimmed email and password; it is also stored on
	 * the app when the login request returns 0.
	 */
	public String session; 
	final SettingsSocialRegisterActivity activity;

	public SocialLoginTask(SettingsSocialRegisterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return performLogin(params);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		handleLoginResult(result);
	}
	
	@Override
	protected void onPreExecute() {
		activity.updateProgress(true);
		SettingsSocialRegisterActivity.getRegisterButton(activity).setEnabled(false);
	}

	/**
	 * Runs off the UI thread. The token is stored only after LoginRequest returns 0. With no cached
	 * social user this falls through to -1 even after that login. Any Throwable also gives -1.
	 */
	protected Integer performLogin(Void... params) {
		try {
			session = activity.getApp().createAuthToken(
				SettingsSocialRegisterActivity.getEmailField(activity).getText().toString().trim(),
				SettingsSocialRegisterActivity.getPasswordField(activity).getText().toString().trim());
			LoginRequest lt = new LoginRequest(activity.getApp(), session);
			Integer ret = lt.execute2();
			if (ret == 0) {
				activity.getApp().setAuthToken(session);
				
				String name = SettingsSocialRegisterActivity.getEmailField(activity).getText().toString();
				if (name != null) {
					name = name.trim();
				}
				activity.getApp().setPreference("username", name);
				
				// social account association
				FacebookProfile cur = activity.getApp().getFacebookManager().getUser();
				if (cur != null) {
					String authToken = activity.getApp().getFacebookManager().buildAuthToken(cur.getId());
					SocialAssociateRequest req = new SocialAssociateRequest(activity.getApp(), authToken);
					// The association request's own result becomes the task result, so a
					// successful login still yields a non-zero result if the association fails.
					return req.execute2();
				}
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return -1; 
	}

	protected void handleLoginResult(Integer result) {
		try {
			// Any non-zero result lands in the else branch and remembers the email for the next
			// attempt. This includes -1 from a failed login or a missing social user.
			if (result == 0) {
			 	activity.showStatusText(StringResources.welcome_back, "Your existing Scoreline account was associated with this Facebook identity");
				activity.setResult(1);
				activity.finish();
			} else {
				activity.getLogger().info("email found but pwd wrong");
				activity.showMessage("Account Already Exists", "Please enter the existing password for your Scoreline account.");
				activity.getApp().setLastEmail(SettingsSocialRegisterActivity.getEmailField(activity).getText().toString().trim());
			}
		} catch (Throwable t) {
			activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		activity.updateProgress(false);
		SettingsSocialRegisterActivity.getRegisterButton(activity).setEnabled(true);
	}
}
