/*
 * Handles a push registration by syncing the game settings under the service lock. Afterwards it
 * leaves the foreground and releases the lock, whether or not the sync succeeded.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class PushRegistrationTask implements Runnable {

    final ZalsavanService service;

    public PushRegistrationTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {

        try {
            ZalsavanService.getServiceLock(service).acquire();
            service.getLogger().info("handling push registration from Google");
            service.syncGameSettings();
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }

    }
}
