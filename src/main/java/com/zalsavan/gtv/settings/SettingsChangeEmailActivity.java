/*
 * Change-email form with email and password fields; each field gets an EmailTextWatcher holding
 * the change button. The button gets an EmailChangeClickListener and starts disabled, and a mask
 * checkbox gets an EmailShowPasswordListener. isFormValid reports whether the current input passes
 * the email and password-length checks. onResume closes the screen once the user is no longer
 * logged in, and static accessors expose the fields and applyMask to outside classes.
 */
package com.zalsavan.gtv.settings;

import android.os.Bundle;
import android.text.Editable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalsavan.gtv.activity.AbstractSettings;

import unnamed.ViewIds;
import unnamed.LayoutResources;
import unnamed.EmailShowPasswordListener;
import unnamed.EmailTextWatcher;
import unnamed.EmailChangeClickListener;

public class SettingsChangeEmailActivity
  extends AbstractSettings
{
  private EditText emailField;
  private EditText passwordField;
  
  public static EditText getEmailField(SettingsChangeEmailActivity activity)
  {
    return activity.emailField;
  }
  
  public static EditText getPasswordField(SettingsChangeEmailActivity activity)
  {
    return activity.passwordField;
  }
  
  public static void setFieldMasked(SettingsChangeEmailActivity activity, EditText field, boolean masked)
  {
    activity.applyMask(field, masked);
  }
  
  public SettingsChangeEmailActivity()
  {
    super("Change Email");
  }
  
  @Override
  public void doCreate(Bundle savedInstanceState)
  {
    setContentView(LayoutResources.settings_change_email_layout);
    
    Button changeButton = (Button)findViewById(ViewIds.change_email_button);
    expandWidthByDevice(changeButton);
    
    changeButton.setOnClickListener(new EmailChangeClickListener(this, null));
    // Starts disabled, so nothing can be submitted before any text is entered.
    changeButton.setEnabled(false);
    
    this.emailField = ((EditText)findViewById(ViewIds.email));
    this.passwordField = ((EditText)findViewById(ViewIds.pass));
    
    this.emailField.addTextChangedListener(new EmailTextWatcher(this, changeButton));
    this.passwordField.addTextChangedListener(new EmailTextWatcher(this, changeButton));
    
    CheckBox maskCheck = (CheckBox)findViewById(ViewIds.mask);
    maskCheck.setOnCheckedChangeListener(new EmailShowPasswordListener(this));
  }
  
  /**
   * Valid only when the trimmed email matches EMAIL_PATTERN and the password holds at least 6
   * characters. The password is not trimmed, so six spaces count as 6, while any email with
   * password "12345" fails. A null email Editable gives false.
   */
  public boolean isFormValid()
  {
    boolean result = false;
    
    Editable emailEditable = this.emailField.getText();
    if (emailEditable != null)
    {
      String email = emailEditable.toString().trim();
      if (this.passwordField.length() >= 6) {
        if (EMAIL_PATTERN.matcher(email).matches()) {
          result = true;
        }
      }
    }
    return result;
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // finish does not return, so trackPage still runs for a screen that is closing.
    if (!getApp().isLoggedIn())
    {
      getLogger().info("finishing setting screen that now has no login");
      finish();
    }
    getApp().trackPage("/prefs/account/change_email");
  }
  
  @Override
  protected String getSettingsTitle()
  {
    return "#003";
  }
}
