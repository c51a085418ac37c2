/*
 * Builds a DeviceRegisterRequest for the app and runs its execute2, holding the service lock and
 * then the notify monitor for the duration. Afterwards the service leaves the foreground and the
 * lock is released, even on failure.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class RegistrationTask implements Runnable {

    final ZalsavanService service;

    public RegistrationTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        DeviceRegisterRequest request;

        try {
            ZalsavanService.getServiceLock(service).acquire();
            // This monitor is shared with PushUnregistrationTask, so this request and the
            // un-registration sync never overlap.
            synchronized (ZalsavanService.getNotifyLock(service)) {
                service.getLogger().info("handling registration to Zalsavan");
                request = new DeviceRegisterRequest(service.getAppInstance());
                request.execute2();
            }
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }

    }
}
