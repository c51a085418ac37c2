/*
 * Finishes the activity when an exit alert is cancelled, so dismissing it without Ok still exits.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.activity.AbstractActivity;

final class AlertFinishOnCancelListener implements DialogInterface.OnCancelListener {
    final AbstractActivity activity;

    AlertFinishOnCancelListener(final AbstractActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        activity.finish();
    }
}
