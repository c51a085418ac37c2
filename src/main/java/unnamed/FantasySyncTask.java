package unnamed;

import com.zalsavan.gtv.ZalsavanService;

/**
 * Runs the fantasy sync on its own thread; the result is broadcast as "fantasy_sync".
 */
public class FantasySyncTask implements Runnable {

    final ZalsavanService service;

    public FantasySyncTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ZalsavanService.runFantasySync(service);
    }

}
