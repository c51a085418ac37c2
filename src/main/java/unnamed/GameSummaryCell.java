/*
 * Renders a game cell with sides mirrored against the base renderer: the home team goes in the
 * left slot and the away team in the right.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.Set;

public class GameSummaryCell extends GameCellRenderer {
    public GameSummaryCell(GameData data, AbstractActivity activity) {
        super(data, activity);
    }

    /**
     * getGameTitle and getGameSummary build the same text, home first; with home HOME, away AWAY
     * and a versus word of vs it is HOME vs AWAY.
     */
    public String getGameTitle() {
        GameData d = getData();
        String leftTeamName = d.getAwayTeamShortName();
        String rightTeamName = getData().getHomeTeamShortName();
        return rightTeamName + " " + d.getVersusWord() + " " + leftTeamName;
    }

    public String getGameSummary() {
        GameData d = getData();
        String leftTeamName = d.getAwayTeamShortName();
        String rightTeamName = d.getHomeTeamShortName();
        return rightTeamName + " " + d.getVersusWord() + " " + leftTeamName;
    }

   @Override
    protected void renderRightTeam(BaseGameHolder  holder)
    {
        // Each slot takes the winning flag of the opposite base side, so the winner marks follow
        // the mirrored names.
        boolean isWinning = isLeftWinning();
        renderTeamName(holder.getTeam2NameId(), getData().getAwayTeamShortName(), getData().getAwayRank(), isWinning, holder);
    }

    @Override
    protected void renderLeftTeam(BaseGameHolder holder)
    {
        boolean isWinning = isRightWinning();
        renderTeamName(holder.getTeam1NameId(), getData().getHomeTeamShortName(), getData().getHomeRank(), isWinning, holder);
    }

    @Override
    protected boolean hasSideMarker() {
        return true;
    }

    /**
     * Selection checks are swapped the same way.
     */
    @Override
    protected boolean isLeftSelected(Set<Integer> skipRefIds) {
        return super.isRightSelected(skipRefIds);
    }

    @Override
    protected boolean isRightSelected(Set<Integer> skipRefIds) {
        return super.isLeftSelected(skipRefIds);
    }
}
