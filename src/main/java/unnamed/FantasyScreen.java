package unnamed;

/**
 * Marks the screens of the fantasy team import path.
 */
public interface FantasyScreen {
}
