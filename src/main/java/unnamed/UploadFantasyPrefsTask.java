/*
 * Starts the upload of preferences for one fantasy id through the service while holding the
 * service lock. Afterwards, on success or failure, the service leaves the foreground and the lock
 * is released.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class UploadFantasyPrefsTask implements Runnable {

    final ZalsavanService service;
    final int fantasyId;

    public UploadFantasyPrefsTask(ZalsavanService service, int fantasyId) {
        this.service = service;
        this.fantasyId = fantasyId;
    }

    @Override
    public void run() {

        try {
            ZalsavanService.getServiceLock(service).acquire();
            service.getLogger().info("handling upload fantasy prefs to Zalsavan");
            ZalsavanService.startUploadFantasyPrefs(service, fantasyId);
        } catch (Throwable e) {
            // Errors are logged, not rethrown, so the caller never learns that the start failed.
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }

    }
}
