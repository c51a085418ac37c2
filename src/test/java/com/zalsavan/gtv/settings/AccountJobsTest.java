/*
 * Drives the account screens in Robolectric the way a user does, by typing into fields and
 * clicking views, then checks two sides: what the app object reports about the session, and what
 * the running test server stored. The server side is read directly over its HTTP API through api
 * and serverProfile. Helpers at the top wrap typing, clicking, dialog polling and handing a child
 * screen's result back to its parent. Tests that need an account sign in first through signIn,
 * which runs the real sign-in screen. Some tests stop the server partway, so every server check in
 * them must come before that stop.
 */
package com.zalsavan.gtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.Session;
import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.util.ServerChoice;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ViewIds;

/** J42 sign in, J43 register, J45 account chooser, J46 account info and sign out, J48-J50 edits. */
public class AccountJobsTest extends AppHarness {

    // ---- what the user does and sees

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Every tap follows the click with pump(), so callers can assert on the screen straight after
     * without calling it themselves.
     */
    void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        pump();
    }

    /**
     * Returns "" rather than null when there is no dialog or the latest one is not showing, so
     * callers can compare titles with equals and a dismissed dialog never matches.
     */
    static String dialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getTitle());
    }

    void waitForDialog(String title) {
        // Polls dialogTitle until the latest showing dialog has exactly this title, passing 20000
        // as the wait limit; used where the title only appears after a server round trip.
        waitFor("dialog " + title, 20000, () -> title.equals(dialogTitle()));
    }

    /** Hands the child's result to the parent that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        // The child must already be finishing, or its result code and intent are not final. The
        // child's own starting intent is passed so the shadow can match it to the parent's pending
        // startActivityForResult request and deliver it to onActivityResult.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Signs in through the sign-in screen, as a user does; the screen then closes. */
    void signIn(String email, String password) {
        // Built through an ActivityController rather than launch so that, once sign-in ends, the
        // screen can be taken through pause, stop and destroy instead of lingering into the
        // calling test.
        ActivityController<SettingsLoginActivity> c = Robolectric.buildActivity(SettingsLoginActivity.class).setup();
        SettingsLoginActivity login = bound(c.get());
        type(login, ViewIds.email, email);
        type(login, ViewIds.pass, password);
        tap(login, ViewIds.login_button);
        waitFor("signed in", login::isFinishing);
        // Finishing alone is not enough; the app must also report a session, or later steps would
        // run signed out.
        assertTrue(app.isSignedIn());
        c.pause().stop().destroy();
    }

    // ---- what the server stored, asked over its own API

    static JSONObject api(String endpoint, String... form) throws Exception {
        // Every request carries the fixed device_id=test-check query, and setDoOutput makes the
        // connection send the form as a POST body.
        HttpURLConnection c = (HttpURLConnection) new URL(ServerChoice.versionedHttpUrl + endpoint + "?device_id=test-check").openConnection();
        c.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        // form holds alternating names and values, so its length must be even; an odd count throws
        // at form[i + 1]. For api("profile", "user_cookie", "abc") the body is "user_cookie=abc&":
        // values are URL-encoded, names are not, and the trailing '&' stays.
        for (int i = 0; i < form.length; i += 2)
            body.append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8")).append('&');
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole response one token, so next() returns the complete
        // body; an empty body makes next() throw, and an HTTP error status makes getInputStream
        // throw, so either fails the test.
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** The account's profile on the server, or null when the email and password don't sign in. */
    static JSONObject serverProfile(String email, String password) throws Exception {
        // The credentials go up as a JSON object, encoded with URL-safe Base64 and prefixed with
        // "B", in the login_params field.
        String cred = new JSONObject().put("email", email).put("pwd", password).toString();
        JSONObject login = api("login", "login_params", "B" + Base64.encodeToString(cred.getBytes(), Base64.URL_SAFE));
        // A non-zero result means the server refused the pair; otherwise the cookie from that
        // login is used at once to read the profile_prefs object.
        if (login.getInt("result") != 0)
            return null;
        return api("profile", "user_cookie", login.getString("user_cookie")).getJSONObject("profile_prefs");
    }

    /** Facebook's SDK keeps its session past a test; these jobs start signed out of Facebook. */
    @Before
    public void signedOutOfFacebook() {
        // Closing also clears the cached token; setting null afterwards runs even when no session
        // was active.
        if (Session.getActiveSession() != null)
            Session.getActiveSession().closeAndClearTokenInformation();
        Session.setActiveSession(null);
    }

    // ---- jobs

    @Test
    public void accountChooserOpensSignInAndRegisterAndPassesSuccessOn() {
        SettingsAccountActivity chooser = bound(launch(SettingsAccountActivity.class,
                new Intent().putExtra("context", SettingsAccountActivity.SOURCE.SOURCE_FANTASY.getValue())));
        // Register is started for a result; its intent is checked, then nextStarted moves past it
        // so the sign-in check reads only the start that follows.
        tap(chooser, ViewIds.register_button);
        Intent register = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(SettingsRegisterActivity.class.getName(), register.getComponent().getClassName());
        nextStarted();

        tap(chooser, ViewIds.signin_button);
        assertEquals(SettingsLoginActivity.class.getName(), shadowOf(chooser).getNextStartedActivityForResult().intent.getComponent().getClassName());
        SettingsLoginActivity login = bound(follow(SettingsLoginActivity.class));
        type(login, ViewIds.email, "carla@example.com");
        type(login, ViewIds.pass, "carla123");
        tap(login, ViewIds.login_button);
        waitFor("signed in", login::isFinishing);
        // The login screen's result is handed back by hand; the chooser must then finish with
        // result code 1, passing the success on to whoever started it.
        returnResult(chooser, login);
        assertTrue(chooser.isFinishing());
        assertEquals(1, shadowOf(chooser).getResultCode());
    }

    @Test
    public void signInPullsTheAccountAndRefusesShortAndWrongPasswords() throws Exception {
        SettingsLoginActivity login = bound(launch(SettingsLoginActivity.class));
        // The spaces around the email are deliberate: the forgot-password link must carry it
        // trimmed, with @ URL-encoded as %40.
        type(login, ViewIds.email, " alice@example.com ");
        tap(login, ViewIds.forgot_pwd);
        Intent forgot = nextStarted();
        // The page address is accepted either as the intent's data or as a "url" extra.
        String page = forgot.getData() != null ? forgot.getDataString() : forgot.getStringExtra("url");
        assertEquals("http://api.dev.example/forgot_password/?email=alice%40example.com", page);
        // "alice" has 5 characters and is refused on the device with a dialog, without a server
        // call; "alice999" passes that check and is refused by the server instead, leaving the app
        // signed out.
        type(login, ViewIds.pass, "alice");
        tap(login, ViewIds.login_button);
        assertEquals("Password Too Short", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(login, ViewIds.pass, "alice999");
        tap(login, ViewIds.login_button);
        waitForDialog("Authentication Failed");
        assertFalse(app.isSignedIn());

        type(login, ViewIds.pass, "alice123");
        tap(login, ViewIds.login_button);
        // Alice's account has Facebook linked and this device has no Facebook session
        waitForDialog("Confirm with Facebook?");
        // The session is already stored while the Facebook question is still showing, so the
        // profile fields are checked before answering it.
        assertTrue(app.isSignedIn());
        assertEquals("Alice", app.getFirstName());
        assertEquals("alice@example.com", app.getEmail());
        assertTrue(app.getFavoriteTeamIds().contains(101));
        assertEquals("100001", app.getAssociatedFacebookId());

        // "No, disconnect" drops the link on the server and here, and sign-in ends
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor("sign-in ends", login::isFinishing);
        assertNull(app.getAssociatedFacebookId());
        // A fresh login with the same password confirms the server's social_ids is now the string
        // "[]".
        assertEquals("[]", serverProfile("alice@example.com", "alice123").getString("social_ids"));
    }

    @Test
    public void registerMakesTheAccountAndKnownEmailAsksToSignIn() throws Exception {
        SettingsRegisterActivity reg = bound(launch(SettingsRegisterActivity.class));
        Button button = (Button) reg.findViewById(ViewIds.register_button);
        type(reg, ViewIds.first, "Erin");
        type(reg, ViewIds.lastname, "Ellis");
        type(reg, ViewIds.email, "erin@example.com");
        // With first name, last name and email filled but no password the button stays disabled;
        // any password enables it, even one that is too short.
        assertFalse(button.isEnabled());
        type(reg, ViewIds.pass, "erin1");
        assertTrue(button.isEnabled());
        // "erin1" (5 characters), and then an email with no '@', each give the Invalid Entry
        // dialog, which is dismissed before the next try.
        tap(reg, ViewIds.register_button);
        assertEquals("Invalid Entry", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        type(reg, ViewIds.pass, "erin123");
        type(reg, ViewIds.email, "erin.example.com");
        tap(reg, ViewIds.register_button);
        assertEquals("Invalid Entry", dialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        type(reg, ViewIds.email, "ben@example.com");
        tap(reg, ViewIds.register_button);
        // A known email gets the Email Recognized question instead of a new account, and nobody is
        // signed in.
        waitForDialog("Email Recognized");
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(app.isSignedIn());

        type(reg, ViewIds.email, "erin@example.com");
        tap(reg, ViewIds.register_button);
        // With the new email again, registration finishes with result code 1, signs in with the
        // email as username, and the server stores the typed names.
        waitFor("registered", reg::isFinishing);
        assertEquals(1, shadowOf(reg).getResultCode());
        assertTrue(app.isSignedIn());
        assertEquals("erin@example.com", app.getUsername());
        JSONObject stored = serverProfile("erin@example.com", "erin123");
        assertEquals("Erin", stored.getString("fname"));
        assertEquals("Ellis", stored.getString("lname"));

        // "Sign In" on the known-email question opens sign-in with that email
        SettingsRegisterActivity again = bound(launch(SettingsRegisterActivity.class));
        type(again, ViewIds.email, "ben@example.com");
        type(again, ViewIds.pass, "whatever1");
        tap(again, ViewIds.register_button);
        waitForDialog("Email Recognized");
        // The positive button closes registration and starts sign-in with the typed email already
        // filled in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(again.isFinishing());
        SettingsLoginActivity login = follow(SettingsLoginActivity.class);
        assertEquals("ben@example.com", ((EditText) login.findViewById(ViewIds.email)).getText().toString());
    }

    @Test
    public void accountInfoShowsTheAccountAndSignOutClearsTheSession() throws Exception {
        signIn("carla@example.com", "carla123");
        // The cookie is kept so the test can prove sign-out replaces it with a different one.
        String cookie = app.getCookie();
        SettingsMaintAccountActivity maint = bound(launch(SettingsMaintAccountActivity.class));
        // The visible text doubles as the assertion message, so a failure shows what the screen
        // held.
        String shown = visibleText(maint);
        assertTrue(shown, shown.contains("Carla Cruz"));
        assertTrue(shown, shown.contains("carla@example.com"));
        tap(maint, ViewIds.edit_info);
        assertEquals(SettingsEditAccountActivity.class.getName(), nextStarted().getComponent().getClassName());

        tap(maint, ViewIds.signout_button);
        waitFor("signed out", maint::isFinishing);
        assertFalse(app.isSignedIn());
        // After sign-out the second token is gone, but a cookie is still present and differs from
        // the account's.
        assertNull(app.getToken2());
        assertNotNull(app.getCookie());
        assertNotEquals(cookie, app.getCookie());
        // the device's prefs went up to the session that replaced the account's
        assertTrue(api("prefs", "user_cookie", app.getCookie()).getJSONObject("prefs").has("show_scores"));
        assertFalse(shownToastsText().contains("Cannot Reset"));

        // offline, the prefs can't be uploaded
        signIn("carla@example.com", "carla123");
        SettingsMaintAccountActivity offline = bound(launch(SettingsMaintAccountActivity.class));
        // Stopping the server before sign-out makes the prefs upload fail; the screen must still
        // finish and sign out, and must show a Cannot Reset toast.
        server.stop();
        tap(offline, ViewIds.signout_button);
        waitFor("sign-out ends", offline::isFinishing);
        assertTrue(shownToastsText(), shownToastsText().contains("Cannot Reset"));
        assertFalse(app.isSignedIn());
    }

    @Test
    public void editNameSavesItOnTheServer() throws Exception {
        signIn("carla@example.com", "carla123");
        SettingsEditAccountActivity edit = bound(launch(SettingsEditAccountActivity.class));
        assertEquals("Carla", ((EditText) edit.findViewById(ViewIds.first)).getText().toString());
        Button save = (Button) edit.findViewById(ViewIds.save_profile_button);
        // A last name of a single space counts as empty and disables Save.
        type(edit, ViewIds.lastname, " ");
        assertFalse(save.isEnabled());
        // The trailing space in "Carly " is dropped before saving, both in the app and on the
        // server.
        type(edit, ViewIds.first, "Carly ");
        type(edit, ViewIds.lastname, "Cruz-Diaz");
        assertTrue(save.isEnabled());
        tap(edit, ViewIds.save_profile_button);
        waitFor("saved", edit::isFinishing);
        assertEquals("Carly", app.getFirstName());
        assertEquals("Cruz-Diaz", serverProfile("carla@example.com", "carla123").getString("lname"));
        assertEquals("Carly", serverProfile("carla@example.com", "carla123").getString("fname"));

        SettingsEditAccountActivity offline = bound(launch(SettingsEditAccountActivity.class));
        // With the server stopped, saving fails: a toast with the unable_to_update string appears
        // and the screen stays open.
        server.stop();
        tap(offline, ViewIds.save_profile_button);
        waitForToast(app.getString(unnamed.StringResources.unable_to_update));
        assertFalse(offline.isFinishing());
    }

    @Test
    public void changeEmailNeedsTheCurrentPassword() throws Exception {
        signIn("carla@example.com", "carla123");
        SettingsEditAccountActivity edit = bound(launch(SettingsEditAccountActivity.class));
        tap(edit, ViewIds.change_email);
        SettingsChangeEmailActivity change = bound(follow(SettingsChangeEmailActivity.class));
        Button button = (Button) change.findViewById(ViewIds.change_email_button);
        type(change, ViewIds.email, "carla.cruz@example.com");
        // "carla1" is long enough to enable the button but is not the current password, so the
        // server refuses it and the old email still signs in.
        type(change, ViewIds.pass, "carla1");
        assertTrue(button.isEnabled());
        tap(change, ViewIds.change_email_button);
        waitForToast("Authentication Failed");
        assertTrue(app.isSignedIn());
        assertNotNull(serverProfile("carla@example.com", "carla123"));

        type(change, ViewIds.pass, "carla123");
        tap(change, ViewIds.change_email_button);
        waitFor("changed", change::isFinishing);
        assertEquals("carla.cruz@example.com", app.getEmail());
        // After the change, the old email no longer signs in with the same password while the new
        // one does; the result then also closes the edit screen.
        assertNull(serverProfile("carla@example.com", "carla123"));
        assertEquals("carla.cruz@example.com", serverProfile("carla.cruz@example.com", "carla123").getString("email"));
        returnResult(edit, change);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void changePasswordChecksTheConfirmationLengthAndCurrentPassword() throws Exception {
        signIn("carla@example.com", "carla123");
        SettingsEditAccountActivity edit = bound(launch(SettingsEditAccountActivity.class));
        tap(edit, ViewIds.change_pass);
        SettingsChangePassActivity change = bound(follow(SettingsChangePassActivity.class));
        type(change, ViewIds.old, "carla123");
        type(change, ViewIds.newpass, "newpass1");
        type(change, ViewIds.confirm, "newpass2");
        // The cases are tried in turn: a mismatched confirmation, then a new password under 6
        // characters ("short" has 5), then a wrong current password, each leaving the old password
        // working.
        tap(change, ViewIds.change_pass_button);
        assertTrue(shownToastsText(), shownToastsText().contains("Password confirmation doesn't match"));
        type(change, ViewIds.newpass, "short");
        type(change, ViewIds.confirm, "short");
        tap(change, ViewIds.change_pass_button);
        assertTrue(shownToastsText(), shownToastsText().contains("at least 6 chars"));
        type(change, ViewIds.old, "carla999");
        type(change, ViewIds.newpass, "newpass1");
        type(change, ViewIds.confirm, "newpass1");
        tap(change, ViewIds.change_pass_button);
        waitForToast("Authentication Failed");
        assertNotNull(serverProfile("carla@example.com", "carla123"));

        // Only the current password is retyped; newpass1 stays in both new fields from the
        // previous try.
        type(change, ViewIds.old, "carla123");
        tap(change, ViewIds.change_pass_button);
        waitFor("changed", change::isFinishing);
        assertNull(serverProfile("carla@example.com", "carla123"));
        assertNotNull(serverProfile("carla@example.com", "newpass1"));
        // the saved sign-in follows, so a lost cookie signs in again as Carla
        app.clearCookie();
        // With the cookie cleared, execute2 returns 0 and the app is signed in again as the same
        // account.
        assertEquals(0, new unnamed.ProfileSyncTask(app).execute2());
        assertTrue(app.isSignedIn());
        assertEquals("carla@example.com", app.getEmail());
    }
}
