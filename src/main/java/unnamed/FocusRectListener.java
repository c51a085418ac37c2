/*
 * Marks keyboard or remote focus on a game page web view by swapping the background of the
 * fragment's focus frame. It turns blue on focus and goes back to the web view's own background on
 * blur.
 */
package unnamed;

import android.os.Build;
import android.view.View;

import com.zalsavan.gtv.activity.game_page.GamePageWebViewFragment;

public class FocusRectListener implements View.OnFocusChangeListener {
	final GamePageWebViewFragment fragment;

	public FocusRectListener(GamePageWebViewFragment fragment) {
		this.fragment = fragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			fragment.focus_rect_lay.setBackgroundResource(ColorIds.dan_blue);
		} else {
			// setBackground exists only from API 16, so older devices fall back to the deprecated
			// setBackgroundDrawable with the same drawable.
			if (Build.VERSION.SDK_INT >= 16) {
				fragment.focus_rect_lay.setBackground(fragment.webView.getBackground());
			} else {
				fragment.focus_rect_lay.setBackgroundDrawable(fragment.webView.getBackground());
			}
		}
	}
}
