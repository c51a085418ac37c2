/*
 * Makes any non-navigation key release on a fantasy team page open the share flow. Key-down events
 * and navigation keys pass through unhandled. Other releases build a share listener for the
 * fragment and fire it as if the view were clicked.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyTeamWebFragment;

import java.util.logging.Level;

public class FantasyTeamKeyListener implements View.OnKeyListener {

    final FantasyTeamWebFragment fragment;

    public FantasyTeamKeyListener(FantasyTeamWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        boolean result = false;

        try {
            // Only ACTION_UP is acted on, so one press shares once and the matching down event
            // returns false.
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                AbstractActivity activity = fragment.getFragsActivity();

                if (activity == null) {
                    return false;
                }

                // Navigation keys return false so the system can still move focus or go back
                // instead of sharing.
                if (activity.getApp().getNavigationKeys().contains(keyEvent.getKeyCode())) {
                    return false;
                }

                FantasyTeamShareClickListener listener = new FantasyTeamShareClickListener(fragment, null);
                listener.onClick(view);
                result = true;
            }
        } catch (Throwable t) {
            fragment.getLogger().log(Level.SEVERE, "problem: ", t);
        }

        return result;
    }


}
