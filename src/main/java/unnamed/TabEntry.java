/*
 * Describes one tab of the game page pager: its fragment type and, for dynamic tabs, a resource
 * number and a title. The pager adapter uses getTabKey to find tabs by key, getTitle for page
 * titles and getItemId for stable item ids.
 */
package unnamed;

import com.zalsavan.gtv.activity.game_page.AbstractGamePageFragment.FragType;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;

//======================================================================================================================
public class TabEntry
{
    public FragType fragType;
    public int dynamicResNum; // -1 == not dynamic
    String title; // for dynamic frags only

    final GamePageActivity activity;

    public TabEntry(final GamePageActivity _activity, final FragType _fragType)
    {
        this.activity = _activity;
        dynamicResNum = -1;
        this.fragType = _fragType;
    }

    public TabEntry(final GamePageActivity _activity, final FragType _fragType, final String _title, final int _dynamicResourceNum)
    {
        this.activity = _activity;
        dynamicResNum = -1;
        this.fragType = _fragType;
        this.title = _title;
        this.dynamicResNum = _dynamicResourceNum;
    }

    public String getTabKey()
    {
        // Dynamic tabs append their resource number to the type name, so two dynamic tabs with
        // resource numbers 2 and 3 get different keys.
        return this.fragType == FragType.DYNAMIC ? this.fragType.getName() + this.dynamicResNum : this.fragType.getName();
    }

    public CharSequence getTitle()
    {
        // Non-dynamic tabs take their title from the type, so the title field is read only for
        // DYNAMIC entries.
        return this.fragType == FragType.DYNAMIC ? this.title : this.fragType.getTitle();
    }

    public long getItemId()
    {
        int id = this.fragType.getType();
        // Entries with a resource number of 0 or more get type*100 + number; for example, type 5
        // with resource 3 gives 503. Other entries use the type alone. Ids stay distinct only
        // while resource numbers are below 100.
        return this.dynamicResNum >= 0 ? id * 100 + this.dynamicResNum : id;
    }

}
