package unnamed;

/**
 * Told when a permission request has come back (see UpdateListenerHolder).
 */
public interface UpdateListener {
    void onUpdate();
}
