/*
 * Sets up the feedback screen. doCreate finds the form fields, attaches FeedbackSendClickListener
 * to the submit button, and shows the in-app form only when canSendEmail is false. The static
 * accessors give that listener the fields, the form's visibility and sendViaEmail. They hold null
 * fields until doCreate has run.
 */
package com.zalsavan.gtv.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalsavan.gtv.activity.AbstractSettings;

import unnamed.FeedbackSendClickListener;
import unnamed.LayoutResources;
import unnamed.StringResources;
import unnamed.ViewIds;

/**
 * Feedback screen. Devices that can send email get an email prefilled with device and account
 * info; the others type the message into the in-app form, which is posted to the web server.
 */
public class FeedbackActivity extends AbstractSettings {

    private View gtvFeedbackLayout;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText feedbackEditText;
    private Button submitButton;

    /**
     * True whenever the in-app form is not shown. After doCreate, that means canSendEmail was
     * true.
     */
    public static boolean isGtvFeedbackHidden(FeedbackActivity activity) {
        return activity.gtvFeedbackLayout.getVisibility() != View.VISIBLE;
    }

    public static void sendViaEmail(FeedbackActivity activity, Intent emailIntent) {
        activity.sendViaEmail(emailIntent);
    }

    public static EditText getNameEditText(FeedbackActivity activity) {
        return activity.nameEditText;
    }

    public static EditText getEmailEditText(FeedbackActivity activity) {
        return activity.emailEditText;
    }

    public static EditText getFeedbackEditText(FeedbackActivity activity) {
        return activity.feedbackEditText;
    }

    public static Button getSubmitButton(FeedbackActivity activity) {
        return activity.submitButton;
    }

    public FeedbackActivity() {
        super("Feedback");
    }

    @Override
    public void doCreate(Bundle savedInstanceState) {
        setContentView(LayoutResources.feedback_layout);
        // Must be found before isGtvFeedbackHidden is called, which would otherwise throw
        // NullPointerException.
        gtvFeedbackLayout = findViewById(ViewIds.gtv_feedback_layout);
        nameEditText = (EditText) findViewById(ViewIds.name);
        emailEditText = (EditText) findViewById(ViewIds.email);
        feedbackEditText = (EditText) findViewById(ViewIds.feedback);
        submitButton = (Button) findViewById(ViewIds.submit_feedback);
        expandWidthByDevice(submitButton);
        submitButton.setOnClickListener(new FeedbackSendClickListener(this));
        // The form is only needed where no email app can take the feedback, as on TV devices.
        gtvFeedbackLayout.setVisibility(canSendEmail() ? View.GONE : View.VISIBLE);
    }

    /**
     * The chooser lets the user pick an email app. When no activity can take the intent,
     * startActivity throws ActivityNotFoundException, and the user gets the no-email-app message
     * instead of a crash. Other exceptions are not caught here.
     */
    private void sendViaEmail(Intent emailIntent) {
        try {
            startActivity(Intent.createChooser(emailIntent, "Send Email"));
        } catch (ActivityNotFoundException e) {
            getLogger().warning("Emailer activity NOT found!");
            showMessageRes(StringResources.no_email_app, StringResources.configure_for_email);
        }
    }

    /**
     * The sidebar's FAQ anchor for this screen, used by createSidebarFragment in AbstractSettings.
     */
    @Override
    protected String getSettingsTitle() {
        return "#001";
    }
}
