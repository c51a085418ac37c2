/*
 * Uploads the service's preferences while holding the service lock and logs any failure. On every
 * path it then leaves the foreground and releases the lock.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class UploadPrefsTask implements Runnable {

    final ZalsavanService service;

    public UploadPrefsTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {

        try {
            ZalsavanService.getServiceLock(service).acquire();
            service.getLogger().info("handling upload prefs to Zalsavan");
            ZalsavanService.uploadPrefs(service);
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }

    }
}
