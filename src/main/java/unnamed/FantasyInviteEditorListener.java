/*
 * Handles the editor action on the invite screen's text field.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.zalsavan.gtv.activity.fantasy.FantasyInviteActivity;

import java.util.logging.Level;

public class FantasyInviteEditorListener implements TextView.OnEditorActionListener
{
    final FantasyInviteActivity activity;

    private FantasyInviteEditorListener(FantasyInviteActivity activity)
    {
        this.activity = activity;
    }

    public FantasyInviteEditorListener(FantasyInviteActivity activity, FantasyInviteTask access)
    {
        this(activity);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        try
        {
            // Only the Done action is handled. Any other action returns false, so the editor's
            // default handling continues.
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                Context c = v.getContext();
                // Without a context the keyboard cannot be reached, so the action is left
                // unhandled.
                if (c == null)
                    return false;
                InputMethodManager inputManager = (InputMethodManager) c
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard for the field's window and returns true to mark the Done
                // action consumed. A failure is logged and returns false.
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
        }
        catch (Throwable e)
        {
            activity.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }

        return false;
    }
}
