package com.zalsavan.gtv.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.widget.AdapterView;
import android.widget.EditText;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.AlertSettings;
import com.zalsavan.gtv.settings.WebViewFragment;

import java.util.logging.Level;

import unnamed.AlertPreference;
import unnamed.BaseTabFragment;
import unnamed.CancelDialogListener;
import unnamed.DeleteSportListener;
import unnamed.DeleteTeamListener;
import unnamed.DialogCancelListener;
import unnamed.DismissDialogListener;
import unnamed.EnableAlertsListener;
import unnamed.Franchise;

/**
 * Base of the settings screens. Up and recent-task launches return to SettingsActivity (see
 * AbstractActivity.getFallbackActivity), and the sidebar shows the FAQ section named by
 * getSettingsTitle.
 */
public abstract class AbstractSettings extends AbstractActivity
{
  protected AbstractSettings(String paramString)
  {
    super(paramString);
  }

  /**
   * The FAQ anchor of this screen, for example "#003".
   */
  protected abstract String getSettingsTitle();

  @Override
  public BaseTabFragment createSidebarFragment()
  {
    return new WebViewFragment(buildFaqUrl(getSettingsTitle()));
  }

  /**
   * Settings screens show stored values and have nothing to reload.
   */
  @Override
  public void doRefresh()
  {
  }

  /**
   * Saves alert preferences for the team's league from the league's alert settings, the same way
   * the onboarding leagues page does for leagues reached through favorite teams. Without a service
   * nothing is saved.
   */
  public static void syncAlerts(Franchise paramFranchise, IService paramIService, App paramApp)
  {
    if ((paramFranchise != null) && (paramIService != null))
    {
      int i = paramFranchise.getLeagueId();
      AlertSettings localAlertSettings = paramIService.getAlertSettings(i);
      paramApp.saveLeagueAlerts(AlertPreference.fromSettings(i, localAlertSettings));
    }
  }

  /**
   * Asks before removing the favorite team. On removal the listener gets the team id as the row id.
   */
  protected void confirmRemoveFavorite(int paramInt, AdapterView.OnItemClickListener paramOnItemClickListener)
  {
    try
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivityContext());
      localBuilder.setTitle("Remove Favorite").setCancelable(true).setMessage("Remove this team from your favorites?")
          .setPositiveButton("Remove", new DeleteTeamListener(this, paramInt, paramOnItemClickListener))
          .setNegativeButton("Cancel", new CancelDialogListener(this));
      AlertDialog localAlertDialog = localBuilder.create();
      setDialog(localAlertDialog);
      if (!isDestroyed())
        localAlertDialog.show();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Problem with alert: ", localThrowable);
    }
  }

  /**
   * Asks before removing the named favorite league, or league group when the flag is set. On
   * removal the listener gets the id as the row id.
   */
  protected void confirmRemoveFavoriteNamed(int paramInt, boolean paramBoolean, String paramString,
      AdapterView.OnItemClickListener paramOnItemClickListener)
  {
    try
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivityContext());
      localBuilder.setTitle("Remove Favorite").setCancelable(true).setMessage("Remove " + paramString + " from your favorites?")
          .setPositiveButton("Remove", new DeleteSportListener(this, paramBoolean, paramInt, paramOnItemClickListener))
          .setNegativeButton("Cancel", new DialogCancelListener(this));
      AlertDialog localAlertDialog = localBuilder.create();
      setDialog(localAlertDialog);
      if (!isDestroyed())
        localAlertDialog.show();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Problem with alert: ", localThrowable);
    }
  }

  /**
   * Offers to turn the app-wide alerts back on, for screens where an alert is set while alerts
   * are off.
   */
  protected void showAlertsOffDialog()
  {
    try
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivityContext());
      localBuilder.setTitle("Alerts are OFF").setCancelable(true)
          .setMessage("Global alert preferences are turned OFF, so no alerts will be sent. Turn them ON?");
      AlertDialog localAlertDialog = localBuilder.create();
      localAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Turn ON", new EnableAlertsListener(this, localAlertDialog));
      localAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Not Now", new DismissDialogListener(this, localAlertDialog));
      setDialog(localAlertDialog);
      if (!isDestroyed())
        localAlertDialog.show();
    }
    catch (Throwable localThrowable)
    {
      getLogger().log(Level.SEVERE, "Problem with alert: ", localThrowable);
    }
  }

  /**
   * For screens opened with the "showPleaseSetFavorites" extra.
   */
  protected void showFavoritesHint()
  {
    showMessage("Please set favorites", "Pick the sports and teams you want to follow.");
  }

  /**
   * Shows the field's text when paramBoolean is set, and masks it as a password otherwise. The
   * cursor stays at the end.
   */
  protected void applyMask(EditText paramEditText, boolean paramBoolean)
  {
    if (paramEditText != null)
    {
      paramEditText.setTransformationMethod(paramBoolean ? null : PasswordTransformationMethod.getInstance());
      paramEditText.setSelection(paramEditText.length());
    }
  }
}
