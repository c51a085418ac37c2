/*
 * Signs in with a Facebook id on a background thread through LoginRequest, then acts on the result
 * code on the UI thread. onPreExecute turns progress on, and signIn returns the request's code or
 * -1. onSignInResult finishes the activity on code 0, opens social registration on -10, or shows a
 * failure message otherwise, and turns progress off whenever the activity is alive and not
 * destroyed. The activity is held weakly and checked in every phase.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Facebook sign in task. If user has an account already associated with Facebook account, will log in
 * as that user. If no account yet exists with this Facebook ID, the social registration page is launched.
 */
public class FacebookSignInTask extends AsyncTask<Void, Void, Integer>
{
    private final WeakReference<AbstractActivity> activityRef;
    private final String facebookId;
    /**
     * Consulted only on the -10 path; a successful sign-in always finishes the activity.
     */
    private final boolean finishAfterSignIn;

    public FacebookSignInTask(String facebookId, AbstractActivity activity, boolean finishAfterSignIn)
    {
        this.facebookId = facebookId;
        activityRef = new WeakReference<AbstractActivity>(activity);
        this.finishAfterSignIn = finishAfterSignIn;
    }

    @Override
    protected Integer doInBackground(Void... voids)
    {
        return signIn(voids);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        onSignInResult(result);
    }

    @Override
    protected void onPreExecute()
    {
        // Unlike FacebookAttachTask, progress is turned on without checking visibility.
        final AbstractActivity activity = activityRef.get();
        {
            if (activity != null)
            {
                activity.updateProgress(true);
            }
        }
    }

    /**
     * Runs off the UI thread. Returns the LoginRequest result code, or -1 when the activity is gone
     * or the call throws.
     */
    protected Integer signIn(Void... voids)
    {
        final AbstractActivity activity = activityRef.get();
        if (activity == null)
        {
            return -1;
        }
        else
        {
            final Logger logger = activity.getLogger();
            final App app = activity.getApp();

            try
            {
                final LoginRequest loginTask = new LoginRequest(facebookId, app);
                // The int code from execute2 is boxed into the Integer that onSignInResult
                // receives.
                return loginTask.execute2();
            }
            catch (Throwable t)
            {
                logger.log(Level.SEVERE, "problem: ", t);
            }
            return -1;
        }
    }

    protected void onSignInResult(Integer result)
    {
        final AbstractActivity activity = activityRef.get();
        if (activity != null)
        {
            if (!activity.isDestroyed())
            {
                try
                {
                    // signIn never returns null, so unboxing cannot fail here.
                    if (result == 0)
                    {
                        activity.getLogger().info("Signed in using Facebook account.");
                        if (!activity.isDestroyed())
                        {
                            // The success dialog appears only when the app reports favorites; the
                            // activity finishes either way.
                            if (activity.getApp().hasAnyFavorites())
                            {
                                activity.showSuccessMessage("Facebook Connected", "Now start sharing great games with your friends.");
                            }
                            // Uses a result code distinct from the RESULT_OK and RESULT_CANCELED
                            // that FacebookAttachTask sets.
                            activity.setResult(Activity.RESULT_FIRST_USER);

                            activity.finish();
                        }
                    }
                    else if (result == -10)
                    {
                        // no account exists for this FB account -- launch social sign on page.
                        activity.getLogger().info("No Scorely account yet associated with this Facebook ID.");
                        activity.launchSocialRegister();
                        activity.getLogger().info("launched to social registration page; finishing FB connect-button activity");
                        // When finishAfterSignIn is false, the current activity is left running
                        // after registration is launched.
                        if (finishAfterSignIn)
                        {
                            activity.finish();
                        }
                    }
                    else
                    {
                        // Any other code shows a generic failure when the activity is visible.
                        // This includes -1 from a thrown exception or from a collected activity.
                        if (activity.isVisibleOnScreen())
                        {
                            activity.showStatusRes("Facebook Connection Failed", StringResources.pls_try_again_later);
                        }
                    }
                }
                catch (Throwable t)
                {
                    activity.getLogger().log(Level.SEVERE, "problem: ", t);
                }
                finally
                {
                    activity.updateProgress(false);
                }
            }
        }
    }
}
