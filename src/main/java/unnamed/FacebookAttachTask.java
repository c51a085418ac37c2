/*
 * Connects or disconnects the current app account and a Facebook identity on a background thread,
 * then reports the outcome on the UI thread. onPreExecute turns on the progress indicator.
 * attachAccount picks connect or disconnect from the app's current Facebook-connected flag and
 * sends a SocialAssociateRequest. onAttachResult shows messages, sets the activity result and
 * calls the enter or exit hook. The activity is held weakly, so each phase rechecks it and does
 * nothing once it has been collected or destroyed. The outcome travels between phases as an
 * AttachResult, which is null when no request was made.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import com.appsflyer.AppsFlyerLib;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.logging.Level;

/**
 * Facebook account association/disassociation from the app account.
 * User may connect or disconnect user, determined inside the attachAccount method.
 */
public class FacebookAttachTask extends AsyncTask<Void, Void, AttachResult>
{
    /**
     * Weak so a task that outlives its screen does not keep the activity alive; every read may
     * yield null.
     */
    private final WeakReference<AbstractActivity> activityRef;
    private final String facebookId;
    /**
     * When false, a successful connect shows no success dialog; the disconnect message is shown
     * regardless of this flag.
     */
    private boolean showConnectedMessage;
    /**
     * Set only through the four-argument constructor; when true, a connect request is sent even
     * when the app already reports a Facebook connection.
     */
    private boolean skipDisconnect;

    public FacebookAttachTask(String facebookId, AbstractActivity activity)
    {
        activityRef = new WeakReference<AbstractActivity>(activity);
        this.facebookId = facebookId;
    }

    public FacebookAttachTask(String facebookId2, AbstractActivity activity, boolean showConnectedMessage)
    {
        this(facebookId2, activity);
        this.showConnectedMessage = showConnectedMessage;
    }

    /**
     * FacebookLoginController.reassociateUser uses this constructor with showConnectedMessage
     * false and skipDisconnect true.
     */
    public FacebookAttachTask(String facebookId2, AbstractActivity activity, boolean showConnectedMessage, boolean skipDisconnect)
    {
        this(facebookId2, activity, showConnectedMessage);
        this.skipDisconnect = skipDisconnect;
    }

    @Override
    protected AttachResult doInBackground(Void... voids)
    {
        return attachAccount(voids);
    }

    @Override
    protected void onPostExecute(AttachResult result)
    {
        onAttachResult(result);
    }

    @Override
    protected void onPreExecute()
    {
        final AbstractActivity activity = activityRef.get();
        // Progress is turned on only for a visible activity; onAttachResult turns it off in its
        // finally block whenever the activity is still alive and not destroyed.
        if (activity != null && activity.isVisibleOnScreen())
        {
            activity.updateProgress(true);
        }
    }

    /**
     * Runs on the worker thread. Returns null when the activity is gone or destroyed, in which
     * case onAttachResult shows nothing and only clears progress.
     */
    protected AttachResult attachAccount(Void... voids)
    {
        final AbstractActivity activity = activityRef.get();
        AttachResult result = null;

        if (activity != null)
        {
            if (!activity.isDestroyed())
            {
                // This is the toggle. An app that is already connected sends a delete request,
                // otherwise a connect request is sent. For example, connected true with
                // skipDisconnect false gives forceDisconnect true.
                boolean forceDisconnect = activity.getApp().isFacebookConnected();
                if (skipDisconnect)
                {
                    // for when moving fb account to another user
                    forceDisconnect = false;
                }

                try
                {
                    String suffix = forceDisconnect ? " with DELETE on, " : "";
                    activity.getLogger().info("starting attach" + suffix + " for id: " + facebookId);

                    final FacebookManager feedManager = activity.getApp().getFeedManager();
                    final String authToken = feedManager.buildAuthToken(facebookId);
                    final SocialAssociateRequest request = new SocialAssociateRequest(activity.getApp(), authToken, forceDisconnect);
                    int resultCode = request.execute2();
                    // Zero is the only plain success code; any other code is passed to
                    // AttachResult unchanged.
                    boolean haveResult = (resultCode == 0);

                    // a disconnect also counts as done when the server answers -23
                    if (forceDisconnect && resultCode == -23)
                    {
                        haveResult = true;
                        resultCode = 0;
                    }

                    // Both success branches send an analytics event. Only the connect branch also
                    // changes local state.
                    if (haveResult)
                    {
                        String afString;
                        if (forceDisconnect)
                        {
                            activity.getLogger().info("Facebook account DISCONNECTED.");
                            afString = "facebook_off";

                            AppsFlyerLib.a(activity.getApp().getApplicationContext(), afString, new HashMap<String, Object>());
                        }
                        else
                        {
                            activity.getLogger().info("Facebook account CONNECTED.");
                            // The connect path needs a profile from the feed manager's getUser
                            // (FacebookLoginController.onProfileFetched stores one with setUser).
                            // Without it, the success is downgraded to -1 so the UI reports a
                            // failed connect.
                            final FacebookProfile fbUser = feedManager.getUser();
                            if (fbUser != null)
                            {
                                afString = "facebook_on";
                                AppsFlyerLib.a(activity.getApp().getApplicationContext(), afString, new HashMap<String, Object>());

                                final App app = activity.getApp();
                                String providerKey = feedManager.getProviderKey();
                                // Records the association on the app, keyed by the feed manager's
                                // provider key.
                                app.addSocialAssociation(providerKey, fbUser.getId());
                            }
                            else
                            {
                                activity.getLogger().warning("cannot get cached social user after connection message");
                                resultCode = -1;
                            }
                        }
                    }

                    // The message from checkResult is what onAttachResult appends to the dialog
                    // for code -41.
                    result = new AttachResult(resultCode, request.checkResult(), forceDisconnect);
                }
                catch (Throwable t)
                {
                    activity.getLogger().log(Level.SEVERE, "problem: ", t);
                    // Any exception becomes code -1 with an empty message, which the UI shows as a
                    // generic connect or disconnect failure.
                    result = new AttachResult(-1, "", forceDisconnect);
                }
            }
        }
        return result;
    }

    /**
     * Runs on the UI thread. Nothing is shown unless the activity is alive and visible. Success
     * sets RESULT_OK and calls onEnterHook; every failure calls onExitHook.
     */
    protected void onAttachResult(AttachResult result)
    {
        final AbstractActivity activity = activityRef.get();
        if (activity != null)
        {
            if (!activity.isDestroyed())
            {
                try
                {
                    if (activity.isVisibleOnScreen())
                    {
                        if (result != null)
                        {
                            if (result.resultCode == 0)
                            {
                                if (result.disconnected)
                                {
                                    activity.showSuccessMessage("Facebook Disconnected", "Facebook has been disconnected from your Scorely account.");
                                }
                                else if (showConnectedMessage)
                                {
                                    activity.showSuccessMessage("Facebook Connected", "Now start sharing great games with your friends.");
                                }
                                activity.setResult(Activity.RESULT_OK);
                                activity.onEnterHook();
                            }
                            else
                            {
                                boolean disconnected = result.disconnected;
                                // Unlike other failures, -41 still sets RESULT_OK and shows the
                                // server message inside the dialog text.
                                if (result.resultCode == -41)
                                {
                                    activity.showMessage("Failed to Connect", "This Facebook profile is already used elsewhere, connected to Scorely account: " + result.message);
                                    activity.setResult(Activity.RESULT_OK);
                                }
                                else
                                {
                                    activity.setResult(Activity.RESULT_CANCELED);
                                    String s = "Connect";
                                    // Example: a failed delete (disconnected true, code neither 0
                                    // nor -23) yields the title "Failed to Disconnect".
                                    if (disconnected)
                                    {
                                        s = "Disconnect";
                                    }
                                    if (activity.isVisibleOnScreen())
                                    {
                                        activity.showStatusRes("Failed to " + s, StringResources.pls_try_again_later);
                                    }
                                }
                                activity.onExitHook();
                            }
                        }
                    }
                }
                catch (Throwable t)
                {
                    activity.getLogger().log(Level.SEVERE, "problem: ", t);
                }
                finally
                {
                    // Runs even after an exception, so the indicator turned on in onPreExecute is
                    // cleared.
                    activity.updateProgress(false);
                }
            }
        }
    }
}
