/*
 * Runs a profile name update off the UI thread for the account edit screen and reports the outcome
 * there. SaveAccountClickListener creates the task with the trimmed names. onPreExecute disables
 * the save button and shows progress, doInBackground sends a ProfileUpdateTask, and onPostExecute
 * hands the integer code to handleResult, which shows a message and clears progress. Each step
 * first checks a weak reference to the activity, but the activity itself is reached through the
 * listener.
 */
package unnamed;

import android.os.AsyncTask;

import com.zalsavan.gtv.settings.SettingsEditAccountActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

class AccountNameUpdateTask extends AsyncTask<Void, Void, Integer>
{
  AccountNameUpdateTask(SaveAccountClickListener parent, String firstName, String lastName)
  {
    clickListener = parent;
    // The first-name argument is kept in email and the last-name argument in name, and
    // doInBackground passes them to ProfileUpdateTask in that order.
    email = firstName;
    name = lastName;

    activityRef = new WeakReference<SettingsEditAccountActivity>(parent.activity);
  }

  final SaveAccountClickListener clickListener;
  final String email;
  final String name;

  final WeakReference<SettingsEditAccountActivity> activityRef;

  @Override
  protected Integer doInBackground(Void... voids)
  {
    // Stays -1 when the request throws. A cleared activity reference returns null instead, which
    // handleResult also maps to -1.
    Integer resultCode = -1;

    try
    {
      final SettingsEditAccountActivity parent = activityRef.get();
      if (parent == null) return null;

      resultCode = new ProfileUpdateTask(clickListener.activity.getApp(), email, name).execute2();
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
    final SettingsEditAccountActivity parent = activityRef.get();
    if (parent == null) return;

    SettingsEditAccountActivity.getSaveButton(clickListener.activity).setEnabled(false);
    clickListener.activity.updateProgress(true);
  }

  protected void handleResult(Integer o)
  {
    // This runs before the weak-reference check, so the button disabled in onPreExecute is turned
    // back on even when the rest of the handling is skipped.
    SettingsEditAccountActivity.getSaveButton(clickListener.activity).setEnabled(true);

    final SettingsEditAccountActivity parent = activityRef.get();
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
      // Code 0 means saved and closes the screen. -40 gets the address-in-use text, and every
      // other code, -1 included, gets the generic resource strings.
      if (resultCode == 0)
      {
        clickListener.activity.showSuccessMessage("Success: saved name change", "");
        clickListener.activity.finish();

        return;
      }
      else
      {
        String title;
        String message;
        if (resultCode == -40)
        {
          title = "Email Already Used";
          message = "Please either sign in or use a different one.";
        }
        else
        {
          title = clickListener.activity.getResources().getString(StringResources.unable_to_update);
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
