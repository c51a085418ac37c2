/*
 * Checks the settings list, the hidden server picker and the feedback screen through their views.
 * rows, row and click let a test read the ListView and click it by title: the list is first laid
 * out tall so every row has a child view, then rows are found by their title text. The scores
 * checkbox test expects a question when scores go off and none when they go back on. The feedback
 * test reads what reached the test server and, by registering a mail app with the package manager,
 * switches the screen to its email path.
 */
package com.zalsavan.gtv.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsavan.gtv.AppHarness;
import com.zalsavan.gtv.util.ServerChoice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import unnamed.ViewIds;

/** J40 settings screen, J41 hidden server picker, J52 feedback. */
public class SettingsScreenTest extends AppHarness {

    /** The rows' text, with the list laid out tall enough to hold every row. */
    static String rows(ListView list) {
        // A ListView only creates child views for rows that fit, so an exact 480 by 4000 size is
        // forced before reading text; a shorter list would leave the lower rows missing.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return visibleText(list);
    }

    /** The settings row whose title is the given text. */
    static View row(ListView list, String title) {
        // Rows are laid out first because the search only sees existing child views; an absent
        // title fails with the list's text in the message.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (title.equals(((TextView) v.findViewById(ViewIds.title)).getText().toString()))
                return v;
        }
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    static void click(ListView list, String title) {
        View v = row(list, title);
        // The adapter position is the child's index plus the first visible position; the item id
        // passed is 0.
        list.performItemClick(v, list.indexOfChild(v) + list.getFirstVisiblePosition(), 0);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndScoresOffAsksFirst() {
        SettingsActivity settings = launch(SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(ViewIds.settings_list);
        String rows = rows(list);
        for (String t : new String[] {"Register or Sign in", "Pick Favorite Sports & Teams", "Find Friends",
                "Customize Your Alerts", "Set Your TV Info", "Scores and Teasers", "Feedback", "About"})
            assertTrue(t + " in " + rows, rows.contains(t));

        click(list, "Register or Sign in");
        Intent account = nextStarted();
        assertEquals(SettingsAccountActivity.class.getName(), account.getComponent().getClassName());
        // -1 is the default, so a missing context extra fails the comparison.
        assertEquals(SettingsAccountActivity.SOURCE.SOURCE_NORMAL_ACCOUNT_INFO.getValue(), account.getIntExtra("context", -1));
        click(list, "Feedback");
        assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(list, "Pick Favorite Sports & Teams");
        assertEquals(SettingsSportsSelectActivity.class.getName(), nextStarted().getComponent().getClassName());

        // scores off asks first; cancel keeps them on
        assertTrue(app.isDisplayScores());
        CompoundButton scores = row(list, "Scores and Teasers").findViewById(ViewIds.checkbox);
        assertTrue(scores.isChecked());
        // Unchecking only asks; Cancel must leave both the app setting and the checkbox on.
        scores.setChecked(false);
        pump();
        AlertDialog ask = (AlertDialog) latestDialog();
        assertTrue(ask.isShowing());
        assertEquals("Turn off scores?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        pump();
        assertTrue(app.isDisplayScores());
        assertTrue(scores.isChecked());

        // The checkbox is fetched again from the laid-out list instead of reusing the earlier
        // reference.
        scores = row(list, "Scores and Teasers").findViewById(ViewIds.checkbox);
        scores.setChecked(false);
        pump();
        ask = (AlertDialog) latestDialog();
        // OK turns scores off in the app, and the row then shows unchecked.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        assertFalse(app.isDisplayScores());
        assertFalse(((CompoundButton) row(list, "Scores and Teasers").findViewById(ViewIds.checkbox)).isChecked());

        // back on: no question
        scores = row(list, "Scores and Teasers").findViewById(ViewIds.checkbox);
        scores.setChecked(true);
        pump();
        // Passes when the latest dialog is still the earlier one or is not showing, so turning
        // scores back on must not raise a new visible question.
        assertFalse(latestDialog() != ask && latestDialog().isShowing());
        assertTrue(app.isDisplayScores());
    }

    @Test
    public void aboutWithVolumeUpHeldPicksTheServerAndTheUrlsFollow() {
        SettingsActivity settings = launch(SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(ViewIds.settings_list);
        assertTrue(rows(list).contains("(server -> DEV)"));

        // About alone opens the about page
        click(list, "About");
        Intent about = nextStarted();
        assertTrue(about.getStringExtra("url"), about.getStringExtra("url").startsWith("http://api.dev.example/apps/about/"));

        // Volume up is held down, About is clicked, then the key is released; that click opens the
        // server picker instead of the about page.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        click(list, "About");
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        AlertDialog picker = (AlertDialog) latestDialog();
        assertEquals("Which Server?", shadowOf(picker).getTitle().toString());
        assertEquals("Stage", picker.getListView().getAdapter().getItem(3));
        // A cookie is saved just before picking so the test can see the server switch clear it.
        app.saveCookie("stale");
        shadowOf(picker).clickOnItem(3);
        pump();
        assertEquals(ServerChoice.SERVER_TYPE_STAGE, ServerChoice.currentServer);
        assertEquals("http://api.stage.example/2.4/", ServerChoice.versionedBaseUrl);
        assertEquals("http://api.stage.example/", ServerChoice.webUrl);
        // saved where App restores it from at start
        assertEquals(ServerChoice.SERVER_TYPE_STAGE.getId(), app.getSharedPreferences("invisible", 0).getInt("server", -1));
        assertEquals(null, app.getCookie());
        assertTrue(rows(list).contains("(server -> STAGE)"));
    }

    /** Feedback the form sent (the app also mails its error logs there, with no name). */
    private List<Map<String, Object>> formFeedback() {
        List<Map<String, Object>> sent = new ArrayList<>();
        // Matching records keep the server's order, so get(0) later is the first form submission.
        for (Map<String, Object> r : server.getRecords("feedback"))
            if (r.get("name") != null)
                sent.add(r);
        return sent;
    }

    @Test
    public void feedbackFormPostsToTheWebServer() {
        FeedbackActivity feedback = launch(FeedbackActivity.class);
        Button send = (Button) feedback.findViewById(ViewIds.submit_feedback);
        assertEquals(View.VISIBLE, feedback.findViewById(ViewIds.gtv_feedback_layout).getVisibility());

        // Sending with empty fields only shows the No Message toast and posts nothing.
        send.performClick();
        pump();
        assertTrue(shownToastsText(), shownToastsText().contains("No Message"));
        assertTrue(formFeedback().isEmpty());

        ((EditText) feedback.findViewById(ViewIds.name)).setText("Pat");
        ((EditText) feedback.findViewById(ViewIds.email)).setText("pat@example.com");
        ((EditText) feedback.findViewById(ViewIds.feedback)).setText("Great app");
        send.performClick();
        waitFor("feedback sent", () -> feedback.isFinishing());
        Map<String, Object> sent = formFeedback().get(0);
        assertEquals("Pat", sent.get("name"));
        assertEquals("pat@example.com", sent.get("email"));
        assertEquals("Great app", sent.get("feedback"));
        // system_info must name the current server, here the dev one.
        assertTrue(String.valueOf(sent.get("system_info")).contains("Server: SERVER_TYPE_DEV"));
        assertTrue(shownToastsText(), shownToastsText().contains("Thank you!"));

        // with an email app the form is hidden and the button opens an email instead
        ResolveInfo mailer = new ResolveInfo();
        mailer.activityInfo = new ActivityInfo();
        mailer.activityInfo.packageName = "com.example.mail";
        mailer.activityInfo.name = "com.example.mail.Compose";
        // Registering a resolver for ACTION_SEND with type "plain/text" makes a mail app
        // available, and the next feedback screen hides its form.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mailer);
        FeedbackActivity byMail = launch(FeedbackActivity.class);
        assertEquals(View.GONE, byMail.findViewById(ViewIds.gtv_feedback_layout).getVisibility());
        Button mail = (Button) byMail.findViewById(ViewIds.submit_feedback);
        assertTrue(mail.isShown());
        mail.performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps the email intent; its first recipient and body are checked, and the
        // body says anonymous because nobody is signed in here.
        assertEquals("support@examplesoft.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Account: anonymous"));
        // Still only one form record: the email path posts nothing to the server.
        assertEquals(1, formFeedback().size());
    }
}
