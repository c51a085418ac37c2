/*
 * Refreshes the activity held by the given receiver. It is posted by that receiver when a sync
 * broadcast arrives.
 */
package unnamed;

class FantasyTeamSyncRunnable implements Runnable {

    final FantasyTeamSyncReceiver receiver;

    FantasyTeamSyncRunnable(final FantasyTeamSyncReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.activity.doRefresh();
    }
}
