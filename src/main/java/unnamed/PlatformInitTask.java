/*
 * Runs the service's platform initialization as a task and logs, rather than propagates, any error
 * it throws.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class PlatformInitTask implements Runnable {

    final ZalsavanService service;

    public PlatformInitTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            ZalsavanService.initPlatform(service);
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem initializing platform: ", e);
        }
    }
}
