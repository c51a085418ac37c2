package unnamed;

/**
 * Marks a screen that loads its content once the service is bound.
 */
public interface ServiceListener {
}
