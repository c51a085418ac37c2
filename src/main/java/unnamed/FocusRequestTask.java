/*
 * A Runnable that checks whether the TV fragment has focus and stores the answer in the fragment's
 * hasFocused field. It requests focus only when the fragment lacked it, and any error is logged
 * rather than thrown to whatever runs the task.
 */
package unnamed;

import com.zalsavan.gtv.activity.game_page.GamePageTvFragment;

import java.util.logging.Level;

//======================================================================================================================
public class FocusRequestTask implements Runnable
{
    final GamePageTvFragment fragment;

    public FocusRequestTask(final GamePageTvFragment _fragment)
    {
        this.fragment = _fragment;
    }

    @Override
    public void run()
    {
        try
        {
            this.fragment.hasFocused = this.fragment.hasFocus();
            if (!this.fragment.hasFocused)
                this.fragment.requestFocus();
        }
        catch (final Throwable t)
        {
            this.fragment.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
        }
    }
}
