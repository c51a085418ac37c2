/*
 * Swaps the background of the fragment's focus_rect_lay as focus changes on the view this listener
 * is attached to. Gaining focus sets ColorIds.dan_blue, and losing it copies whatever background
 * the fragment's web view has at that moment.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import com.zalsavan.gtv.settings.WebViewFragment;

public class FocusRectBackgroundListener implements View.OnFocusChangeListener {
    final WebViewFragment fragment;

    public FocusRectBackgroundListener(final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            fragment.focus_rect_lay.setBackgroundResource(ColorIds.dan_blue);
        } else {
            // setBackground exists only from API 16, so older releases use setBackgroundDrawable
            // instead.
            if (Build.VERSION.SDK_INT >= 16) {
                fragment.focus_rect_lay.setBackground(fragment.webView.getBackground());
            } else {
                fragment.focus_rect_lay.setBackgroundDrawable(fragment.webView.getBackground());
            }
        }
    }
}
