/*
 * Logs out of Facebook for a FacebookManager: closes the active session and clears its cached
 * token, then installs a fresh session from the manager and clears the manager's user and the
 * app's stored social id. Any failure is logged as a warning and skips the remaining steps.
 */
package unnamed;

import com.facebook.Session;

import java.util.logging.Level;

class FacebookLogoutTask implements Runnable
{
    final FacebookManager manager;

    FacebookLogoutTask(FacebookManager facebookManager)
    {
        this.manager = facebookManager;
    }

    @Override
    public void run()
    {
        try
        {
            Session currentSession = Session.getActiveSession();

            if(currentSession != null)
            {
                manager.getLogger().info("fb logout clearing token from fb system cache");
                currentSession.closeAndClearTokenInformation();
            }

            manager.getLogger().info("fb logout resetting session, clearing social ID from stored prefs");
            Session.setActiveSession(manager.createSession());
            manager.setUser(null);
            manager.getApp().setFacebookSocialId(null);
        }
        catch (Throwable t)
        {
            manager.getLogger().log(Level.WARNING, "problem logging out of facebook: ", t);
        }
    }
}
