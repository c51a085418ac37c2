/*
 * Runs a Facebook Request as an AsyncTask and shows the activity's progress indicator while it
 * runs. The super calls keep the base class's own pre- and post-execution handling. The weakly
 * held activity is skipped once it has been collected.
 */
package unnamed;

import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * async request to load FB profile.
 */
public class ProfileRequestTask extends RequestAsyncTask
{
    private final WeakReference<AbstractActivity> activityRef;

    public ProfileRequestTask(final Request request, final AbstractActivity activity)
    {
        super(request);
        activityRef = new WeakReference<AbstractActivity>(activity);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        final AbstractActivity activity = activityRef.get();
        if (activity != null)
        {
            activity.updateProgress(true);
        }
    }

    @Override
    protected void onPostExecute(List<Response> responses)
    {
        super.onPostExecute(responses);
        final AbstractActivity activity = activityRef.get();
        if (activity != null)
        {
            activity.updateProgress(false);
        }
    }
}
