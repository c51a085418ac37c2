package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A list of dates together with a selected index.
 */
public class DateSelection
{
    public boolean includeToday;
    public boolean includeFuture;
    public boolean includePast;
    /**
     * index points into this list. The default -1 selects no entry.
     */
    public List<Date> dates = new ArrayList<>();
    /**
     * The selected index
     */
    public int index = -1;
}
