/*
 * Closes the AlertDialog given at construction rather than the DialogInterface passed to onClick,
 * so the listener works for whichever dialog it was built around.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.settings.loc.TVProviderFragment;

/*
 * For dismissing dialogs
 */
public class DismissClickListener implements DialogInterface.OnClickListener
{
    final TVProviderFragment fragment;
    final AlertDialog dialog;

    public DismissClickListener( final TVProviderFragment fragment, final AlertDialog dialog )
    {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick( final DialogInterface d, final int which )
    {
        dialog.dismiss();
    }
} // DismissClickListener
