/*
 * A Runnable that requests a new layout of the activity's sidebar web view when the sidebar is a
 * web-view fragment. It also force-refreshes the sidebar when that fragment is a graph tab. A
 * missing sidebar or any other fragment type is left alone, and errors are logged rather than
 * thrown.
 */
package unnamed;

import com.zalsavan.gtv.activity.game_page.AbstractGamePageFragment.FragType;
import com.zalsavan.gtv.activity.game_page.GamePageActivity;
import com.zalsavan.gtv.activity.game_page.GamePageWebViewFragment;

import java.util.logging.Level;

//======================================================================================================================
public class WebViewRefreshTask implements Runnable
{
    final GamePageActivity activity;

    public WebViewRefreshTask(final GamePageActivity _activity)
    {
        this.activity = _activity;
    }

    @Override
    public void run()
    {
        try
        {
            BaseTabFragment sidebar = this.activity.getSidebar();
            if (sidebar != null && sidebar instanceof GamePageWebViewFragment)
            {
                GamePageWebViewFragment webSideBar = (GamePageWebViewFragment)sidebar;
                // requestLayout only schedules a layout pass; the content is reloaded only in the
                // graph branch below.
                webSideBar.getWebView().requestLayout();
                if (FragType.GRAPH.getType() == webSideBar.getFragTypeNum())
                    sidebar.doRefresh(true);
            }
        }
        catch (final Throwable t)
        {
            this.activity.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
