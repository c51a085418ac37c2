/*
 * Forwards each lifecycle event and activity result of a Facebook sign-in settings screen to a
 * UiLifecycleHelper, so a subclass only has to supply createSessionCallback. Each forwarded call
 * is wrapped in a null check and a catch that logs, so a failure in the helper never interrupts
 * the activity's own lifecycle. Create, resume, save-state and result calls go to the helper after
 * the superclass step. Pause, stop and destroy calls go to it before.
 */
package com.zalsavan.gtv.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.UiLifecycleHelper;

import java.util.logging.Level;

import unnamed.FacebookLoginController;

/**
 * Settings screens that sign in with Facebook. The Facebook session follows the activity's
 * lifecycle through UiLifecycleHelper, with the subclass's controller as the session callback.
 */
public abstract class AbstractFbSettings extends AbstractSettings
{
  /**
   * Set in onCreate and exposed through getSessionCallback. It is left null if
   * createSessionCallback threw.
   */
  private FacebookLoginController sessionCallback;
  private UiLifecycleHelper uiHelper;

  protected AbstractFbSettings(String paramString)
  {
    super(paramString);
  }

  /**
   * Called once in each onCreate, before super.onCreate, so the returned controller cannot use
   * views the superclass sets up.
   */
  protected abstract FacebookLoginController createSessionCallback();

  public FacebookLoginController getSessionCallback()
  {
    return this.sessionCallback;
  }

  /**
   * The callback and helper are made before super.onCreate, so they exist while doCreate runs. The
   * helper stays null if it cannot be made, and the lifecycle calls then skip it.
   */
  @Override
  public void onCreate(Bundle paramBundle)
  {
    try
    {
      this.sessionCallback = createSessionCallback();
      this.uiHelper = new UiLifecycleHelper(this, this.sessionCallback);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem creating fb helper: ", localThrowable);
    }
    super.onCreate(paramBundle);
    try
    {
      if (this.uiHelper != null)
        this.uiHelper.onCreate(paramBundle);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem creating fb session: ", localThrowable);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    try
    {
      if (this.uiHelper != null)
        this.uiHelper.onResume();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  @Override
  public void onPause()
  {
    // The helper pauses before the activity does, in the reverse order of onResume.
    try
    {
      if (this.uiHelper != null)
        this.uiHelper.onPause();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    super.onPause();
  }

  @Override
  protected void onStop()
  {
    try
    {
      if (this.uiHelper != null)
        this.uiHelper.onStop();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    super.onStop();
  }

  @Override
  public void onDestroy()
  {
    // The helper ends its session work while the activity is still intact, before super.onDestroy.
    try
    {
      if (this.uiHelper != null)
        this.uiHelper.onDestroy();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    try
    {
      if (this.uiHelper != null)
        this.uiHelper.onSaveInstanceState(paramBundle);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // A subclass that handles its own request codes without calling super keeps those results from
    // the helper. SettingsAccountActivity does this for 351, 571 and 511.
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
    try
    {
      if (this.uiHelper != null)
        this.uiHelper.onActivityResult(paramInt1, paramInt2, paramIntent);
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "problem: ", localThrowable);
    }
  }
}
