package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.activity.AbstractActivity;

/**
 * Finishes the activity whenever the dialog is cancelled; showDialog attaches it only for exit
 * alerts.
 */
final class FinishOnCancelListener3 implements DialogInterface.OnCancelListener {
    final AbstractActivity activity;

    FinishOnCancelListener3(final AbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        activity.finish();
    }
}
