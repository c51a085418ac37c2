/*
 * Tracks Facebook session state changes and, once a session opens, loads the user's Graph profile
 * and caches it on the app. The SDK calls call with each new state. The first call only records a
 * baseline. Later calls report errors, fire onSessionOpened for a pending login whose token was
 * refreshed, or start fetchProfile. fetchProfile replaces any earlier ProfileRequestTask, and
 * ProfileCallback routes its answer back to onProfileFetched or onProfileError. sessionState and
 * loginPending are shared between beginLogin and call, so beginLogin must run before the callback
 * for a pending login to be honored. Subclasses customise behavior by overriding the empty hooks.
 */
package unnamed;

import android.os.AsyncTask;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Encapsulates code to login with Facebook.
 * Requests for loggedIn actions can use {#beginLogin} and override {#onSessionOpened}, which will be
 * invoked optionally after callback of successful login.
 */
public class FacebookLoginController extends LoggingBase implements Session.StatusCallback
{
    /**
     * Last state seen. It is null until the first callback or beginLogin, and it is the baseline
     * each transition is compared against.
     */
    private SessionState sessionState;
    /**
     * Set by beginLogin. Cleared once it is consumed, either by an error or by the OPENED to
     * OPENED_TOKEN_UPDATED transition.
     */
    private boolean loginPending;
    /**
     * The latest profile request, kept so that a new fetch can wait for it or cancel it.
     */
    private ProfileRequestTask profileTask;
    private boolean showErrors = true;
    /**
     * Package-visible so ProfileCallback can read these flags directly.
     */
    boolean reportErrors = true;
    boolean finishWhenDone = true;
    private final WeakReference<AbstractActivity> activityRef;
    /**
     * Cached at construction so getApp still works after the activity is collected; setApp can
     * replace it.
     */
    private App app;

    public FacebookLoginController(final AbstractActivity activity)
    {
        activityRef = new WeakReference<AbstractActivity>(activity);
        app = activity.getApp();
    }

    @Override
    public void call(final Session session, final SessionState state, final Exception error)
    {
        try
        {
            final AbstractActivity activity = getActivity();
            if (activity != null)
            {
                if (state == null)
                {
                    getLogger().severe("no state in callback?");
                }
                else if (sessionState == null)
                {
                    sessionState = state;
                    getLogger().info("starting session state: " + state);
                }
                else if (error != null)
                {
                    // A canceled operation is not logged as an exception, and a pending login
                    // receives isCanceled true.
                    final boolean isCanceled = error instanceof FacebookOperationCanceledException;
                    if (!isCanceled)
                    {
                        getLogger().info("FB exception: " + error);
                    }
                    if (loginPending)
                    {
                        loginPending = false;
                        onLoginError(isCanceled, error.toString());
                    }
                    else if (isCanceled)
                    {
                        getLogger().info("user canceled FB auth");
                        if (finishWhenDone)
                        {
                            // setBusy is empty here; a subclass that overrides it receives true on
                            // this path.
                            setBusy(true);
                        }
                    }
                    else
                    {
                        if (showErrors && activity.isVisibleOnScreen())
                        {
                            activity.showStatusRes("Problem with Facebook login", StringResources.pls_try_again_later);
                        }
                    }
                }
                else
                {
                    final SessionState previousState = sessionState;
                    // SessionState is an enum, so repeated callbacks for the same state are
                    // ignored.
                    if (state.equals(sessionState))
                    {
                        getLogger().info("ignoring redundant call for state:" + state);
                    }
                    else
                    {
                        getLogger().info("transitioning from/to FB state: " + sessionState + " / " + state);
                        sessionState = state;

                        // Example: beginLogin(true) on an OPENED session, then the SDK reports
                        // OPENED_TOKEN_UPDATED. This fires onSessionOpened instead of fetching the
                        // profile again.
                        if (loginPending &&
                                SessionState.OPENED == previousState &&
                                state == SessionState.OPENED_TOKEN_UPDATED)
                        {
                            loginPending = false;
                            onSessionOpened();
                        }
                        else
                        {
                            // Any other transition into an open state, including
                            // OPENED_TOKEN_UPDATED without a pending login, fetches the profile
                            // again.
                            if (state.isOpened())
                            {
                                getLogger().info("FB session opened, calling for profile with session: " + session);
                                fetchProfile(session);
                            }
                        }
                    }
                }
            }
        }
        catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    // Callbacks that can be overridden:

    protected void onSessionOpened()
    {
    }

    protected void onLoginError(final boolean isCanceled, final String errorMessage)
    {
    }

    // internal

    /**
     * async message to fetch profile, and then {@link #onProfileFetched(com.facebook.model.GraphUser)} will be invoked.
     */
    public void fetchProfile(final Session session)
    {
        try
        {
            final AbstractActivity activity = getActivity();
            if (activity != null)
            {
                final ProfileCallback callback = new ProfileCallback(this);

                // cancel any in-flight profile request before starting a new one
                if (profileTask != null)
                {
                    AsyncTask.Status status = profileTask.getStatus();
                    switch (status)
                    {
                        // Gives a running request up to one second to finish, blocking the calling
                        // thread meanwhile. A timeout, interruption or failure from get cancels
                        // the task with interruption.
                        case RUNNING:
                            // wait briefly for the running request; cancel it if it doesn't finish in time
                            boolean done = true;
                            try
                            {
                                profileTask.get(1, TimeUnit.SECONDS);
                            }
                            catch (Throwable e)
                            {
                                done = false;
                            }
                            if (!done)
                            {
                                getLogger().info("canceling fb request in order to re-request");
                                profileTask.cancel(true);
                            }
                            break;

                        case PENDING:
                            // not yet started
                            profileTask.cancel(true);
                            break;

                        case FINISHED:
                            // no need to cancel if task is finished
                            break;

                        default:
                            getLogger().severe("unknown task status: " + status);
                            break;
                    }
                }

                // Passes false before the new request starts; ProfileCallback passes true when a
                // profile answer ends the flow.
                setBusy(false);

                // The answer to this me-request arrives in ProfileCallback, which holds this
                // controller.
                final Request request = Request.newMeRequest(session, callback);
                profileTask = new ProfileRequestTask(request, activity);
                profileTask.execute();
            }
        }
        catch (Throwable e)
        {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }

    protected void onProfileError(FacebookRequestError backendError)
    {
    }

    /**
     * Stores the Facebook id on the app and a FacebookProfile on the feed manager, where
     * FacebookAttachTask later calls getUser. The email is read from the raw Graph map and is null
     * if the field was not returned.
     */
    protected void onProfileFetched(final GraphUser fbUser)
    {
        getLogger().info("success fetching profile from FB. Saving social user info.");
        String facebookId = fbUser.getId();
        getApp().setFacebookSocialId(facebookId);

        Map<String, Object> asMap = fbUser.asMap();
        String email = (String) asMap.get("email");

        FacebookProfile socialUser = new FacebookProfile(facebookId, fbUser.getFirstName(), fbUser.getLastName(), email);
        getApp().getFeedManager().setUser(socialUser);
    }

    /**
     * Empty by default. call and ProfileCallback invoke it so that subclasses can react.
     */
    public void setBusy(final boolean isBusy)
    {
    }

    /**
     * may return null once the activity has been collected.
     */
    protected AbstractActivity getActivity()
    {
        return activityRef.get();
    }

    public App getApp()
    {
        return app;
    }

    /**
     * Only a call that finds no recorded state seeds sessionState from the active session,
     * creating and activating a new Session when none exists; later calls only update
     * loginPending. Seeding the baseline makes the next callback count as a transition rather than
     * as the initial state.
     */
    public void beginLogin(boolean optionalCallback)
    {
        loginPending = optionalCallback;

        if (sessionState == null)
        {
            Session session = Session.getActiveSession();
            if (session == null)
            {
                session = new Session(getApp());
                Session.setActiveSession(session);
            }
            if (!session.isOpened())
            {
                getLogger().severe("expected open fb session");
            }
            sessionState = session.getState();
            getLogger().info("setting previous state to current: " + sessionState);
        }
    }

    /**
     * Runs a FacebookAttachTask for previousSocialId with skipDisconnect set, so a connect request
     * is sent even though the app is already connected, and no success dialog is shown.
     */
    protected void reassociateUser(final String newSocialId, final AbstractActivity activity, String previousSocialId)
    {
        getLogger().info("re-associating fb user: " + newSocialId + " that is different than previously associated: " + previousSocialId);
        FacebookAttachTask task = new FacebookAttachTask(previousSocialId, activity, false, true);
        task.execute();
    }

    public void setShowErrors(boolean showErrors)
    {
        this.showErrors = showErrors;
    }


    public void setReportErrors(boolean reportErrors)
    {
        this.reportErrors = reportErrors;
    }

    /**
     * Resyncs the baseline with the active session so the next callback is compared against it;
     * nothing changes when no session exists.
     */
    public void refreshSessionState()
    {
        Session session = Session.getActiveSession();
        if (session != null)
        {
            sessionState = session.getState();
        }
    }

    public void setFinishWhenDone(boolean finishWhenDone)
    {
        this.finishWhenDone = finishWhenDone;
    }

    public void setApp(App app)
    {
        this.app = app;
    }
}
