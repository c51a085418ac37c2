/*
 * Central Facebook access for the app, built on the SDK's active Session, which every method reads
 * through Session.getActiveSession. login opens a session with the email read permission, and
 * isLoggedIn and hasPublishPermission inspect that session. sharePost posts, asks for publish
 * permission, or falls back to login, depending on what the session allows. logout hands the
 * teardown to FacebookLogoutTask, which calls back into createSession, setUser and getApp here.
 * buildAuthToken packs the session's access token for the app's own server.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.Utility;
import com.facebook.widget.WebDialog;
import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.sports.ShareActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONObject;

public class FacebookManager extends LoggingBase
{
    public static final String[] READ_PERMISSIONS = {"email"};
    public static final List<String> READ_PERMISSION_LIST = Arrays.asList(READ_PERMISSIONS);
    public static final String[] PUBLISH_PERMISSIONS = {"publish_actions", "email"};
    public static final String SHARE_LINK = ServerChoice.webUrl;
    private App app = null;
    private FacebookProfile user = null;
    private boolean associated;

    public FacebookManager(App app)
    {
        this.app = app;
    }


    /**
     * Counts as logged in only when the active session is open, has a non-empty access token, and
     * has been granted every entry of READ_PERMISSION_LIST.
     */
    public boolean isLoggedIn()
    {
        final Session currentSession = Session.getActiveSession();

        return currentSession != null
                && currentSession.isOpened()
                && currentSession.getAccessToken() != null
                && currentSession.getAccessToken().length() > 0
                && Utility.isSubset(READ_PERMISSION_LIST, currentSession.getPermissions())
        ;
    }

    /**
     * Synchronized so that two callers cannot replace the active session at the same time. A
     * session that is null or not in the CREATED state is replaced by a new one and made active
     * before the login check.
     */
    public synchronized void login(final Session.StatusCallback callback, final AbstractActivity activity)
    {
        try
        {
            Session session = Session.getActiveSession();

            if (session == null)
            {
                session = createSession();
                Session.setActiveSession(session);
            }
            else if (SessionState.CREATED != session.getState())
            {
                session = createSession();
                Session.setActiveSession(session);
            }

            if (!isLoggedIn())
            {
                if (activity == null)
                    getLogger().severe("fb auth was called without activity context");

                if (session.isOpened())
                {
                    List<String> preexistingPermList = session.getPermissions();
                    getLogger().info("have perms: " + preexistingPermList + "; requesting our usual initial perms, setting session listener to expect it...");

                    if(callback instanceof FacebookLoginController) ((FacebookLoginController)callback).beginLogin(true);
                    session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, READ_PERMISSION_LIST));
                }
                else
                {
                    getLogger().info("attempting auth freshly");

                    // A fresh open asks for READ_PERMISSION_LIST; the callback, when one is given,
                    // receives the session's state changes.
                    final Session.OpenRequest request = new Session.OpenRequest(activity);
                    if(callback != null)request.setCallback(callback);
                    request.setPermissions(READ_PERMISSION_LIST);
                    session.openForRead(request);
                }
            }
        }
        catch (Throwable t)
        {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }

    Session createSession()
    {
        return new Session(getApp());
    }

    /**
     * With async false, the task's run is called directly on the calling thread, so the logout
     * finishes before this method returns and the Thread object is never started.
     */
    public void logout(final boolean async)
    {
        Thread bgThread = new Thread(new FacebookLogoutTask(this));
        if (async) bgThread.start();
        else bgThread.run();
    }

    public String getProviderKey()
    {
        return "facebook";
    }

    /**
     * Requests the friend list for the active session and runs it through ProfileRequestTask tied
     * to activity; the results arrive in callback.
     */
    public void fetchFriends(final AbstractActivity activity, Request.GraphUserListCallback callback)
    {
        getLogger().log(Level.INFO, "get facebook friends");
        Request request = Request.newMyFriendsRequest(Session.getActiveSession(), callback);
        new ProfileRequestTask(request, activity).execute();
    }

    /**
     * Picks one of three paths from the active session. It posts directly when publish_actions is
     * granted, asks for publish permissions when the user is only logged in, or starts a login
     * when not logged in. The last path acts only when activity is a ShareActivity, which is
     * marked busy before login; for any other activity only the log line is written.
     */
    public void sharePost(String link, String message, AbstractActivity activity, Request.Callback callback, final FacebookLoginController loginDetailsRef)
    {
        Session session = Session.getActiveSession();

        if (session == null)
        {
            getLogger().info("creating session in share facebook post");
            session = createSession();
            Session.setActiveSession(session);
        }

        if (hasPublishPermission())
        {
            getLogger().info("calling fb to share facebook post...");
            Request request = Request.newStatusUpdateRequest(session, message, callback);
            // The parameter bundle carries both the link and the message for the post.
            Bundle params = new Bundle();
            params.putString("link", link);
            params.putString("message", message);
            request.setParameters(params);
            new ProfileRequestTask(request, activity).execute();
        }
        else if (isLoggedIn())
        {
            getLogger().info("requesting new publish perm, setting session listener to expect it...");
            // loginDetailsRef must be non-null on this path; it is marked as starting a login
            // before the permission request goes out.
            loginDetailsRef.beginLogin(true);
            session.requestNewPublishPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList(PUBLISH_PERMISSIONS)));
        }
        else
        {
            getLogger().info("need auth to share, have session: " + session);

            if(activity instanceof ShareActivity)
            {
                getLogger().info("setting ShareActivity to be ready to share after authenticating");
                ((ShareActivity) activity).setBusy(true);
                login(null, activity);
            }
        }
    }

    /**
     * Opens the SDK's request dialog addressed to recipients, with SHARE_LINK attached. If
     * building or showing the dialog throws, the listener, when present, gets an empty Bundle and
     * a FacebookException carrying the original message, so callers see one completion path for
     * both outcomes.
     */
    public void showInviteDialog(Context context, String recipients, WebDialog.OnCompleteListener listenerRef)
    {
        try
        {
            Bundle params = new Bundle();
            params.putString("link", SHARE_LINK);

            new WebDialog.RequestsDialogBuilder(
                context,
                Session.getActiveSession(),
                params)
                    .setOnCompleteListener(listenerRef)
                    .setTo(recipients)
                    .setMessage("Check out ExampleApp and you'll never miss an exciting game.")
                    .build().show();
        }
        catch (Throwable t)
        {
            getLogger().log(Level.SEVERE, "problem: ", t);
            if(listenerRef != null) listenerRef.onComplete(new Bundle(), new FacebookException(t.getMessage()));
        }
    }

    public void setUser(FacebookProfile user)
    {
        this.user = user;
    }

    public void setAssociated(boolean associated)
    {
        this.associated = associated;
    }

    public FacebookProfile getUser()
    {
        return user;
    }

    /**
     * Builds the letter B followed by the URL-safe Base64 of a JSON object holding prov (always
     * facebook), sid and tok, where tok is the session's access token. With no active session, or
     * if anything throws, the result is the empty string.
     */
    public String buildAuthToken(String socialId)
    {
        String authToken = "";

        try
        {
            JSONObject json = new JSONObject();
            json.put("prov", getProviderKey());
            json.put("sid", socialId);

            Session session = Session.getActiveSession();

            if (session != null)
            {
                String facebookToken = session.getAccessToken();
                json.put("tok", facebookToken);
                authToken = "B" + Base64.encodeToString(json.toString().getBytes(), Base64.URL_SAFE);
            }
        }
        catch (Throwable t)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }

        return authToken;
    }

    public App getApp()
    {
        return app;
    }

    /**
     * Checks only for publish_actions, not for the email read permission.
     */
    public boolean hasPublishPermission()
    {
        final Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }
}
