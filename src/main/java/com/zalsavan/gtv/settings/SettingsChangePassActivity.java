/*
 * Change-password form with old, new and confirm fields; each field gets a PasswordTextWatcher
 * holding the change button. The button gets a PasswordChangeClickListener and starts disabled,
 * and a mask checkbox gets a PasswordShowCheckListener. onResume closes the screen once the user
 * is logged out. isFormValid reports whether all three fields have content, and static accessors
 * expose the fields and applyMask to outside classes.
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
import unnamed.PasswordShowCheckListener;
import unnamed.PasswordTextWatcher;
import unnamed.PasswordChangeClickListener;

public class SettingsChangePassActivity
  extends AbstractSettings
{
  private EditText oldPassField;
  private EditText newPassField;
  private EditText confirmField;
  
  public static EditText getOldPassField(SettingsChangePassActivity activity)
  {
    return activity.oldPassField;
  }
  
  public static EditText getNewPassField(SettingsChangePassActivity activity)
  {
    return activity.newPassField;
  }
  
  public static EditText getConfirmField(SettingsChangePassActivity activity)
  {
    return activity.confirmField;
  }
  
  public static void setFieldMasked(SettingsChangePassActivity activity, EditText field, boolean masked)
  {
    activity.applyMask(field, masked);
  }
  
  public SettingsChangePassActivity()
  {
    super("Change Password");
  }
  
  @Override
  public void doCreate(Bundle savedInstanceState)
  {
    setContentView(LayoutResources.settings_change_pass_layout);
    
    Button changeButton = (Button)findViewById(ViewIds.change_pass_button);
    expandWidthByDevice(changeButton);
    
    changeButton.setOnClickListener(new PasswordChangeClickListener(this, null));
    // Starts disabled, so nothing can be submitted before text is entered.
    changeButton.setEnabled(false);
    
    this.oldPassField = ((EditText)findViewById(ViewIds.old));
    this.newPassField = ((EditText)findViewById(ViewIds.newpass));
    this.confirmField = ((EditText)findViewById(ViewIds.confirm));
    
    this.oldPassField.addTextChangedListener(new PasswordTextWatcher(this, changeButton));
    this.newPassField.addTextChangedListener(new PasswordTextWatcher(this, changeButton));
    this.confirmField.addTextChangedListener(new PasswordTextWatcher(this, changeButton));
    
    CheckBox maskCheck = (CheckBox)findViewById(ViewIds.mask);
    maskCheck.setOnCheckedChangeListener(new PasswordShowCheckListener(this));
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // finish does not return, so the page is still tracked for a closing screen.
    if (!getApp().isLoggedIn())
    {
      getLogger().info("finishing setting screen that now has no login");
      finish();
    }
    getApp().trackPage("/prefs/account/change_pass");
  }
  
  /**
   * Valid once each field is non-empty after trimming. For example, old "abc", new "x" and confirm
   * "y" pass, while an old field of only spaces fails. Any null Editable gives false.
   */
  public boolean isFormValid()
  {
    boolean result = false;
    
    Editable cTextBox = this.confirmField.getText();
    Editable nTextBox = this.newPassField.getText();
    Editable oTextBox = this.oldPassField.getText();
    if ((cTextBox != null) && (nTextBox != null) && (oTextBox != null))
    {
      String confirm = cTextBox.toString().trim();
      String newPass = nTextBox.toString().trim();
      String oldPass = oTextBox.toString().trim();
      if ((oldPass.length() > 0) && (newPass.length() > 0) && (confirm.length() > 0)) {
        result = true;
      }
    }
    return result;
  }
  
  @Override
  protected String getSettingsTitle()
  {
    return "#003";
  }
}
