/*
 * Email registration form with first name, last name, email and password fields. doCreate attaches
 * a RegisterTextWatcher bound to registerButton to each field before pre-filling the names and
 * email from the app, so the pre-filled values pass through the watchers. The password field is
 * never pre-filled. validateForm, exposed through a static forwarder, decides whether the required
 * fields are filled.
 */
package com.zalsavan.gtv.settings;

import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;

import java.util.logging.Level;

import unnamed.LayoutResources;
import unnamed.RegisterClickListener;
import unnamed.RegisterTextWatcher;
import unnamed.ViewIds;

public class SettingsRegisterActivity extends AbsSettingsSigninActivity {
    private Button registerButton;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private EditText passwordField;

    /**
     * These static accessors expose the private fields and validateForm to code outside the class.
     */
    public static EditText getEmailField(SettingsRegisterActivity activity) {
        return activity.emailField;
    }

    public static EditText getPasswordField(SettingsRegisterActivity activity) {
        return activity.passwordField;
    }

    public static Button getRegisterButton(SettingsRegisterActivity activity) {
        return activity.registerButton;
    }

    public static EditText getFirstNameField(SettingsRegisterActivity activity) {
        return activity.firstNameField;
    }

    public static EditText getLastNameField(SettingsRegisterActivity activity) {
        return activity.lastNameField;
    }

    public static boolean validateForm(SettingsRegisterActivity activity) {
        return activity.validateForm();
    }

    public SettingsRegisterActivity() {
        super("Register with Email");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.settings_register_layout);
        registerButton = (Button) findViewById(ViewIds.register_button);
        registerButton.setOnClickListener(new RegisterClickListener(this, null));
        expandWidthByDevice(registerButton);
        firstNameField = (EditText) findViewById(ViewIds.first);
        lastNameField = (EditText) findViewById(ViewIds.lastname);
        emailField = (EditText) findViewById(ViewIds.email);
        passwordField = (EditText) findViewById(ViewIds.pass);
        // The watcher is added before setText because setText fires TextWatcher callbacks, so the
        // watcher sees the pre-filled value.
        firstNameField.addTextChangedListener(new RegisterTextWatcher(this,
                registerButton));
        firstNameField.setText(getApp().getFirstName());
        lastNameField.addTextChangedListener(new RegisterTextWatcher(this,
                registerButton));
        lastNameField.setText(getApp().getLastName());
        emailField.addTextChangedListener(new RegisterTextWatcher(this,
                registerButton));
        emailField.setText(getApp().getAccountEmail());
        passwordField.addTextChangedListener(new RegisterTextWatcher(this,
                registerButton));
    }

    @Override
    public void onResume() {
        super.onResume();
        getApp().trackPage("/prefs/account/register");
    }

    /**
     * When all four Editables exist, a true result requires non-blank trimmed first name, last
     * name and email, plus a non-empty password. The password is not trimmed, so spaces count as
     * filled. For example, a last name of only spaces gives false.
     */
    private boolean validateForm() {
        boolean readyForRegistration = true;
        try {
            Editable email = emailField.getText();
            Editable pass = passwordField.getText();
            Editable first = firstNameField.getText();
            Editable last = lastNameField.getText();
            // we don't populate the password, so it has to exist.
            if (email != null && pass != null && first != null && last != null) {
                if (firstNameField.getText().toString().trim().length() > 0
                        && lastNameField.getText().toString().trim().length() > 0
                        && emailField.getText().toString().trim().length() > 0
                        && passwordField.getText().toString().length() > 0) {
                    return readyForRegistration;
                }
                readyForRegistration = false;
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return readyForRegistration;
    }

    @Override
    protected String getSettingsTitle() {
        return "#003";
    }
}
