/*
 * Facebook sign-up form that pre-fills name, email and picture from the Facebook profile and asks
 * for a password. Each resume runs doRefresh. Without an open active Session the screen finishes;
 * with a cached FacebookProfile, populateFields fills the form; otherwise FacebookLoginController
 * fetches the profile. populateFields fills only while profileLoadTask is null, and onDestroy
 * cancels that task. checkFormValid, reached through a static forwarder, requires a
 * pattern-matching email and a password of at least six characters.
 */
package com.zalsavan.gtv.settings;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.Session;

import java.util.logging.Level;

import unnamed.BitmapListener;
import unnamed.BitmapLoadTask;
import unnamed.FacebookLoginController;
import unnamed.FacebookProfile;
import unnamed.LayoutResources;
import unnamed.SocialLoginTask;
import unnamed.SocialRegisterCheckListener;
import unnamed.SocialSignupClickListener;
import unnamed.SocialTextWatcher;
import unnamed.ViewIds;

public class SettingsSocialRegisterActivity extends AbsSettingsSigninActivity
        implements BitmapListener {

    private EditText emailField;
    private EditText passwordField;
    private Button registerButton;
    private EditText firstNameField;
    private EditText lastNameField;
    private ImageView profileImage;
    /**
     * Non-null once the form has been filled from the profile; it marks the fill as done and lets
     * onDestroy cancel the picture download.
     */
    private AsyncTask<Void, Void, Bitmap> profileLoadTask;

    /**
     * These static forwarders expose the private fields and methods to code outside the class.
     */
    public static EditText getPasswordField(
            SettingsSocialRegisterActivity activity) {
        return activity.passwordField;
    }

    public static void applyPasswordMask(SettingsSocialRegisterActivity activity,
            EditText text, boolean masked) {
        activity.applyMask(text, masked);
    }

    public static boolean checkFormValid(
            SettingsSocialRegisterActivity activity) {
        return activity.checkFormValid();
    }

    public static Button getRegisterButton(
            SettingsSocialRegisterActivity activity) {
        return activity.registerButton;
    }

    public static EditText getEmailField(
            SettingsSocialRegisterActivity activity) {
        return activity.emailField;
    }

    public static EditText getFirstNameField(
            SettingsSocialRegisterActivity activity) {
        return activity.firstNameField;
    }

    public static EditText getLastNameField(
            SettingsSocialRegisterActivity activity) {
        return activity.lastNameField;
    }

    public static void startFbProfileLoad(SettingsSocialRegisterActivity activity) {
        activity.loadFbProfile();
    }

    public SettingsSocialRegisterActivity() {
        super("Sign Up with Facebook");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.settings_social_register_layout);
        registerButton = (Button) findViewById(ViewIds.register_button);
        expandWidthByDevice(registerButton);
        registerButton
                .setOnClickListener(new SocialSignupClickListener(this, null));
        profileImage = (ImageView) findViewById(ViewIds.profile_pic);
        firstNameField = (EditText) findViewById(ViewIds.first_name);
        lastNameField = (EditText) findViewById(ViewIds.last_name);
        emailField = (EditText) findViewById(ViewIds.email);
        passwordField = (EditText) findViewById(ViewIds.pass);
        firstNameField.addTextChangedListener(new SocialTextWatcher(this,
                registerButton));
        lastNameField.addTextChangedListener(new SocialTextWatcher(this,
                registerButton));
        emailField.addTextChangedListener(new SocialTextWatcher(this,
                registerButton));
        passwordField.addTextChangedListener(new SocialTextWatcher(this,
                registerButton));

        CheckBox cb = (CheckBox) findViewById(ViewIds.mask);
        cb.setOnCheckedChangeListener(new SocialRegisterCheckListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        doRefresh();
    }

    @Override
    public void onDestroy() {
        try {
            if (profileLoadTask != null) {
                // cancel(true) may interrupt the running load, and clearing the field afterwards
                // drops the reference.
                profileLoadTask.cancel(true);
                profileLoadTask = null;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        super.onDestroy();
    }

    @Override
    public void doRefresh() {
        try {
            Session session = Session.getActiveSession();
            // An open active Session is a precondition; a closed or missing session ends the
            // screen on resume.
            if (session != null && session.isOpened()) {
                FacebookProfile fbuser = getApp().getFacebookManager().getUser();
                if (fbuser != null) {
                    // we have fb user data fetched.
                    populateFields(fbuser);
                } else {
                    new FacebookLoginController(this).fetchProfile(Session
                            .getActiveSession());
                }
                getApp().trackPage("/prefs/account/register/social");
            } else {
                getLogger()
                        .severe("finishing social reg because not fb authenticated");
                finish();
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    private void populateFields(FacebookProfile fbuser) {
        // The profileLoadTask guard makes the fill happen only once, so later resumes leave the
        // user's edits in the form alone.
        if (fbuser != null && profileLoadTask == null) {
            try {
                firstNameField.setText(fbuser.getFirstName());
                lastNameField.setText(fbuser.getLastName());
                emailField.setText(fbuser.getEmail());
                this.profileImage.setTag(fbuser.getPictureUrl());
                // The picture URL goes into the view's tag before the task that loads it is
                // started.
                profileLoadTask = new BitmapLoadTask(this, fbuser
                        .getPictureUrl());
                profileLoadTask.execute();
            } catch (Throwable t) {
                getLogger().log(Level.SEVERE, "problem: ", t);
            }
        }
    }

    private boolean checkFormValid() {
        boolean result = false;
        Editable email = emailField.getText();
        Editable pass = passwordField.getText();
        Editable first = firstNameField.getText();
        Editable last = lastNameField.getText();
        if (email != null && pass != null && first != null && last != null) {
            // This check is stricter than the plain registration form. The trimmed email must
            // match EMAIL_PATTERN, and the untrimmed password needs at least six characters, so
            // 12345 fails and 123456 passes. A blank trimmed first or last name also fails.
            if (firstNameField.getText().toString().trim().length() > 0
                    && lastNameField.getText().toString().trim().length() > 0
                    && EMAIL_PATTERN.matcher(
                            emailField.getText().toString().trim()).matches()
                    && passwordField.getText().toString().length() >= 6) {
                result = true;
            }
        }
        return result;
    }

    private void loadFbProfile() {
        // Each call starts a new SocialLoginTask.
        new SocialLoginTask(this).execute();
    }

    @Override
    public void onBitmapReady(Bitmap result) {
        // A bitmap that arrives after destruction is dropped instead of being set on the view.
        if (!isDestroyed()) {
            this.profileImage.setImageBitmap(result);
        }
    }

    @Override
    protected String getSettingsTitle() {
        return "#003";
    }

    @Override
    public boolean supportsNotifications() {
        return false;
    }
}
