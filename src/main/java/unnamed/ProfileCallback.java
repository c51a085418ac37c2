/*
 * Receives the Graph me-request answer for a FacebookLoginController and forwards it. A success
 * goes to onProfileFetched, and an error goes to onProfileError when reportErrors is set. The
 * answer is ignored once the controller's activity has been collected, and exceptions are logged
 * instead of thrown.
 */
package unnamed;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.model.GraphUser;

import java.util.logging.Level;

class ProfileCallback implements Request.GraphUserCallback
{

    final FacebookLoginController owner;

    ProfileCallback(FacebookLoginController loginActivity)
    {
        owner = loginActivity;
    }

    @Override
    public void onCompleted(final GraphUser fbUser, final Response response)
    {
        try
        {
            if (owner.getActivity() != null)
            {
                final FacebookRequestError backendError = response.getError();
                if (backendError == null)
                {
                    owner.onProfileFetched(fbUser);
                    if (owner.finishWhenDone)
                    {
                        owner.setBusy(true);
                    }
                }
                else
                {
                    owner.getLogger().info("failure getting profile from FB: " + backendError);
                    if (owner.reportErrors)
                    {
                        owner.onProfileError(backendError);
                    }
                    // Errors always call setBusy(true), while success calls it only when
                    // finishWhenDone is set.
                    owner.setBusy(true);
                }
            }
        }
        catch (Throwable e)
        {
            owner.getLogger().log(Level.SEVERE, "problem handling profile callback: ", e);
        }
    }
}
