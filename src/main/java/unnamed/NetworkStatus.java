/*
 * Immutable result of a network check: whether a connection was found.
 */
package unnamed;

public class NetworkStatus {
  public final boolean connected;
  public NetworkStatus(boolean connected) {
    this.connected = connected;
  }
}
