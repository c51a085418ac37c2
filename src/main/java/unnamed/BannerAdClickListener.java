/*
 * Handles a tap on the guide screen's banner. When the activity holds a league sponsor whose link
 * is non-null, it opens that link and records a "league_sponsor" "clicked" event with the
 * sponsor's id and value 0. Any failure is logged rather than passed back to the click dispatcher.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class BannerAdClickListener
    implements View.OnClickListener
{

    final GuideActivity activity;

    public BannerAdClickListener(GuideActivity guideactivity)
    {
        activity = guideactivity;
    }

    @Override
    public void onClick(View view)
    {
        try
        {
            if(activity.leagueSponsor != null)
            {
                String s = activity.leagueSponsor.getLink();
                if(s != null)
                {
                    activity.openLink(s, "");
                    activity.getApp().trackEventWithValue("league_sponsor", "clicked", activity.leagueSponsor.getId(), 0L);
                }
            }
        }
        catch(Throwable throwable)
        {
            activity.getLogger().log(Level.SEVERE, "problem clicking on banner ad: ", throwable);
        }
    }
}
