/*
 * Opens the game page when center or enter is pressed on a game list row whose tag is a
 * GameCellHolder.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class SelectKeyListener implements View.OnKeyListener {
    final GuideActivity activity;

    public SelectKeyListener(GuideActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        try {
            // A view that isn't a ListView throws ClassCastException, which is logged, and the key
            // goes unhandled.
            ListView l = (ListView) v;
            View view = l.getSelectedView();
            if ((view != null) && (view.getTag() != null) && (view.getTag() instanceof GameCellHolder)) {
                GameCellHolder holder = (GameCellHolder) view.getTag();
                // Both key down and key up are consumed, but the page opens only on up, so one
                // press opens it once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    activity.launchGamePage(holder.gameId);
                }
                return true;
            }
        } catch (Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
        return false;
    }
}
