/*
 * Orders games in three tiers, with each pair compared in reverse so that true and larger values
 * come first. Games relevant to the comparator's game ids sort before others. Then games with a
 * schedule sort before those without. Last, games sort by getGecInt2 descending, so 40 sorts ahead
 * of 25.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.data.GameData;

public class GuideTvGameComparator extends GameIdComparator
{

    public GuideTvGameComparator(GuideActivity guideactivity)
    {
        super(guideactivity);
    }

    @Override
    protected int compareGames(GameData gamedata, GameData gamedata1)
    {
        int i = Boolean.valueOf(gamedata1.isRelevantTo(getGameIds())).compareTo(Boolean.valueOf(gamedata.isRelevantTo(getGameIds())));
        if(i == 0)
        {
            i = Boolean.valueOf(gamedata1.hasSchedule()).compareTo(Boolean.valueOf(gamedata.hasSchedule()));
            if(i == 0)
            {
                Integer integer = gamedata.getGecInt2(getGameIds());
                i = Integer.valueOf(gamedata1.getGecInt2(getGameIds())).compareTo(integer);
            }
        }
        return i;
    }
}
