/*
 * Shows the given message as a long toast through the remote-view service's application object.
 * Toast needs a thread with a Looper, so this must run on one. A failure is logged and the
 * service's wake trigger is called.
 */
package unnamed;

import android.widget.Toast;

import com.zalsavan.gtv.widget.WidgetRemoteViewService;

import java.util.logging.Level;

public class ToastRunnable implements Runnable {

    final WidgetRemoteViewService remoteViewService;
    final String message;

    public ToastRunnable(WidgetRemoteViewService remoteViewService, String message) {
        this.remoteViewService = remoteViewService;
        this.message = message;
    }

    public void run() {
        try {
            Toast.makeText(this.remoteViewService.getApp(), this.message, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {
            this.remoteViewService.getLogger().log(Level.SEVERE, "Cannot handle: ", t);
            WidgetRemoteViewService.triggerWake(this.remoteViewService);
        }
    }
}
