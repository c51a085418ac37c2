/*
 * Sends a password change off the UI thread and reports the outcome on the change-password screen.
 * onPreExecute shows progress, doInBackground runs a PasswordChangeRequest, and handleResult shows
 * a message and clears progress. On success it sets RESULT_OK and finishes, returning to the
 * screen that OpenChangePasswordListener started with request code 5260.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.zalsavan.gtv.settings.SettingsChangePassActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

class PasswordChangeTask extends AsyncTask<Void, Void, Integer>
{
  PasswordChangeTask(PasswordChangeClickListener parent, String currentPassword, String newPassword)
  {
    clickListener = parent;
    this.currentPassword = currentPassword;
    this.newPassword = newPassword;

    activityRef = new WeakReference<SettingsChangePassActivity>(parent.activity);
  }

  final PasswordChangeClickListener clickListener;
  final String currentPassword;
  final String newPassword;

  final WeakReference<SettingsChangePassActivity> activityRef;

  @Override
  protected Integer doInBackground(Void... voids)
  {
    // -1 when the request throws. null when the activity reference is cleared, which handleResult
    // treats as -1.
    Integer resultCode = -1;

    try
    {
      final SettingsChangePassActivity parent = activityRef.get();
      if (parent == null) return null;

      resultCode = new PasswordChangeRequest(clickListener.activity.getApp(), currentPassword, newPassword).execute2();
    }
    catch (Throwable e)
    {
      clickListener.activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }

    return resultCode;
  }

  @Override
  protected void onPostExecute(Integer o)
  {
    handleResult(o);
  }

  @Override
  protected void onPreExecute()
  {
    final SettingsChangePassActivity parent = activityRef.get();
    if (parent == null) return;

    clickListener.activity.updateProgress(true);
  }

  protected void handleResult(Integer o)
  {
    final SettingsChangePassActivity parent = activityRef.get();
    // With the activity gone nothing further runs, not even the progress reset.
    if (parent == null) return;
    // Results for a screen that is no longer visible are dropped; only the progress indicator is cleared.
    if (!clickListener.activity.isVisibleOnScreen())
    {
      clickListener.activity.updateProgress(false);
      return;
    }

    Integer resultCode = o != null ? o : -1;

    try
    {
      // 0 means the password changed and -10 means the current password was rejected. Every other
      // code, -1 included, gets the generic retry text.
      if (resultCode == 0)
      {
        clickListener.activity.showSuccessMessage("Password Changed", "Please remember the new one.");
        // Set before finish so the caller receives it. The finally block still clears progress
        // after finish.
        clickListener.activity.setResult(Activity.RESULT_OK);
        clickListener.activity.finish();
      }
      else
      {
        String title, message;

        if (resultCode == -10)
        {
          title = "Authentication Failed";
          message = "Please check the password.";
        }
        else
        {
          title = "Failed to Change";
          message = clickListener.activity.getResources().getString(StringResources.pls_try_again_later);
        }

        clickListener.activity.showMessage(title, message);
      }
    }
    catch (Throwable e)
    {
      clickListener.activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }
    finally
    {
      clickListener.activity.updateProgress(false);
    }
  }
}
