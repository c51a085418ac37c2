/*
 * Email and password sign-in screen that also handles accounts with Facebook connected. doCreate
 * wires the fields, listeners and forgot-password link. It then pre-fills the email from the first
 * available source: an intent extra, saved state, the stored account email, the last used email,
 * and finally the account name with @gmail.com appended. The form check, the password-recovery
 * link and the Facebook confirmation steps are private and reached through the static forwarders.
 * Both Facebook hooks end in refreshLiveCounts, which sets result 1 and finishes, and a result of
 * 1 from request 511 does the same.
 */
package com.zalsavan.gtv.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractFbSettings;
import com.zalsavan.gtv.util.ServerChoice;

import java.net.URLEncoder;
import java.util.logging.Level;

import unnamed.FacebookDisconnectTask;
import unnamed.FacebookLoginCallback;
import unnamed.FacebookLoginController;
import unnamed.LayoutResources;
import unnamed.LoginButtonClickListener;
import unnamed.LoginDialogCancelListener;
import unnamed.LoginDialogPositiveListener;
import unnamed.LoginDialogRetryListener;
import unnamed.LoginKeyListener;
import unnamed.LoginSubmitClickListener;
import unnamed.LoginTextWatcher;
import unnamed.RememberMeCheckListener;
import unnamed.StringResources;
import unnamed.ViewIds;

public class SettingsLoginActivity extends AbstractFbSettings {

    private EditText emailField;
    private EditText passwordField;
    private Button loginButton;
    private TextView errorText;

    /**
     * These public static forwarders let code outside the class reach the private fields and
     * methods.
     */
    public static void triggerPasswordRecovery(SettingsLoginActivity activity) {
        activity.isServiceRequested();
    }

    public static void applyInputMask(SettingsLoginActivity activity, EditText text,
            boolean masked) {
        activity.applyMask(text, masked);
    }

    public static void confirmFacebookLogin(SettingsLoginActivity activity,
            boolean confirmed) {
        activity.showFbConfirm(confirmed);
    }

    public static EditText getPasswordField(SettingsLoginActivity activity) {
        return activity.passwordField;
    }

    public static Button getLoginButton(SettingsLoginActivity activity) {
        return activity.loginButton;
    }

    public static EditText getEmailField(SettingsLoginActivity activity) {
        return activity.emailField;
    }

    public static TextView getErrorText(SettingsLoginActivity activity) {
        return activity.errorText;
    }

    public static void checkFacebookConnection(SettingsLoginActivity activity) {
        activity.getReferralMessage();
    }

    public static void finishSignIn(SettingsLoginActivity activity) {
        activity.refreshLiveCounts();
    }

    public static boolean isFormFilled(SettingsLoginActivity activity) {
        return activity.getSmsLinkText();
    }

    public static FacebookLoginController getFbHelper(
            SettingsLoginActivity activity) {
        return activity.getSessionCallback();
    }

    public SettingsLoginActivity() {
        super("Sign In");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.settings_login_activity);
        errorText = (TextView) findViewById(ViewIds.error_pass);
        emailField = (EditText) findViewById(ViewIds.email);
        // With a hardware keyboard, the soft keyboard is still forced visible when the window
        // opens.
        if (isHardwareKeyboard()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        TextView forgotPwd = (TextView) findViewById(ViewIds.forgot_pwd);
        passwordField = (EditText) findViewById(ViewIds.pass);
        loginButton = (Button) findViewById(ViewIds.login_button);
        expandWidthByDevice(loginButton);
        LinearLayout errorLayout = (LinearLayout) findViewById(ViewIds.err_layout);
        forgotPwd.setOnClickListener(new LoginButtonClickListener(this));
        forgotPwd.setOnKeyListener(new LoginKeyListener(this));
        emailField.setVisibility(View.VISIBLE);
        emailField.addTextChangedListener(new LoginTextWatcher(this, null));
        passwordField.setVisibility(View.VISIBLE);
        passwordField.addTextChangedListener(new LoginTextWatcher(this, null));
        String email = null;
        // An email extra takes precedence; saved state is read only when the intent lacks the
        // extra.
        if (getIntent().hasExtra("email")) {
            // an email passed in on startup is kept.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                email = bundle.getString("email");
            }
            getLogger().info("extra has email: " + email);
        } else if (savedInstanceState != null) {
            // restore it from bundle if we have one
            try {
                // A failed read of the saved bundle is ignored, and email stays null so the stored
                // fallbacks below run.
                email = savedInstanceState
                        .getString("email");
            } catch (Throwable t) {

            }
        }

        if (email == null) {
            // no existing one, so fall back to the stored account emails
            email = getApp().getAccountEmail();
            // An empty account email with no last email becomes null, so the account-name fallback
            // below runs.
            if ((email == null || email.length() == 0)
                    && (getApp().getLastEmail() != null)) {
                email = getApp().getLastEmail();
            }
            if (email != null && email.length() == 0) {
                email = null;
            }
        }

        // For example, an account name of user becomes user plus the @gmail.com suffix, while an
        // empty account name leaves email null.
        if (email == null) {
            String phoneEmail = getApp().getAccountName();
            if (phoneEmail.length() > 0) {
                email = phoneEmail + "@gmail.com";
            }
        }

        // A null email leaves the field empty.
        emailField.setText(email);
        loginButton.setOnClickListener(new LoginSubmitClickListener(this, null));
        errorLayout.setVisibility(View.VISIBLE);
        CheckBox cb = (CheckBox) findViewById(ViewIds.mask);
        cb.setOnCheckedChangeListener(new RememberMeCheckListener(this));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an email that arrived as an intent extra is copied into the saved state; text the
        // user typed is not saved here.
        if (getIntent().hasExtra("email")) {
            // save the email we got on startup.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String email = bundle.getString("email");
                outState.putString("email", email);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getApp().trackPage("/prefs/account/signin");
    }

    /**
     * Builds the recovery URL from ServerChoice.webUrl plus forgot_password/ and adds the trimmed
     * email as a URL-encoded query only when it is non-empty. For example, an entered ' a&b '
     * becomes ?email=a%26b.
     */
    private void isServiceRequested() {
        try {
            StringBuilder link = new StringBuilder(ServerChoice.webUrl);
            link.append("forgot_password/");
            Editable email = emailField.getText();
            if (email != null) {
                String trimmed = email.toString().trim();
                if (trimmed.length() > 0) {
                    link.append("?email=");
                    link.append(URLEncoder.encode(trimmed, "utf-8"));
                }
            }
            openLink(link.toString(), "Recover Password");
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }

    /**
     * True when the trimmed email and the untrimmed password are both non-empty, so a password
     * made only of spaces counts as filled; the email format is not checked.
     */
    private boolean getSmsLinkText() {
        Editable email = emailField.getText();
        Editable pass = passwordField.getText();
        return email != null && pass != null
                && email.toString().trim().length() > 0
                && passwordField.getText().toString().length() > 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        switch (requestCode) {
        // A result of 1 from request 511 is passed on as this screen's result 1 before finishing.
        // Other results for 511 stop here, and other request codes go to super.
        case 511:
            if (resultCode == 1) {
                setResult(1);
                finish();
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void getReferralMessage() {
        // If the Facebook manager is logged in, an app-side Facebook account leads to
        // FacebookDisconnectTask with true, and no such account leads straight to finishing. When
        // the manager is not logged in, the user chooses in a dialog.
        if (getApp().getFacebookManager().isLoggedIn()) {
            if (getApp().hasFacebookAccount()) {
                showFbConfirm(true);
            } else {
                refreshLiveCounts();
            }
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Confirm with Facebook?")
                        .setCancelable(true)
                        .setMessage(
                                "Your account has Facebook connected. Confirm with Facebook now?");
                AlertDialog alert = builder.create();
                alert.setButton(DialogInterface.BUTTON_NEGATIVE,
                        "No, disconnect", new LoginDialogPositiveListener(
                                this, alert));
                alert.setButton(DialogInterface.BUTTON_POSITIVE,
                        "Yes, confirm", new LoginDialogRetryListener(this, alert));
                alert.setOnCancelListener(new LoginDialogCancelListener(this));
                setDialog(alert);
                alert.show();
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE,
                        "Problem with alert: ", t);
            }
        }
    }

    /**
     * Runs FacebookDisconnectTask with the given flag; only a failure to start it is caught here.
     */
    private void showFbConfirm(boolean confirmed) {
        try {
            new FacebookDisconnectTask(this, confirmed).execute();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Problem with alert: ", t);
        }
    }

    /**
     * The welcome message appears only while the screen is visible, but result 1 and finish happen
     * either way.
     */
    private void refreshLiveCounts() {
        if (isVisibleOnScreen()) {
            showSuccessMessage(getString(StringResources.welcome_back), "");
        }
        setResult(1);
        finish();
    }

    @Override
    protected String getSettingsTitle() {
        return "#003";
    }

    @Override
    protected FacebookLoginController createSessionCallback() {
        return new FacebookLoginCallback(this);
    }

    @Override
    public void onExitHook() {
        // The failure status appears only while the screen is visible. The screen still finishes
        // with result 1 through refreshLiveCounts, the same result that success gives.
        if (isVisibleOnScreen()) {
            showStatusRes("Failed to Associate Fb",
                    StringResources.pls_try_again_later);
        }
        refreshLiveCounts();
    }

    @Override
    public void onEnterHook() {
        getLogger().info("got associate, finishing...");
        refreshLiveCounts();
    }
}
