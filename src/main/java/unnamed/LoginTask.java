/*
 * Signs the user in off the UI thread. First the login button is disabled and progress shown. The
 * background step encodes the trimmed email and the password into a token and runs a LoginRequest.
 * On the UI thread, 0 records the sign-in, stores the username and token, hides the error text,
 * and then either checks the Facebook connection or finishes sign-in. -10 shows an authentication
 * alert, and any other code a communication alert. The token is kept in a field so the UI step
 * saves the exact value that was sent.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsLoginActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

class LoginTask extends AsyncTask<Void, Void, Integer> {

    final LoginSubmitClickListener owner;
    final WeakReference<SettingsLoginActivity> activityRef;

    /**
     * Written in doInBackground and saved in onPostExecute only when the result is 0.
     */
    private String authToken;

    LoginTask(LoginSubmitClickListener owner) {
        super();
        this.owner = owner;
        this.activityRef = new WeakReference(owner.activity);
    }

    @Override
    protected void onPreExecute() {
        SettingsLoginActivity activity = activityRef.get();
        if (activity != null) {
            // owner.activity is the same activity the weak reference was built from.
            SettingsLoginActivity.getLoginButton(this.owner.activity).setEnabled(false);
            this.owner.activity.updateProgress(true);
        }
    }

    @Override
    protected Integer doInBackground(Void... args) {
        try {
            SettingsLoginActivity activity = activityRef.get();
            if (activity == null) {
                // A null result becomes -1 in onPostExecute.
                return null;
            }

            String userName = SettingsLoginActivity.getEmailField(this.owner.activity).getText().toString().trim();
            String password = SettingsLoginActivity.getPasswordField(this.owner.activity).getText().toString();
            // The email is trimmed but the password is not, so spaces around a password are sent
            // as typed.
            authToken = this.owner.activity.getApp().encodeToken(userName, password);

            LoginRequest task = new LoginRequest(this.owner.activity.getApp(), authToken);
            return task.execute2();
        } catch (Throwable t) {
            this.owner.activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }

        // -1 after an exception falls into the communication alert.
        return -1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The button is re-enabled before the visibility check, so it comes back even when no
        // result is shown.
        SettingsLoginActivity.getLoginButton(this.owner.activity).setEnabled(true);
        SettingsLoginActivity activity = activityRef.get();
        // If the activity is gone or hidden, nothing else runs here, including clearing progress.
        if (activity != null && this.owner.activity.isVisibleOnScreen()) {
            // Replacing null lets the int comparisons below unbox without throwing.
            if (result == null) {
                result = -1;
            }

            try {
                if (result == 0) {
                    // Success!
                    activity.getApp().trackEventWithValue("account", "sign_in", activity.getApp().getUsername(), 0L);

                    // The email is read again on the UI thread and trimmed, as in doInBackground.
                    String username = SettingsLoginActivity.getEmailField(
                            LoginTask.this.owner.activity).getText().toString();

                    if (username != null) {
                        username = username.trim();
                    }
                    LoginTask.this.owner.activity.getApp().setInvisPref("username", username);
                    LoginTask.this.owner.activity.getApp().saveToken2(authToken);
                    SettingsLoginActivity.getErrorText(LoginTask.this.owner.activity).setVisibility(View.INVISIBLE);

                    // With a Facebook connection, sign-in continues through the connection check
                    // instead of finishing directly.
                    if (LoginTask.this.owner.activity.getApp().isFacebookConnected()) {
                        SettingsLoginActivity.checkFacebookConnection(LoginTask.this.owner.activity);
                    } else {
                        SettingsLoginActivity.finishSignIn(LoginTask.this.owner.activity);
                    }
                } else if (result == -10) {
                    AlertDialogs.showAlert(
                            LoginTask.this.owner.activity,
                            "Authentication Failed",
                            "Please check your email and password");
                } else {
                    String failMsg = LoginTask.this.owner.activity.getResources().getString(StringResources.pls_try_again_later);
                    AlertDialogs.showAlert(
                            LoginTask.this.owner.activity,
                            "Communication Failure",
                            failMsg);
                }
            } catch (Throwable t) {
                LoginTask.this.owner.activity.getLogger().log(Level.SEVERE, "problem: ", t);
            } finally {
                // Clears progress whichever branch ran or threw.
                LoginTask.this.owner.activity.updateProgress(false);
            }
        }
    }
}
