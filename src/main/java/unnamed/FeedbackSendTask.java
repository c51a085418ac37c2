/*
 * Posts feedback from FeedbackActivity to the server's mail_feedback endpoint on a background
 * thread and reports the result on the UI thread. doInBackground goes through runSend to
 * postFeedback, which reads the message, name and email fields and adds device type and system
 * info from the app. postFeedback returns true only for an HTTP 200. onPostExecute passes that
 * flag to showResult, which shows a message and re-enables the submit button when the activity is
 * still visible.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.Editable;

import com.zalsavan.gtv.settings.FeedbackActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackSendTask extends AsyncTask<Void, Void, Boolean> {

    final FeedbackActivity activity;
    final WeakReference<FeedbackActivity> activityRef;

    public FeedbackSendTask(FeedbackActivity activity) {
        this.activity = activity;
        this.activityRef = new WeakReference<FeedbackActivity>(activity);
    }

    @Override
    protected Boolean doInBackground(Void...params) {
        return runSend(params);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        showResult(success);
    }


    /**
     * runSend and showResult are protected seams; doInBackground and onPostExecute only delegate
     * to them.
     */
    protected Boolean runSend(Void...params) {
        return postFeedback();
    }

    protected void showResult(Boolean success) {

        // When the activity is not visible, nothing is shown and the button stays disabled.
        if (activityRef.get() != null && activity.isVisibleOnScreen()) {
            if (success) {
                activity.showSuccessMessage("Thank you!", "We like to hear from you.");
                // On success the activity is finished before the button is re-enabled below.
                activity.finish();
            } else {

                if (activity.isVisibleOnScreen())
                    activity.showStatusRes("Unable to Send", StringResources.pls_try_again_later);
            }
            FeedbackActivity.getSubmitButton(activity).setEnabled(true);
        }
    }


    private Boolean postFeedback() {
        // Stays false for a missing or empty message, a non-200 status or any exception.
        Boolean ret = false;
        HttpPost post;
        HttpResponse response = null;
        DefaultHttpClient client = null;
        try {

            Editable text = FeedbackActivity.getFeedbackEditText(activity).getText();
            if (text != null) {
                String message = text.toString();

                if (message.length() > 0) {

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    // Name and email are optional: each is added only when its Editable is
                    // non-null, and either may be empty.
                    text = FeedbackActivity.getNameEditText(activity).getText();
                    if (text != null) {
                        nameValuePairs.add(new BasicNameValuePair("name", text.toString()));
                    }


                    text = FeedbackActivity.getEmailEditText(activity).getText();
                    if (text != null) {
                        nameValuePairs.add(new BasicNameValuePair("email", text.toString()));
                    }
                    nameValuePairs.add(new BasicNameValuePair("feedback", message));
                    nameValuePairs.add(new BasicNameValuePair("device_type", activity.getApp().getDeviceType()));
                    nameValuePairs.add(new BasicNameValuePair("system_info", activity.getApp().buildSystemInfo()));


                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

                    // Forces a charset=UTF-8 content type when the entity's header does not
                    // already end with UTF-8.
                    if (!entity.getContentType().getValue().endsWith("UTF-8"))
                        entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");

                    // The endpoint is ServerChoice.webUrl with mail_feedback/ appended directly,
                    // so webUrl needs its trailing slash.
                    String url = ServerChoice.webUrl + "mail_feedback/";
                    post = new HttpPost(url);

                    post.setEntity(entity);
                    client = activity.getApp().createHttpClient();

                    activity.getLogger().info("sending feedback post");
                    response = client.execute(post);

                    int code = response.getStatusLine().getStatusCode();
                    if (code != 200) {
                        activity.getLogger().log(Level.SEVERE, "problem sending feedback; exit code: " + code);
                    } else {
                        ret = true;

                    }

                    // Consuming the body releases the connection before the manager is shut down
                    // in finally.
                    if (response.getEntity() != null) {
                        response.getEntity().consumeContent();
                    }
                }


            }



        } catch (UnknownHostException e) {
            // An unresolvable host is logged without a stack trace; other failures below include
            // it.
            activity.getLogger().log(Level.SEVERE, "cannot connect to send feedback");
        } catch (Throwable t) {

            activity.getLogger().log(Level.SEVERE, "problem: ", t);


        } finally {

            // Each send creates its own client, so its connection manager is shut down here
            // whether or not the post succeeded.
            if (client != null)
                client.getConnectionManager().shutdown();


        }
        return ret;
    }


}
