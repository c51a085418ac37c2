/*
 * A click handler that flips the app-wide log level between WARNING and INFO, but only after the
 * activity's rebindService call succeeds. Any level other than WARNING switches to WARNING. The
 * change itself is logged at warning level, so it appears under either setting.
 */
package unnamed;

import android.view.View;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.activity.game_page.GamePageGameTabFragment;

import java.util.logging.Level;

// ====================================================================================================================
public class LogLevelToggleListener implements View.OnClickListener
{
    final GamePageGameTabFragment fragment;

    //------------------------------------------------------------------------------------------------------------------
    public LogLevelToggleListener(final GamePageGameTabFragment _fragment)
    {
        this.fragment = _fragment;
    }

    @Override
    public void onClick(final View v)
    {
        if (!this.fragment.getFragsActivity().rebindService())
            return;
        Level lvl = App.getLogLevel() == Level.WARNING ? Level.INFO : Level.WARNING;
        this.fragment.getLogger().warning("setting log level to: " + lvl);
        App.setLogLevel(lvl);
    }
}
