/*
 * Single-method callback that asks its implementer to scroll again.
 */
package unnamed;

public interface ReScrollListener {
    void reScroll();
}
