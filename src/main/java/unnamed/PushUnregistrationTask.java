/*
 * Handles a push un-registration by syncing the game settings while holding both the service lock
 * and the service's notify monitor; the monitor is taken second and freed first. On every path the
 * service then leaves the foreground and the lock is released.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class PushUnregistrationTask implements Runnable {

    final ZalsavanService service;

    public PushUnregistrationTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {

        try {
            ZalsavanService.getServiceLock(service).acquire();
            // RegistrationTask synchronizes on the same monitor, so its request cannot run its
            // block at the same time as this sync.
            synchronized (ZalsavanService.getNotifyLock(service)) {
                service.getLogger().info("handling push un-registration from Google");
                service.syncGameSettings();
            }
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }

    }
}
