/*
 * On a click, starts sharing a fantasy team through the fragment's team activity, using the
 * fragment's team id and empty extra strings. Nothing happens if the fragment has no team
 * activity.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.fantasy.FantasyTeamActivity;
import com.zalsavan.gtv.activity.fantasy.FantasyTeamWebFragment;
import com.zalsavan.gtv.activity.sports.ShareActivity;

public class FantasyTeamShareClickListener implements View.OnClickListener {

    final FantasyTeamWebFragment fragment;

    public FantasyTeamShareClickListener(FantasyTeamWebFragment fragment) {
        this.fragment = fragment;
    }

    public FantasyTeamShareClickListener(FantasyTeamWebFragment fragment, FantasyTeamLongClickListener listener) {
        this(fragment);
    }

    @Override
    public void onClick(View view) {
        FantasyTeamActivity act = fragment.getFantasyTeamAct();

        // A null activity means the fragment is not attached to a fantasy team screen, so the
        // click does nothing instead of throwing.
        if (act == null) {
            return;
        }

        act.shareGame(ShareActivity.SHARE_TYPE.SHARE_TYPE_FANTASY, fragment.teamId, "", "");
    }

}
