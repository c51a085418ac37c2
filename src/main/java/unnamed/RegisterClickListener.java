/*
 * Validates the register form on click and, if it passes, starts a RegisterTask in the background.
 * Checks run in order: password length, then email format, then service availability. The first
 * failure shows an alert or logs, and stops there.
 */
package unnamed;

import android.text.Editable;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.settings.SettingsRegisterActivity;

public class RegisterClickListener implements View.OnClickListener {
	final SettingsRegisterActivity activity;
	
	private RegisterClickListener(SettingsRegisterActivity activity) {
		this.activity = activity;
	}
	
	public RegisterClickListener(SettingsRegisterActivity activity, RegisterTextWatcher access) {
		this(activity);
	}
	
	@Override
	public void onClick(View v) {
		Editable addr = SettingsRegisterActivity.getEmailField(activity).getText();
		Editable pwd = SettingsRegisterActivity.getPasswordField(activity).getText();
		
		// A password of fewer than 6 characters after trimming fails, e.g. "  abc12 " trims to 5
		// and is rejected; a null text skips this check.
		if (pwd != null && pwd.toString().trim().length() < 6) {
			AlertDialogs.showAlert(activity, "Invalid Entry", "Please enter a password of at least 6 characters in length");
		} else if (addr != null && !AbstractActivity.EMAIL_PATTERN.matcher(addr.toString().trim()).matches()) {
			AlertDialogs.showAlert(activity, "Invalid Entry", "Please enter a valid email address");
		} else if (activity.getService() == null) {
			activity.getLogger().severe("cannot get service!");
		} else {
			RegisterTask registerTask = new RegisterTask(activity);
			registerTask.execute();
		}
	}
}
