/*
 * Body of the restart thread. It checks the service's connection, then clears the service's
 * restart-thread reference even on error, so ThreadRestartTask finds no thread to stop.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

class ThreadBodyTask implements Runnable {

    final ThreadRestartTask owner;

    ThreadBodyTask(ThreadRestartTask parent) {
        owner = parent;
    }

    @Override
    public void run() {

        try {
            // The result is not used.
            owner.service.isConnected();

        } catch (Throwable e) {
            owner.service.getLogger().log(Level.SEVERE, "problem: ", e);
        } finally {
            ZalsavanService.setRestartThread(owner.service, (Thread) null);
        }
    }
}
