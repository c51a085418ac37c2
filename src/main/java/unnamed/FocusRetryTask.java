/*
 * A Runnable that runs the game-tab fragment's setNextFocuses again, passing the fragment's child
 * FragmentManager, and logs the retry.
 */
package unnamed;

import android.support.v4.app.FragmentManager;

import com.zalsavan.gtv.activity.game_page.GamePageGameTabFragment;

import java.util.logging.Level;

// ====================================================================================================================
public class FocusRetryTask implements Runnable
{
    final GamePageGameTabFragment fragment;

    //------------------------------------------------------------------------------------------------------------------
    public FocusRetryTask(final GamePageGameTabFragment _fragment)
    {
        this.fragment = _fragment;
    }

    @Override
    public void run()
    {
        try
        {
            this.fragment.getLogger().info("rerunning setNextFocuses() since some frags were not rendered");
            // The child manager is looked up when the task runs, not when it is built, so it
            // reflects the fragment's children at that moment.
            FragmentManager childManager = this.fragment.getChildFragmentManager();
            this.fragment.setNextFocuses(childManager);
        }
        catch (final Throwable t)
        {
            // Errors are logged and swallowed so the retry never throws into the code that
            // scheduled it.
            this.fragment.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
