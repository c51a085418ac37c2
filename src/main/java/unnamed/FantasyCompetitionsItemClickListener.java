/*
 * Handles taps on the competitions list by reading the tapped competition by position. A null
 * entry is ignored. A disabled competition only shows a coming-soon message. An enabled one opens
 * directly when the app is logged in. Otherwise its id is remembered and account settings are
 * launched for the fantasy source.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.zalsavan.gtv.activity.fantasy.FantasyCompetitionsActivity;
import com.zalsavan.gtv.settings.SettingsAccountActivity;

import java.util.logging.Level;

public class FantasyCompetitionsItemClickListener implements AdapterView.OnItemClickListener
{
    final FantasyCompetitionsActivity activity;

    private FantasyCompetitionsItemClickListener(FantasyCompetitionsActivity activity)
    {
        this.activity = activity;
    }

    public FantasyCompetitionsItemClickListener(FantasyCompetitionsActivity activity, CompetitionsLoadTask access)
    {
        this(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            FantasyTeam plan =
                    FantasyCompetitionsActivity.getCompetitions(activity).get(position);

            // A null entry at the position does nothing.
            if (plan != null)
            {
                if (!plan.isEnabled())
                {
                    FantasyCompetitionsActivity.showMessage(activity, activity.getString(StringResources.coming_soon));
                }
                else
                {
                    final Integer competitionId = plan.getId();
                    if (!activity.getApp().isLoggedIn()) {
                        // The id is stored before account settings are launched, so the chosen
                        // competition is kept while the user signs in.
                        FantasyCompetitionsActivity.rememberCompetition(activity, competitionId);
                        FantasyCompetitionsActivity.launchAccountSettingsFor(activity, SettingsAccountActivity.SOURCE.SOURCE_FANTASY,
                                3300);
                    }
                    else {
                        FantasyCompetitionsActivity.openCompetition(activity, competitionId);
                    }
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure, including an index outside the list, is logged and the tap is ignored.
            activity.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
