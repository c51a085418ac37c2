/*
 * Closes the open navigation drawer when left or right is pressed on the directional pad.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;

public class DpadKeyListener implements View.OnKeyListener {

    final AbstractActivity activity;

    public DpadKeyListener(AbstractActivity gameActivity) {
        this.activity = gameActivity;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {

        // The key action is not checked, so both key down and key up reach this test.
        if (((KeyEvent.KEYCODE_DPAD_LEFT == keyCode) || (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)) &&
                activity.isDrawerOpen()) {

            activity.closeDrawerPanel();
        }
        // Returning false leaves the event unconsumed, so the view still handles the key normally.
        return false;
    }
}
