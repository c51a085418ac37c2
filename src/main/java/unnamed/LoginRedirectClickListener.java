/*
 * Handles a dialog button by sending the user from registration to the login screen with the
 * trimmed email typed so far, then closing the register screen and the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalsavan.gtv.settings.SettingsLoginActivity;
import com.zalsavan.gtv.settings.SettingsRegisterActivity;

class LoginRedirectClickListener implements android.content.DialogInterface.OnClickListener {
	final AlertDialog dialog;
	final SettingsRegisterActivity activity;
	final RegisterTask parent;
	
	LoginRedirectClickListener(RegisterTask parent, SettingsRegisterActivity activity, AlertDialog dialog) {
		this.parent = parent;
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent loginIntent = new Intent(activity, SettingsLoginActivity.class);
		loginIntent.putExtra("email", SettingsRegisterActivity.getEmailField(activity).getText().toString().trim());
		activity.startActivity(loginIntent);
		// Finishing the register activity removes it from the back stack, so Back from the login
		// screen does not return to the form.
		activity.finish();
		this.dialog.dismiss();
	}
}
