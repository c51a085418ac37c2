/*
 * Shows editable first and last name fields, pre-filled from the app's stored values, with a save
 * button and buttons that open the password and email change flows. Both name fields drive the
 * same save button through text watchers, and hasRequiredFields reports whether both names hold
 * non-blank text. Static accessors let the helper listener classes reach the private views. The
 * screen closes on resume if the user is no longer logged in, and also closes after a successful
 * result from either of two child requests.
 */
package com.zalsavan.gtv.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.EditText;

import com.zalsavan.gtv.activity.AbstractSettings;

import unnamed.LayoutResources;
import unnamed.OpenChangeEmailListener;
import unnamed.OpenChangePasswordListener;
import unnamed.SaveAccountClickListener;
import unnamed.SaveButtonWatcher;
import unnamed.ViewIds;

public class SettingsEditAccountActivity extends AbstractSettings {

  private Button saveButton;
  private EditText firstNameField;
  private EditText lastNameField;

  /**
   * Static accessors like this one let listener classes outside the activity read its private
   * views.
   */
  public static Button getSaveButton(SettingsEditAccountActivity activity) {
    return activity.saveButton;
  }

  public static EditText getFirstNameField(SettingsEditAccountActivity activity) {
    return activity.firstNameField;
  }

  public static EditText getLastNameField(SettingsEditAccountActivity activity) {
    return activity.lastNameField;
  }

  public SettingsEditAccountActivity() {
    super("Edit Account Info");
  }

  @Override
  public void doCreate(Bundle savedInstanceState) {
    setContentView(LayoutResources.settings_edit_acct_layout);

    saveButton = (Button) findViewById(ViewIds.save_profile_button);
    expandWidthByDevice(saveButton);
    saveButton.setOnClickListener(new SaveAccountClickListener(this, null));

    firstNameField = (EditText) findViewById(ViewIds.first);
    String first = getApp().getFirstName();
    firstNameField.setText(first);
    lastNameField = (EditText) findViewById(ViewIds.lastname);
    String last = getApp().getLastName();
    lastNameField.setText(last);
    
    // Each field gets its own watcher instance, but both watchers are bound to the same save
    // button, so an edit in either field reaches it.
    firstNameField.addTextChangedListener(new SaveButtonWatcher(this, saveButton));
    lastNameField.addTextChangedListener(new SaveButtonWatcher(this, saveButton));

    Button changePassword = (Button) findViewById(ViewIds.change_pass);
    expandWidthByDevice(changePassword);
    changePassword.setOnClickListener(new OpenChangePasswordListener(this, null));

    Button changeEmail = (Button) findViewById(ViewIds.change_email);
    expandWidthByDevice(changeEmail);
    changeEmail.setOnClickListener(new OpenChangeEmailListener(this, null));

  }

  /**
   * Returns true only when both fields have text that is still non-empty after trimming. For
   * example, first "  " and last "Lee" gives false, because "  " trims to length 0.
   */
  public boolean hasRequiredFields() {
    Editable firstNameEditable = firstNameField.getText();
    Editable lastNameEditable = lastNameField.getText();

    return (firstNameEditable != null && lastNameEditable != null
        && firstNameEditable.toString().trim().length() > 0 && lastNameEditable.toString().trim().length() > 0);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Checked on every resume, so a logout elsewhere closes this screen when the user comes back.
    // There is no return after finish(), so trackPage still runs.
    if (!getApp().isLoggedIn()) {
      getLogger().info("finishing setting screen that now has no login");
      finish();
    }
    getApp().trackPage("/prefs/account/edit");
  }

  @Override
  protected void onActivityResult(int req, int code, Intent intent) {
    switch (req) {

    // Both request codes share one handler: RESULT_OK finishes this screen, and any other result
    // code leaves it open. Any other request code goes to the superclass.
    case 1015:
    case 5260: {

      if (code == RESULT_OK) {
        finish();
      }
    }
      break;

    default:
      super.onActivityResult(req, code, intent);
    }
  }

  @Override
  protected String getSettingsTitle() {
    return "#003";
  }

}
