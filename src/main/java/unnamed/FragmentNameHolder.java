/*
 * Captures the pager adapter's current fragment name once, at construction, so fragName is a
 * snapshot that does not follow later tab changes.
 */
package unnamed;

import com.zalsavan.gtv.activity.game_page.GamePageActivity;

//======================================================================================================================
public class FragmentNameHolder
{
    public final String fragName;

    final GamePageActivity activity;

    public FragmentNameHolder(final GamePageActivity _activity)
    {
        this.activity = _activity;
        fragName = this.activity.pagerAdapter.getCurrentFragName();
    }

}
