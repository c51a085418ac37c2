/*
 * Handles the feedback send button. When FeedbackActivity reports its in-app feedback hidden, it
 * hands an email intent carrying device and account info to FeedbackActivity.sendViaEmail;
 * otherwise it checks the message field and starts a FeedbackSendTask.
 */
package unnamed;

import android.content.Intent;
import android.text.Editable;
import android.view.View;

import com.zalsavan.gtv.settings.FeedbackActivity;

import java.util.logging.Level;

public class FeedbackSendClickListener implements View.OnClickListener {

    final FeedbackActivity activity;

    public FeedbackSendClickListener(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        try {

            if (FeedbackActivity.isGtvFeedbackHidden(activity)) {
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@examplesoft.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Examplesoft Feedback");
                emailIntent.putExtra(Intent.EXTRA_TEXT,
                        activity.getApp().buildDeviceInfo() +
                        activity.getApp().buildAccountInfo()
                );


                FeedbackActivity.sendViaEmail(activity, emailIntent);
            } else {
                Editable text = FeedbackActivity.getFeedbackEditText(activity).getText();
                // Only a non-null, empty message is refused. A null Editable falls through and
                // starts the task, which itself skips sending when the text is null.
                if (text != null && text.toString().length() == 0) {
                    activity.showMessage("No Message", "Please first type in your message.");
                } else {
                    // Disabled here to block a second send; FeedbackSendTask.showResult re-enables
                    // it.
                    FeedbackActivity.getSubmitButton(activity).setEnabled(false);
                    FeedbackSendTask task = new FeedbackSendTask(activity);
                    task.execute((Void[]) null);
                }
            }
        } catch (Throwable t) {
            // Every failure here is logged and swallowed.
            activity.getLogger().log(Level.SEVERE, "problem: ", t);
        }
    }
}
