/*
 * Builds and shows a one-button alert on the given activity. The alert either leaves the activity
 * open or finishes it when the user presses Ok or cancels it. Both the button and cancel handlers
 * are the listener classes alongside, and the dialog is handed to the activity before it is shown.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalsavan.gtv.activity.AbstractActivity;

import java.util.logging.Level;

public class AlertDialogs {
    public static void showExitAlert(final AbstractActivity activity, final String title, final String message) {
        showDialog(activity, title, message, true);
    }

    public static void showAlert(final AbstractActivity activity, final String title, final String message) {
        showDialog(activity, title, message, false);
    }

    /**
     * With finishOnClick true a cancel listener is also installed, so backing out finishes the
     * activity just as Ok does. Any failure is logged, never thrown.
     */
    private static void showDialog(final AbstractActivity activity, final String title, final String message, final boolean finishOnClick) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title).setCancelable(true).setMessage(message);
            AlertDialog alertDialog = builder.create();
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new AlertDismissClickListener(alertDialog, finishOnClick, activity));
            if(finishOnClick) {
                alertDialog.setOnCancelListener(new AlertFinishOnCancelListener(activity));
            }
            activity.setDialog(alertDialog);
            alertDialog.show();
        } catch(Throwable t) {
            activity.getLogger().log(Level.SEVERE, "Problem with alert: ", t);
        }
    }
}
