/*
 * A timer task that refreshes the service's games on each run.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.TimerTask;
import java.util.logging.Level;

public class PeriodicServiceTimerTask extends TimerTask {

    final ZalsavanService service;

    public PeriodicServiceTimerTask(ZalsavanService service) {
        super();
        this.service = service;
    }

    @Override
    public void run() {
        try {
            ZalsavanService.refreshGames(service);
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        }
    }
}
