/*
 * Sends an email change with the current password off the UI thread and reports the outcome on the
 * change-email screen. onPreExecute shows progress, doInBackground runs an
 * EmailPasswordChangeRequest, and handleResult shows a message and clears progress. On success it
 * sets RESULT_OK and finishes, returning to the screen that OpenChangeEmailListener started with
 * request code 1015.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.zalsavan.gtv.settings.SettingsChangeEmailActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

class EmailChangeTask extends AsyncTask<Void, Void, Integer>
{
  EmailChangeTask(EmailChangeClickListener parent, String email, String password)
  {
    clickListener = parent;
    newEmail = email;
    this.password = password;

    activityRef = new WeakReference<SettingsChangeEmailActivity>(parent.activity);
  }

  final EmailChangeClickListener clickListener;
  final String newEmail;
  final String password;

  final WeakReference<SettingsChangeEmailActivity> activityRef;

  @Override
  protected Integer doInBackground(Void... voids)
  {
    // -1 when the request throws. null when the activity reference is cleared, which handleResult
    // treats as -1.
    Integer resultCode = -1;

    try
    {
      final SettingsChangeEmailActivity parent = activityRef.get();
      if (parent == null) return null;

      resultCode = new EmailPasswordChangeRequest(clickListener.activity.getApp(), newEmail, password).execute2();
    }
    catch (Throwable e)
    {
      clickListener.activity.getLogger().log(Level.SEVERE, "problem: ", e);
    }

    return resultCode;
  }

  @Override
  protected void onPostExecute(Integer resultCode)
  {
    handleResult(resultCode);
  }

  @Override
  protected void onPreExecute()
  {
    final SettingsChangeEmailActivity parent = activityRef.get();
    if (parent == null) return;

    clickListener.activity.updateProgress(true);
  }

  protected void handleResult(Integer o)
  {
    final SettingsChangeEmailActivity parent = activityRef.get();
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
      // 0 means the address changed and -10 means the password was rejected. Every other code, -1
      // included, gets the generic retry text.
      if (resultCode == 0)
      {
        clickListener.activity.showSuccessMessage("Email Changed", "Please remember the new one: " + newEmail);
        // Set before finish so the caller receives it.
        clickListener.activity.setResult(Activity.RESULT_OK);
        clickListener.activity.finish();

        return;
      }
      else
      {
        String title;
        String message;
        if (resultCode == -10)
        {
          title = "Authentication Failed";
          message = "Please enter your current password.";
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
