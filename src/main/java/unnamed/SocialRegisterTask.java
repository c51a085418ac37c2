/*
 * Registers a new account tied to the cached Facebook profile, in the background. The activity is
 * held weakly; each stage first checks that it is still reachable, and a null from doRegister is
 * later treated as -1. On success, the push registration is updated if one exists, otherwise user
 * settings are refreshed. The UI step then shows a welcome and closes, restarts the profile load,
 * or shows a failure.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Editable;

import com.zalsavan.gtv.settings.SettingsSocialRegisterActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

class SocialRegisterTask extends AsyncTask<Void, Integer, Integer> {
	final SocialSignupClickListener parent;
	private final FacebookProfile socialUser;
	/**
	 * A weak reference lets the activity be collected if it goes away while the request runs; once
	 * it is cleared, every stage does nothing.
	 */
	final WeakReference<SettingsSocialRegisterActivity> activityRef;
	
	public SocialRegisterTask(SocialSignupClickListener parent, FacebookProfile user) {
		this.parent = parent;
		this.socialUser = user;
		this.activityRef = new WeakReference<SettingsSocialRegisterActivity>(parent.activity);
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return doRegister(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleRegisterResult(result);
	}

	@Override
	protected void onPreExecute() {
		if (activityRef.get() != null) {
			SettingsSocialRegisterActivity.getRegisterButton(parent.activity).setEnabled(false);
			parent.activity.updateProgress(true);
		}
	}
	
	protected Integer doRegister(Void... params) {
		int ret = -1;
		try {
			SettingsSocialRegisterActivity activity = activityRef.get();
			if (activity == null) {
				return null;
			}
			Editable addr = SettingsSocialRegisterActivity.getEmailField(parent.activity).getText();
			Editable pwd = SettingsSocialRegisterActivity.getPasswordField(parent.activity).getText();
			Editable fn = SettingsSocialRegisterActivity.getFirstNameField(parent.activity).getText();
			Editable ln = SettingsSocialRegisterActivity.getLastNameField(parent.activity).getText();
			
			// All four fields must return text objects; otherwise no request is sent and the
			// result stays -1.
			if (addr != null && pwd != null && fn != null && ln != null) {
				String username = fn.toString().trim();
				String lastname = ln.toString().trim();
				String email = addr.toString().trim();
				// Unlike the other fields, the password is not trimmed, so surrounding spaces
				// become part of the auth token.
				String password = pwd.toString();
				
				String authToken = parent.activity.getApp().createAuthToken(email, password);
				String fbToken = parent.activity.getApp().getFacebookManager().buildAuthToken(socialUser.getId());
				RegisterUserRequest req = new RegisterUserRequest(parent.activity.getApp(), parent.activity.getService(), username, lastname, email, authToken, fbToken);
				ret = req.execute2();
				if (req.isOk()) {
					// Exactly one follow-up runs after a good request: the push update when a
					// registration exists, otherwise a settings refresh.
					boolean didReset = false;
					if (parent.activity.getApp().hasPushRegistration()) {
						parent.activity.getLogger().info("login causes google push change");
						parent.activity.getApp().updatePushRegistration();
						didReset = true;
					}
					if (!didReset) {
						parent.activity.getApp().refreshUserSettings();
					}
				}
			} else {
				// invalid parameters
				ret = -1;
			}
		} catch (Throwable t) {
			parent.activity.getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return ret;
	}

	protected void handleRegisterResult(Integer result) {
		if (activityRef.get() != null) {
			if (result == null) {
				result = -1;
			}
			
			// If the activity is not on screen, nothing is shown and the button and progress
			// indicator are left as they are.
			if (parent.activity.isVisibleOnScreen()) {
				try {
					if (result == 0) {
						if (parent.activity.isVisibleOnScreen()) {
							parent.activity.showSuccessMessage("Welcome to Scoreline!", "");
							parent.activity.setResult(1);
							parent.activity.finish();
						}
					} else {
						parent.activity.getLogger().warning("failed reg: " + result);
						if (result == -40) {
							SettingsSocialRegisterActivity.startFbProfileLoad(parent.activity);
						} else {
							if (parent.activity.isVisibleOnScreen()) {
								parent.activity.showStatusRes("Failed to Register", StringResources.pls_try_again_later);
							}
						}
					}
				} catch (Throwable t) {
					parent.activity.getLogger().log(Level.SEVERE, "problem: ", t);
				} finally {
					// After -40 the button stays disabled while the profile load restarts; every
					// other result re-enables it. Progress is cleared in every case.
					if (result != -40) {
						SettingsSocialRegisterActivity.getRegisterButton(parent.activity).setEnabled(true);
					}
					parent.activity.updateProgress(false);
				}
			}
		}
	}
}
