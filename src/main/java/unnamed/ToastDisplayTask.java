/*
 * Shows the given view as a toast near the bottom centre of the screen, using the duration of the
 * app's chosen toast type. Some types show the same view again in further toasts; Android queues
 * these one after another, so the view stays visible longer.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.settings.SettingsSoundsActivity;

import java.util.logging.Level;

public class ToastDisplayTask implements Runnable {

    final ZalsavanService service;
    final View view;

    public ToastDisplayTask(ZalsavanService service, View view) {
        this.service = service;
        this.view = view;
    }

    @Override
    public void run() {
        try {
            SettingsSoundsActivity.TOAST_TYPE toastType = service.getAppInstance().getToastType();
            Toast toast;
            // With no toast type set, nothing is shown.
            if (toastType != null) {
                toast = new Toast(service.getAppInstance());
                // Centred horizontally at the bottom and raised 200 pixels by the y offset.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
                toast.setDuration(toastType.getDurationCode());
                toast.setView(view);
                toast.show();
                // DOUBLE_LONG adds one more toast after the first and TRIPLE_LONG adds two more.
                // Every toast reuses the same view.
                if (SettingsSoundsActivity.TOAST_TYPE.DOUBLE_LONG == toastType
                        || SettingsSoundsActivity.TOAST_TYPE.TRIPLE_LONG == toastType) {
                    toast = new Toast(service.getAppInstance());
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
                    toast.setDuration(toastType.getDurationCode());
                    toast.setView(view);
                    toast.show();
                }
                // TRIPLE_LONG also passed the check above, so it reaches three toasts; any other
                // type stops at one.
                if (SettingsSoundsActivity.TOAST_TYPE.TRIPLE_LONG == toastType) {
                    toast = new Toast(service.getAppInstance());
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
                    toast.setDuration(toastType.getDurationCode());
                    toast.setView(view);
                    toast.show();
                }
            }
        } catch (Throwable e) {
            // Any failure while building or showing a toast is logged; toasts already shown stay
            // queued.
            service.getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }
    }

}
