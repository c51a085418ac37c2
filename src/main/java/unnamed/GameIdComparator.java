/*
 * Orders game ids by looking each one up as GameData and passing the pair to a subclass's
 * compareGames. The lookup uses the supplied map when built from an App, and the activity's
 * service when built from an activity. The favourite team id set is kept for subclasses through
 * getGameIds.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;

public abstract class GameIdComparator extends LoggingBase implements Comparator {

    private final TreeSet<Integer> gameIds;
    private IService service;
    private Map<Integer,GameData> gameMap;

    @Override
    public int compare(Object obj_lhs, Object obj_rhs) {
        // The casts are outside compare2's try, so an element that is not an Integer throws
        // ClassCastException to the caller.
        return compare2((Integer) obj_lhs, (Integer) obj_rhs);
    }

    public GameIdComparator(App app, Map<Integer, GameData> gameMap ){
        this.gameIds = app.getFavTeamIds();
        this.gameMap = gameMap;
    }

    public GameIdComparator(AbstractActivity activity) {
        this.service = activity.getService();
        this.gameIds = activity.getApp().getFavTeamIds();
    }

    /**
     * Returns 0 when either game cannot be found or the comparison throws, so that pair counts as
     * equal.
     */
    public int compare2(Integer lhs, Integer rhs){
        int i = 0;

        try {
            GameData game1 = getGame(lhs);
            GameData game2 = getGame(rhs);

            if(game1 != null && game2 != null) {
                i = compareGames(game1, game2);
            }
        } catch (Throwable e) {
            getLogger().log(Level.SEVERE, "cannot handle game comparison: ", e);
        }
        return i;

    }

    // looks the game up in the map if one was given, else asks the service
    private GameData getGame(Integer gameId){
        // The activity constructor leaves the map null, so the service path is taken; the App
        // constructor leaves service null.
        return gameMap != null ? gameMap.get(gameId) :
                service != null ? service.getGameData(gameId) :
                        null;
    }

    public TreeSet<Integer> getGameIds(){
        return gameIds;
    }

    protected abstract int compareGames(GameData g1, GameData g2);
}
