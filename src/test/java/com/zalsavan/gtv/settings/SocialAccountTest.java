package com.zalsavan.gtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.activity.friends.WebviewActivity;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import twitter4j.auth.RequestToken;

import unnamed.FacebookLoginController;
import unnamed.FacebookLoginListener;
import unnamed.FacebookMaintLinkCallback;
import unnamed.ViewIds;

/**
 * J44 sign up with Facebook, J45's Facebook button, J47 link/unlink Facebook, J51 Twitter sign-in.
 * Facebook and Twitter can't be reached here: the SDK's login activity is where the app hands
 * over, a session opened with an access token stands for a finished login, and the profile
 * Facebook would answer is handed to the app's own profile handler as the SDK's GraphUser;
 * Twitter's pages are stood for by the callback links they send the user back with.
 */
public class SocialAccountTest extends AppHarness {

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        pump();
    }

    /** An open Facebook session, as the SDK leaves it after the user signed in. */
    Session facebookSession(String token) {
        AccessToken t = AccessToken.createFromExistingAccessToken(token, new Date(System.currentTimeMillis() + 3600_000L),
                new Date(), AccessTokenSource.WEB_VIEW, Arrays.asList("email"));
        return Session.openActiveSessionWithAccessToken(app, t, null);
    }

    /** The profile Facebook answers to the "me" request. */
    static GraphUser facebookUser(String id, String first, String last, String email) {
        GraphUser u = GraphObject.Factory.create(GraphUser.class);
        u.setId(id);
        u.setFirstName(first);
        u.setLastName(last);
        u.setProperty("email", email);
        return u;
    }

    /** Hands the profile to the handler the app registered for the "me" request. */
    static void profileFetched(FacebookLoginController handler, GraphUser user) {
        try {
            java.lang.reflect.Method m = FacebookLoginController.class.getDeclaredMethod("onProfileFetched", GraphUser.class);
            m.setAccessible(true);
            m.invoke(handler, user);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void signIn(String email, String password) {
        ActivityController<SettingsLoginActivity> c = Robolectric.buildActivity(SettingsLoginActivity.class).setup();
        SettingsLoginActivity login = bound(c.get());
        type(login, ViewIds.email, email);
        type(login, ViewIds.pass, password);
        tap(login, ViewIds.login_button);
        waitFor("signed in", login::isFinishing);
        c.pause().stop().destroy();
    }

    /**
     * The SDK keeps its active session and its token cache past the test (static fields): the
     * next test starts signed out of Facebook.
     */
    @After
    public void signOutOfFacebook() {
        if (Session.getActiveSession() != null)
            Session.getActiveSession().closeAndClearTokenInformation();
        Session.setActiveSession(null);
    }

    @Test
    public void facebookButtonHandsOverToTheSdkAndTheProfileSignsInOrOpensSignUp() throws Exception {
        SettingsAccountActivity chooser = bound(launch(SettingsAccountActivity.class));
        tap(chooser, ViewIds.fb_button);
        Intent sdkLogin = nextStarted();
        assertEquals("com.facebook.LoginActivity", sdkLogin.getComponent().getClassName());
        assertEquals(SessionState.OPENING, Session.getActiveSession().getState());
        // the user backs out of Facebook's login: nothing more happens here
        shadowOf(chooser).callOnActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, Activity.RESULT_CANCELED, null);
        pump();
        assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
        assertFalse(chooser.isFinishing());
        assertFalse(shownToastsText().contains("Problem with Facebook login"));

        // Facebook user 100009 has no account here: sign-up opens with the profile
        facebookSession("fb-token-9");
        profileFetched(SettingsAccountActivity.getLoginHelper(chooser), facebookUser("100009", "Gil", "Grant", "gil@example.com"));
        waitFor("sign-up opens", chooser::isFinishing);
        assertEquals(SettingsSocialRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(app.isSignedIn());

        // Facebook user 100002 is Ben's: signed in as Ben
        SettingsAccountActivity again = bound(launch(SettingsAccountActivity.class));
        profileFetched(new FacebookLoginListener(again), facebookUser("100002", "Ben", "Baker", "ben@example.com"));
        waitFor("signed in", again::isFinishing);
        assertEquals(1, shadowOf(again).getResultCode());
        assertTrue(app.isSignedIn());
        assertEquals("ben@example.com", app.getEmail());
        assertEquals("100002", app.getAssociatedFacebookId());
    }

    @Test
    public void facebookSignUpRegistersWithTheProfileOrLinksAKnownEmail() throws Exception {
        // without an open Facebook session the screen closes
        SettingsSocialRegisterActivity closed = launch(SettingsSocialRegisterActivity.class);
        assertTrue(closed.isFinishing());

        facebookSession("fb-token-7");
        SettingsAccountActivity chooser = launch(SettingsAccountActivity.class);
        // no profile yet: nothing to sign up with
        SettingsSocialRegisterActivity noUser = bound(launch(SettingsSocialRegisterActivity.class));
        type(noUser, ViewIds.first_name, "Hal");
        type(noUser, ViewIds.last_name, "Hart");
        type(noUser, ViewIds.email, "hal@example.com");
        type(noUser, ViewIds.pass, "hal12345");
        tap(noUser, ViewIds.register_button);
        assertTrue(shownToastsText(), shownToastsText().contains("Missing Social Authentication"));

        profileFetched(new FacebookLoginController(chooser), facebookUser("100007", "Hal", "Hart", "hal@example.com"));
        SettingsSocialRegisterActivity signUp = bound(launch(SettingsSocialRegisterActivity.class));
        assertEquals("Hal", ((EditText) signUp.findViewById(ViewIds.first_name)).getText().toString());
        assertEquals("hal@example.com", ((EditText) signUp.findViewById(ViewIds.email)).getText().toString());
        assertFalse(signUp.findViewById(ViewIds.register_button).isEnabled());
        type(signUp, ViewIds.pass, "hal12345");
        assertTrue(signUp.findViewById(ViewIds.register_button).isEnabled());

        // an email that has an account: its password links Facebook to it
        type(signUp, ViewIds.email, "carla@example.com");
        tap(signUp, ViewIds.register_button);
        waitForToast("Account Already Exists");
        assertFalse(signUp.isFinishing());
        type(signUp, ViewIds.pass, "carla123");
        tap(signUp, ViewIds.register_button);
        waitFor("linked", signUp::isFinishing);
        assertEquals(1, shadowOf(signUp).getResultCode());
        assertEquals("[{\"prov\":\"facebook\",\"sid\":\"100007\"}]",
                AccountJobsTest.serverProfile("carla@example.com", "carla123").getString("social_ids"));
    }

    @Test
    public void facebookSignUpMakesAnAccountLinkedToTheProfile() throws Exception {
        facebookSession("fb-token-8");
        SettingsAccountActivity chooser = launch(SettingsAccountActivity.class);
        profileFetched(new FacebookLoginController(chooser), facebookUser("100008", "Ivy", "Ide", "ivy@example.com"));
        SettingsSocialRegisterActivity signUp = bound(launch(SettingsSocialRegisterActivity.class));
        type(signUp, ViewIds.pass, "ivy12345");
        tap(signUp, ViewIds.register_button);
        waitFor("registered", signUp::isFinishing);
        assertEquals(1, shadowOf(signUp).getResultCode());
        assertTrue(app.isSignedIn());
        assertEquals("100008", app.getAssociatedFacebookId());
        JSONObject stored = AccountJobsTest.serverProfile("ivy@example.com", "ivy12345");
        assertEquals("Ivy", stored.getString("fname"));
        assertEquals("[{\"prov\":\"facebook\",\"sid\":\"100008\"}]", stored.getString("social_ids"));
    }

    @Test
    public void accountInfoLinksAndUnlinksFacebookAndRefusesAProfileUsedElsewhere() throws Exception {
        signIn("carla@example.com", "carla123");
        SettingsMaintAccountActivity maint = bound(launch(SettingsMaintAccountActivity.class));
        facebookSession("fb-token-2");
        // Ben's Facebook profile is linked to Ben's account
        profileFetched(new FacebookMaintLinkCallback(maint), facebookUser("100002", "Ben", "Baker", "ben@example.com"));
        waitForToast("already used elsewhere");
        assertTrue(shownToastsText(), shownToastsText().contains("ben@example.com"));
        assertNull(app.getAssociatedFacebookId());

        profileFetched(new FacebookMaintLinkCallback(maint), facebookUser("100006", "Carla", "Cruz", "carla@example.com"));
        waitFor("linked", () -> "100006".equals(app.getAssociatedFacebookId()));
        assertEquals("[{\"prov\":\"facebook\",\"sid\":\"100006\"}]",
                AccountJobsTest.serverProfile("carla@example.com", "carla123").getString("social_ids"));

        // the same again unlinks
        profileFetched(new FacebookMaintLinkCallback(maint), facebookUser("100006", "Carla", "Cruz", "carla@example.com"));
        waitForToast("Facebook Disconnected");
        assertNull(app.getAssociatedFacebookId());
        assertEquals("[]", AccountJobsTest.serverProfile("carla@example.com", "carla123").getString("social_ids"));
    }

    @Test
    public void twitterSignInAsksTwitterForATokenAndTheCallbackEndsIt() {
        Intent fromShare = new Intent().putExtra("share_type", 1).putExtra("share_game_id", 5);
        SettingsTwitterOauthActivity twitter = bound(launch(SettingsTwitterOauthActivity.class, fromShare));
        Button signIn = (Button) twitter.findViewById(ViewIds.twit_signin);
        signIn.performClick();
        // twitter4j can't reach Twitter for the request token
        waitForToast("Problem with Twitter");
        assertTrue(signIn.isEnabled());
        assertFalse(twitter.isFinishing());

        // the authentication page twitter4j names for a request token sends the user back denied
        RequestToken token = new RequestToken("req-token", "req-secret");
        service().saveRequestToken(token);
        WebviewActivity page = bound(launch(WebviewActivity.class,
                new Intent().putExtra("url", token.getAuthenticationURL()).putExtra("title", "Twitter Sign-in")));
        WebView web = (WebView) page.findViewById(ViewIds.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "zalsavan://twitter_oauth?share_type=1&share_game_id=5&denied=req-token");
        pump();
        assertTrue(shownToastsText(), shownToastsText().contains("Twitter Denied Sign-in"));
        assertTrue(page.isFinishing());
        assertTrue(twitter.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(twitter).getResultCode());

        // allowed: the verifier is exchanged for an access token, which Twitter can't give here
        SettingsTwitterOauthActivity again = bound(launch(SettingsTwitterOauthActivity.class, fromShare));
        WebviewActivity allowed = bound(launch(WebviewActivity.class,
                new Intent().putExtra("url", token.getAuthenticationURL()).putExtra("title", "Twitter Sign-in")));
        WebView web2 = (WebView) allowed.findViewById(ViewIds.webview);
        shadowOf(web2).getWebViewClient().shouldOverrideUrlLoading(web2,
                "zalsavan://twitter_oauth?share_type=1&share_game_id=5&oauth_token=req-token&oauth_verifier=ver-1");
        waitFor("sign-in ends", again::isFinishing);
        assertTrue(shownToastsText(), shownToastsText().contains("Cannot complete Twitter signin"));
        assertEquals(8, shadowOf(allowed).getResultCode());
        assertFalse(app.isTwitterSignedIn());
    }
}
