/*
 * Signs the user in to a fantasy site off the UI thread. onPreExecute shows progress and disables
 * the submit button. doInBackground reads the username and password, encodes them through the app
 * and sends a FantasyLoginRequest; on success it submits preference and teams fetches to a
 * TaskExecutor and waits for them. onPostExecute maps the login's result code to launching
 * fantasy, a message, or a help dialog from buildHelpView, then restores progress and the button.
 * The activity is held only weakly, so each phase rechecks it and does nothing if it is gone or
 * destroyed.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.Editable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyImportSiteActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class FantasyImportTask extends AsyncTask<Void, Void, Integer>
{
    /**
     * HelpWebViewClient also reads the activity through this reference.
     */
    final WeakReference<FantasyImportSiteActivity> activityRef;
    /**
     * Set only when a login fails and addBaseParams returns non-null; the -86 branch shows it in
     * place of the default help.
     */
    private String helpHtml;

    public FantasyImportTask(FantasyImportSiteActivity activity)
    {
        this.activityRef = new WeakReference<FantasyImportSiteActivity>(activity);
    }

    @Override
    protected void onPreExecute()
    {
        FantasyImportSiteActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed())
            return;
        activity.updateProgress(true);
        FantasyImportSiteActivity.setInProgress(activity, true);
        FantasyImportSiteActivity.getSubmitButton(activity).setEnabled(false);
    }

    @Override
    protected Integer doInBackground(Void... nothing)
    {
        FantasyImportSiteActivity activity = activityRef.get();
        // With the activity gone, onPostExecute also returns early, so this -1 is never displayed.
        if (activity == null || activity.isDestroyed())
            return -1;
        IService srv = activity.getService();
        // Starts at -1, so a Throwable before execute2 returns reports -1, which onPostExecute
        // handles in its default branch.
        int result = -1;
        try
        {
            final Editable usernameField = FantasyImportSiteActivity.getUsernameField(activity).getText();
            if (usernameField == null)
                return -1;
            // Only the username is trimmed; spaces around the password are kept as typed.
            final String username = usernameField.toString().trim();
            final Editable passwordField = FantasyImportSiteActivity.getPasswordField(activity).getText();
            if (passwordField == null)
                return -1;
            final String password = passwordField.toString();
            String encryptedCredentials = activity.getApp().encodeCredentials(username, password);
            FantasyLoginRequest login = new FantasyLoginRequest(activity.getApp(), srv,
                    FantasyImportSiteActivity.getCompetitionId(activity), FantasyImportSiteActivity.getSiteId(activity), encryptedCredentials);
            result = login.execute2();
            // The server message is stored whether or not the login succeeded.
            FantasyImportSiteActivity.setServerMessage(activity, login.getMessage());
            if (login.isOk())
            {
                // The task's result stays the login's code whatever these follow-up fetches
                // return.
                TaskExecutor executor = new TaskExecutor();
                executor.submitTask(new FantasyPrefsFetchRequest(activity.getApp()));
                executor.submitTask(new FantasyTeamsRequest(activity.getApp(), srv, FantasyImportSiteActivity.getCompetitionId(activity)));
                try
                {
                    // Passes 60000 (1 * 60 * 1000). An InterruptedException is logged, and the
                    // finally block cancels whatever is still pending, whether the wait completed,
                    // ended or was interrupted.
                    executor.shutdownAndAwait(1 * 60 * 1000);
                }
                catch (InterruptedException e)
                {
                    activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
                }
                finally
                {
                    executor.cancelAll();
                }
            }
            else
            {
                String url = login.addBaseParams();
                if (url != null)
                    this.helpHtml = url;
            }
        }
        catch (Throwable t)
        {
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        FantasyImportSiteActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed())
            return;
        try
        {
            // The boxed result is unboxed here; doInBackground always returns a non-null int.
            switch (result)
            {
                // Success launches fantasy and closes the import screen.
                case 0: // OK
                    activity.launchFantasy();
                    activity.finish();
                    break;

                case -83:
                    activity.getLogger().warning("account creation error");
                    // This message appears only while the screen is visible; otherwise only the
                    // warning is logged.
                    if (activity.isVisibleOnScreen())
                        activity.showStatusRes(
                                "Problem with League Server",
                                StringResources.pls_try_again_later);
                    break;

                 // Unlike the -83 and default branches, this message is shown without a visibility
                 // check.
                 case -84: //invalid signin
                    activity.showMessage("Sign-in Invalid", "Please confirm your username/password on the league's web site");
                     break;

                case -86:
                {
                    try {
                        AlertDialog.Builder b = new AlertDialog.Builder(activity.getActivityContext());
                        String html = (helpHtml != null)? helpHtml: FantasyImportSiteActivity.getDefaultHelp(activity);
                        View wv = buildHelpView(html);
                        // Returning here still runs the outer finally, so progress and the submit
                        // button are restored.
                        if (wv == null)
                            return;
                        //noinspection ConstantConditions
                        b.setTitle("Help Required for Login")
                                .setCancelable(true)
                                .setView(wv);
                        AlertDialog dialog = b.create();
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogDismissListener(this, dialog));
                        // The dialog is handed to the activity before the destroyed check, and is
                        // shown only if the activity survived.
                        activity.setDialog(dialog);if (activity.isDestroyed()) {
                            return;
                        }
                        dialog.show();
                    }
                    catch (Throwable e) {
                        activity.getLogger().log(Level.SEVERE, "problem: ", e);
                    }
                    break;
                }
                // Covers -1 and every code not handled above. An activity error message that is
                // non-null and non-empty is shown; otherwise a cannot-contact-server status is
                // shown.
                default:
                    activity.getLogger().warning("signin error code: " + result);
                    if (activity.isVisibleOnScreen())
                    {
                        if (FantasyImportSiteActivity.getErrorMessage(activity) != null &&
                                FantasyImportSiteActivity.getErrorMessage(activity).length() > 0)
                        {
                            activity.showMessage(
                                    "Problem with Login",
                                    "Message: " + FantasyImportSiteActivity.getErrorMessage(activity));
                        }
                        else
                        {
                            activity.showStatusRes(
                                    "Cannot Contact Server",
                                    StringResources.pls_try_again_later);
                        }
                    }
                    break;
            }
        } catch (Throwable e)
        {
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
        finally
        {
            // Runs after every branch once the activity was found alive, including the -86 early
            // return.
            activity.updateProgress(false);
            FantasyImportSiteActivity.setInProgress(activity, false);
            FantasyImportSiteActivity.getSubmitButton(activity).setEnabled(true);
        }
    }

    /**
     * Builds a WebView for the help HTML, or returns null when the activity is gone or destroyed.
     * Database storage and caching are turned off, and the markup is loaded as UTF-8 text/html.
     * Link taps go to HelpWebViewClient, which opens them outside the dialog. Padding is set in
     * pixels.
     */
    public View buildHelpView(String html) {
        AbstractActivity activity = activityRef.get();
        if (activity == null || activity.isDestroyed())
            return null;
        WebView wv = new WebView(activity.getActivityContext());
        //noinspection deprecation
        wv.getSettings().setDatabaseEnabled(false);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.loadData(html, "text/html", "utf-8");
        wv.setWebViewClient(new HelpWebViewClient(this));
        wv.setPadding(14, 2, 10, 12);
        return wv;
    }
}
