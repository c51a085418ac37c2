/*
 * Adapts the RecordClickHandler callback to GamePageTvFragment by forwarding each clicked
 * WatchRecord and its availability icon view to the fragment's handleChangeChannel, adding no
 * logic of its own.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;

//======================================================================================================================
public class ChannelChoiceBridge implements RecordClickHandler
{
    final GamePageTvFragment fragment;

    //------------------------------------------------------------------------------------------------------------------
    public ChannelChoiceBridge(final GamePageTvFragment _fragment)
    {
        this.fragment = _fragment;
    }

    @Override
    public void handleRecordClick(final WatchRecord _record, final View _availIcon)
    {
        this.fragment.handleChangeChannel(_record, _availIcon);
    }
}
