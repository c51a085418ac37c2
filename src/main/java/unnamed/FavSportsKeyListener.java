/*
 * Lets the right D-pad key open a favourite's detail screen, as a click does. It acts only on key
 * release and only while the activity has a service, and it finds the row's position in the
 * ListView. The event counts as handled only when openItemDetail was called; errors are logged and
 * leave it unhandled.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.zalsavan.gtv.settings.SettingsFavSportsActivity;

import java.util.logging.Level;

public class FavSportsKeyListener implements View.OnKeyListener {
    final SettingsFavSportsActivity activity;
    
    private FavSportsKeyListener(SettingsFavSportsActivity activity) {
    	this.activity = activity;
	}

    public FavSportsKeyListener(SettingsFavSportsActivity activity, FavSportsRefreshListener foo) {
    	this(activity);
	}

	@Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;
        try {
            // Acting only on ACTION_UP makes one press open the detail once instead of on both the
            // down and up events.
            if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_DPAD_RIGHT == keyCode && null != activity.getService()) {
                int position = SettingsFavSportsActivity.getListView(activity).getPositionForView(v);
                if(-1 != position && position >= 0 && position <= SettingsFavSportsActivity.getItems(activity).size()) {
                	SettingsFavSportsActivity.openItemDetail(activity, position);
                    handled = true;
                }
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        // Returning false for other keys leaves normal focus movement to the list.
        return handled;
    }
}
