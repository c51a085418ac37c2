/*
 * Opens the game page for a tapped game cell. It reads the game id from the GameCellHolder stored
 * as the view's tag and starts the intent that the adapter's activity builds.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

class GameClickListener
    implements View.OnClickListener
{

    final GameListAdapter adapter;

    GameClickListener(GameListAdapter gamelistadapter)
    {
        adapter = gamelistadapter;
    }

    @Override
    public void onClick(View view)
    {
        GameCellHolder gamecellholder = (GameCellHolder)view.getTag();
        if(gamecellholder == null)
        {
            adapter.getLogger().log(Level.SEVERE, "onClickListener() no ViewHolder set!");
        } else
        {
            // The adapter holds the activity weakly, so if the activity has been collected the
            // click does nothing.
            AbstractActivity abstractactivity = (AbstractActivity)adapter.activityRef.get();
            if(abstractactivity != null)
                abstractactivity.startActivity(abstractactivity.buildGamePageIntent(gamecellholder.getGameId()));
        }
    }
}
