/*
 * Holds a loaded list of game bundles with a timestamp and a date, all in final fields set once by
 * the constructor.
 */
package unnamed;

import java.util.Date;
import java.util.List;

public class GameDatesResult {
    public final List<CodeBitmapBundle> games;
    public final long timestamp;
    public final Date date;

    public GameDatesResult(List<CodeBitmapBundle> games, long timestamp, Date date) {
        this.games = games;
        this.timestamp = timestamp;
        this.date = date;
    }
}
