/*
 * Wrapper task that runs the service's periodic tasks with the flag set to true; it catches no
 * errors itself.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

public class ServiceRefreshTask implements Runnable {

    final ZalsavanService service;

    public ServiceRefreshTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ZalsavanService.runPeriodicTasks(service, true);
    }

}
