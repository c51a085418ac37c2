/*
 * Registers a new account off the UI thread. First the register button is disabled and progress
 * shown. The background step reads the four form fields, trims the names and email, encodes a
 * token from email and password and runs a RegisterUserRequest. On the UI thread, 0 records the
 * registration, updates push registration and, if the screen is visible, welcomes the user and
 * finishes with result 1. -40 offers a dialog that redirects to sign-in; other codes show a status
 * when visible. Every step first checks the weak reference and isDestroyed, so a closed activity
 * stops further work.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.Editable;

import com.zalsavan.gtv.settings.SettingsRegisterActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RegisterTask extends AsyncTask<Void, Void, Integer> {
    final WeakReference<SettingsRegisterActivity> activityRef;

    RegisterTask(SettingsRegisterActivity activity) {
        this.activityRef = new WeakReference<SettingsRegisterActivity>(activity);
    }

    @Override
    protected void onPreExecute() {
        SettingsRegisterActivity activity = activityRef.get();

        if (activity != null && !activity.isDestroyed()) {
            SettingsRegisterActivity.getRegisterButton(activity).setEnabled(false); // Turn
            // processing ui on
            activity.updateProgress(true);
        }
    }

    @Override
    protected Integer doInBackground(Void... args) {
        // -1 is returned for a missing or destroyed activity, any null field, or an exception.
        Integer result = -1;
        SettingsRegisterActivity activity = activityRef.get();

        if (activity != null && !activity.isDestroyed()) {
            Logger logger = activity.getLogger();

            try {
                // Get registration paramters from UI
                Editable username = SettingsRegisterActivity.getEmailField(activity).getText();
                Editable password = SettingsRegisterActivity.getPasswordField(activity).getText();
                Editable firstName = SettingsRegisterActivity.getFirstNameField(activity).getText();
                Editable lastName = SettingsRegisterActivity.getLastNameField(activity).getText();

                // Any null field aborts before a request is built; empty text is not rejected
                // here.
                if (username == null || password == null || firstName == null || lastName == null) {
                    return result;
                } else {
                    String firstNameString = firstName.toString().trim();
                    String lastNameString = lastName.toString().trim();
                    String usernameString = username.toString().trim();
                    // Only the password is left untrimmed.
                    String passwordString = password.toString();
                    String authToken = activity.getApp().encodeToken(usernameString, passwordString);

                    RegisterUserRequest task = new RegisterUserRequest(
                            activity.getApp(),
                            activity.getService(),
                            firstNameString,
                            lastNameString,
                            usernameString,
                            authToken,
                            null);

                    // The request's status code becomes the task result, for example 0 or -40 as
                    // handled in onPostExecute.
                    return task.execute2();
                }
            } catch (Throwable t) {
                logger.log(Level.SEVERE, "problem: ", t);
                return result;
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Disable processing busy status
        SettingsRegisterActivity activity = activityRef.get();

        if (activity != null && !activity.isDestroyed()) {
            // Treated as -1 so the int comparisons below can unbox without throwing.
            if (result == null) {
                result = -1;
            }

            // Tracking and push registration run on success even when the screen is hidden, and
            // before the second destroyed check.
            if (result == 0) {
                activity.getApp().trackEventWithValue("account", "register", activity.getApp().getUsername(), 0L);

                if (activity.getApp().needsGoogleReg()) {
                    activity.getLogger().info("login causes google push change");
                    activity.getApp().registerGcmPush();
                } else {
                    activity.getApp().requestPushUpdate();
                }
            }

            // Checked again after the push work; if the activity is destroyed by then, the button,
            // dialog and progress are left untouched.
            if (activity.isDestroyed()) {
                return;
            }

            try {
                SettingsRegisterActivity.getRegisterButton(activity).setEnabled(true);

                if (result == 0) {
                    // Finishing with result 1 needs a visible screen; otherwise the activity stays
                    // open with the button re-enabled.
                    if (activity.isVisibleOnScreen()) {
                        activity.showSuccessMessage("Welcome to Playvue!", "");
                        activity.setResult(1);
                        activity.finish();
                    }
                } else { // Warn of problems
                    activity.getLogger().warning("failed reg: " + result);

                    // -40 gets its dialog whether or not the screen is visible, unlike the generic
                    // failure below.
                    if (result == -40) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder
                                    .setTitle("Email Recognized")
                                    .setCancelable(true)
                                    .setMessage("Please sign in instead of registering.");
                            AlertDialog alert = builder.create();
                            alert.setButton(
                                    AlertDialog.BUTTON_POSITIVE,
                                    "Sign In",
                                    new LoginRedirectClickListener(this, activity, alert));
                            activity.setDialog(alert);
                            alert.show();
                        } catch (Throwable t) {
                            activity.getLogger().log(Level.SEVERE, "Problem: ", t);
                        }
                    } else if (activity.isVisibleOnScreen()) {
                        activity.showStatusRes("Failed to Register", StringResources.pls_try_again_later);
                    }
                }
            } catch (Throwable t) {
                activity.getLogger().log(Level.SEVERE, "problem: ", t);
            } finally {
                // Progress is cleared on every path past the second destroyed check.
                activity.updateProgress(false);
            }
        }
    }
}
