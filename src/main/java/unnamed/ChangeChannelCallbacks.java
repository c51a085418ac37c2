/*
 * Runs a channel change in the background through the support LoaderManager and reports the
 * outcome on the game page activity. onCreateLoader first shows progress and disables the
 * triggering view, then builds a ChannelChangeLoader from the device, the channel name and the
 * activity's files directory. When the load finishes, the result string is parsed as JSON, or a
 * failure is turned into a JSON object with code -2 and the exception text. handleChannelResponse
 * then hides progress, shows a failure or success message, re-enables the view and destroys loader
 * id 1, but only while the fragment's activity exists and is not destroyed.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;

import java.util.logging.Level;

import org.json.JSONObject;

public class ChangeChannelCallbacks implements LoaderManager.LoaderCallbacks<LoaderResult<String, Throwable>> {
    final GamePageTvFragment fragment;
    private final TvDevice channelParams;
    private final String channelName;
    /**
     * Optional view that is disabled while the change runs; null is allowed, and then only the
     * progress indicator changes.
     */
    private final View actionView;

    public ChangeChannelCallbacks(GamePageTvFragment fragment, TvDevice channelParams, String channelName, View actionView) {
        this.fragment = fragment;
        this.channelParams = channelParams;
        this.channelName = channelName;
        this.actionView = actionView;
    }

    public void beginLoading() {
        GamePageActivity activity = this.fragment.getFragsActivity();
        if (activity != null && !activity.isDestroyed()) {
            activity.updateProgress(true);
            if (this.actionView != null) {
                this.actionView.setEnabled(false);
            }
        }
    }

    @Override
    public Loader<LoaderResult<String, Throwable>> onCreateLoader(int id, Bundle args) {
        this.beginLoading();
        GamePageActivity activity = this.fragment.getFragsActivity();
        // With no activity, beginLoading has changed nothing and null is returned in place of a
        // loader.
        return activity == null ? null : new ChannelChangeLoader(activity, this.channelParams, this.channelName, activity.getFilesDir());
    }

    public void handleLoadResult(Loader<LoaderResult<String, Throwable>> loader, LoaderResult<String, Throwable> res) {
        try {
            JSONObject ret;
            // A failed load is given the same JSON shape as a reply, with code -2, so
            // handleChannelResponse treats it as a failure and shows the exception text.
            if (res.hasResult()) {
                ret = new JSONObject(res.getResult());
            } else {
                ret = new JSONObject();
                ret.put("code", -2);
                ret.put("message", res.getException().toString());
            }

            this.handleChannelResponse(ret);
        } catch (Throwable e) {
            this.fragment.getLogger().log(Level.SEVERE, "problem: ", e);
        }

    }

    /**
     * No data from the loader is kept here, so a reset has nothing to release.
     */
    @Override
    public void onLoaderReset(Loader<LoaderResult<String, Throwable>> loader) {
    }

    protected void handleChannelResponse(JSONObject ret) {
        GamePageActivity activity = this.fragment.getFragsActivity();
        if (activity != null && !activity.isDestroyed()) {
            try {
                activity.updateProgress(false);
                // Only code 1 counts as success; any other value, including -2 from a failed load,
                // shows the message field. A missing "code" or "message" key throws and is logged,
                // which skips the re-enable and loader cleanup below.
                if (ret.getInt("code") != 1) {
                    activity.showMessage("Cannot Change Channel", ret.getString("message"));
                } else {
                    activity.showSuccessMessage("Success: changed channel to " + this.channelName, "");
                }

                if (this.actionView != null) {
                    this.actionView.setEnabled(true);
                }

                // Destroying loader id 1 discards the finished load, so a later request with that
                // id creates a new loader rather than delivering this result again.
                activity.getSupportLoaderManager().destroyLoader(1);
            } catch (Throwable e) {
                this.fragment.getLogger().log(Level.SEVERE, "problem: ", e);
            }

        }
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult<String, Throwable>> loader, LoaderResult<String, Throwable> data) {
        this.handleLoadResult(loader, data);
    }
}
