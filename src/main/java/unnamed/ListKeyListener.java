package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Only for ListViews; another view fails the cast, and the empty catch drops the error.
 */
public class ListKeyListener implements View.OnKeyListener {

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		// Acts on every action except ACTION_DOWN, normally the key release, so one press fires
		// one click.
		if(keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
			if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				try {
					// forward the key to the click handler stored on the selected row, if any
					View cView = ((ListView)view).getSelectedView();
					if (cView != null && cView.getTag(StringResources.click_handler_key) != null) {
						View.OnClickListener listener = (View.OnClickListener) cView.getTag(StringResources.click_handler_key);
						if (listener != null) {
							listener.onClick(view);
						}
					}
				}
				catch(Throwable t) {}
			}
		}
		// never consume the key event
		return false;
	}
}
