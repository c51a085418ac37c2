/*
 * Logs every focus change of the view it is attached to through the fragment's logger, as "webview
 * focus: " followed by true or false.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.settings.WebViewFragment;

public class WebViewFocusLogger implements View.OnFocusChangeListener {
    final WebViewFragment fragment;

    public WebViewFocusLogger(final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        fragment.getLogger().info("webview focus: " + hasFocus);
    }
}
