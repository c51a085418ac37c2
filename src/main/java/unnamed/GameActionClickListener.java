/*
 * A click handler that asks the activity to rebind its service. Only when that call reports
 * success and a service is available does it tell the service to select the tab for the fragment's
 * game id.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.game_page.GamePageGameTabFragment;

//======================================================================================================================
public class GameActionClickListener implements View.OnClickListener
{
    final GamePageGameTabFragment fragment;

    public GameActionClickListener(final GamePageGameTabFragment _fragment)
    {
        this.fragment = _fragment;
    }

    @Override
    public void onClick(final View v)
    {
        if (!this.fragment.getFragsActivity().rebindService())
            return;
        if (this.fragment.getService() != null)
            this.fragment.getService().setSelectedTab(this.fragment.gameId);
    }
}
