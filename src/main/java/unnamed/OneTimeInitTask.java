/*
 * Performs the service's delayed startup. After a 12-second wait at reduced thread priority, it
 * loads leagues, then sports, then initializes the platform, in that order.
 */
package unnamed;

import android.os.Process;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class OneTimeInitTask implements Runnable {

    final ZalsavanService service;

    public OneTimeInitTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            // Android priority values rise as priority falls, so 1 is one step below the default
            // of 0.
            Process.setThreadPriority(1);
            Thread.sleep(12000);
            ZalsavanService.loadLeagues(service);
            ZalsavanService.loadSports(service);
            ZalsavanService.initPlatform(service);
        } catch (Throwable e) {
            // Errors raised while the service is shutting down, such as an interrupted sleep, are
            // dropped without logging.
            if (!ZalsavanService.isShuttingDown(service)) {
                service.getLogger().log(Level.SEVERE, "problem in thread running doOnetime: ", e);
            }
        }
    }
}
