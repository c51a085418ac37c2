package unnamed;

/**
 * Told when the push registration has changed (see ListenerHolder).
 */
public interface ChangeListener {
    void onChanged();
}
