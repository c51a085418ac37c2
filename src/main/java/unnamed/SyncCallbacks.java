package unnamed;

/**
 * Parameter type of TabFantasySyncReceiver's two-argument constructor; it has no members and is
 * never created.
 */
public final class SyncCallbacks {

    private SyncCallbacks() {
    }
}
