/*
 * Starts league loading on a new thread and returns at once, so whatever runs this task does not
 * wait for the load.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

public class ServiceFetchStarter implements Runnable {

    final ZalsavanService service;

    public ServiceFetchStarter(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Thread thread;
        thread = new Thread(new ServiceFetchTask(this));
        thread.start();
    }

}
