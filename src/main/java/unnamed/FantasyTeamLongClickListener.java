/*
 * Makes a long press on a fantasy team view run the given share listener. It returns true to
 * consume the event.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.fantasy.FantasyTeamWebFragment;

public class FantasyTeamLongClickListener implements View.OnLongClickListener {

    final FantasyTeamWebFragment fragment;
    final FantasyTeamShareClickListener listener;

    public FantasyTeamLongClickListener(FantasyTeamWebFragment fragment, FantasyTeamShareClickListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View view) {
        listener.onClick(view);
        // Returning true marks the long press as handled, so no ordinary click follows it.
        return true;
    }

}
