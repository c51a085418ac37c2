/*
 * Keeps a single static UpdateListener, replaced on each set, and calls its onUpdate when
 * notified, doing nothing when none is set.
 */
package unnamed;

public class UpdateListenerHolder {
    private static UpdateListener listener;

    public static void setListener(UpdateListener myListener) {
        listener = myListener;
    }

    public static void notifyListener() {
        if (listener != null) {
            listener.onUpdate();
        }
    }
}
