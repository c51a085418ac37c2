/*
 * Replaces the service's restart thread under the service lock. If an earlier thread is still
 * alive, it interrupts that thread and waits for it to end, then starts a fresh thread running
 * ThreadBodyTask. The service then leaves the foreground and the lock is released.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class ThreadRestartTask implements Runnable {

    final ZalsavanService service;

    public ThreadRestartTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        Thread thread;

        try {
            ZalsavanService.getServiceLock(service).acquire();
            thread = ZalsavanService.getRestartThread(service);
            try {
                if (thread != null) {
                    if (thread.isAlive()) {
                        thread.interrupt();
                        // join blocks until the old thread has ended, while this task still holds
                        // the service lock.
                        thread.join();
                    }
                }
            } catch (Throwable e) {
                // A failure while stopping the old thread is logged, and a new thread is still
                // started.
                service.getLogger().log(Level.SEVERE, "problem: ", e);
            }
            ZalsavanService.setRestartThread(service, new Thread(new ThreadBodyTask(this)));
            ZalsavanService.getRestartThread(service).start();
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            service.stopForeground(true);
            ZalsavanService.getServiceLock(service).release();
        }

    }
}
