/*
 * Scrolls a WebView to a vertical offset. While the view does not land there, it reposts a copy of
 * itself on the activity's handler after 100 ms with the attempt count raised by one. Once the
 * count exceeds 8, or when the activity is not on screen, it scrolls once and stops. A collected
 * activity stops it without scrolling.
 */
package unnamed;

import android.webkit.WebView;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.lang.ref.WeakReference;
import java.util.logging.Level;

public class ScrollRetryTask extends LoggingBase implements Runnable {
    private final int attempts;
    private final WebView webView;
    private final WeakReference<AbstractActivity> activityRef;
    private final int scrollY;

    public ScrollRetryTask(int attempts, WebView webView, AbstractActivity activity, int scrollY) {
        this.attempts = attempts;
        this.webView = webView;
        // Held weakly so queued retries do not keep a closed activity alive.
        this.activityRef = new WeakReference<AbstractActivity>(activity);
        this.scrollY = scrollY;
    }

    @Override
    public void run() {
        try {
            if (null != webView) {
                if (attempts > 8) {
                    /* after 8 attempts, give up waiting and scrolling as best we can... */
                    getLogger().warning("after 8 attempts, giving up waiting and scrolling as best we can... ");
                    webView.scrollTo(0, scrollY);
                    return;
                }
                final AbstractActivity activity = activityRef.get();
                if (activity == null) return;
                if (!activity.isVisibleOnScreen()) {
                    webView.scrollTo(0, scrollY);
                    return;
                }
                webView.scrollTo(0, scrollY);
                // If the view did not end at the target, for example stopping at 800 of 2000,
                // another attempt is queued.
                if (webView.getScrollY() != scrollY)
                    activity.getHandler().postDelayed(new ScrollRetryTask(attempts + 1, webView, activity, scrollY), 100);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
