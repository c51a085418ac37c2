/*
 * Game cell renderer whose formatted score for each index is the GameData score summary at that
 * index.
 */
package unnamed;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;

public class GameDetailCell extends GameCellRenderer {

    public GameDetailCell(GameData gameData, AbstractActivity sharedActivity) {
        super(gameData, sharedActivity);
    }

    @Override
    protected String formatScore(int scoreIndex) {
        return getData().getScoreSummary(scoreIndex);
    }
}
