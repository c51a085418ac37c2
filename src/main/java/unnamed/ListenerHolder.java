/*
 * Holds one static ChangeListener; setting replaces the previous one, and notifyListener calls
 * onChanged only when one is set.
 */
package unnamed;

public class ListenerHolder {
    private static ChangeListener listener;

    public static void setListener(ChangeListener myListener) {
        listener = myListener;
    }

    public static void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }
}
