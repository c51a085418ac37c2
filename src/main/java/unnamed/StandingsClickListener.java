/*
 * Handles a pick in a dialog of leagues that have standings. It rebuilds the league list in a
 * fixed order: every sport event from the service, then each of that event's leagues that has
 * standings. It takes the clicked position as an index into that list. It then starts
 * StandingsActivity with the league slug under "league" and its sport under "sport_slug". The
 * dialog's items must have been built in this same order for positions to match.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.activity.sports.StandingsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class StandingsClickListener
    implements DialogInterface.OnClickListener
{

    final GuideActivity activity;

    public StandingsClickListener(GuideActivity guideactivity)
    {
        activity = guideactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        try
        {
            IService iservice = activity.getService();
            if(iservice != null)
            {
                List<League> list = new ArrayList<League>();
                Iterator<SportEvent> iterator = iservice.getAllGames().iterator();
                while(iterator.hasNext())
                {
                    // The order here, event by event and then league by league, sets which
                    // position each league gets.
                    for(League league : iservice.getTeamsByLeague(iterator.next().getId(), false))
                    {
                        if(league.hasStandings())
                            list.add(league);
                    }
                }
                // Negative positions, as the dialog button constants are, and positions past the
                // list are ignored.
                if(i >= 0 && i < list.size())
                {
                    League league = list.get(i);
                    Intent intent = new Intent(activity.getActivityContext(), StandingsActivity.class);
                    intent.putExtra("league", league.getSlug());
                    intent.putExtra("sport_slug", league.getSport().getSport());
                    activity.startActivity(intent);
                }
            }
        }
        catch(Throwable throwable)
        {
            activity.getLogger().log(Level.SEVERE, "problem clicking standings list: ", throwable);
        }
    }
}
