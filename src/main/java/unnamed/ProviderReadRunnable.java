/*
 * Runs TvProviderObserver.readProviders on its own thread and logs anything it throws through the
 * owner's logger, so a failure ends only this thread.
 */
package unnamed;

import java.util.logging.Level;

class ProviderReadRunnable implements Runnable {



    final TvProviderObserver owner;

    ProviderReadRunnable(TvProviderObserver t) {
        owner = t;
    }

    @Override
    public void run() {
        try {
            owner.readProviders();
        } catch (Throwable t) {
            owner.logger().log(Level.SEVERE, "problem reading provider: ", t);
        }
    }
}
