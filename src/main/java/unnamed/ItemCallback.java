/*
 * Callback for a chosen LeagueSelection and for a changed position passed as a boxed Integer.
 */
package unnamed;

public interface ItemCallback {
    void onChannelSelected(LeagueSelection channel);
    void onPositionChanged(Integer position);
}
