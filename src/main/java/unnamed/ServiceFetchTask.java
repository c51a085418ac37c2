/*
 * Thread body for ServiceFetchStarter: it loads the leagues of the starter's service and catches
 * no errors itself.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

class ServiceFetchTask implements Runnable {

    final ServiceFetchStarter owner;

    ServiceFetchTask(ServiceFetchStarter parent) {
        owner = parent;
    }

    @Override
    public void run() {
        ZalsavanService.loadLeagues(owner.service);
    }
}
