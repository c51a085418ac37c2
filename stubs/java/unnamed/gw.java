package unnamed;

// Stand-in for the obfuscated Play Services ConnectionResult (gw): a failed connection.
public class gw {
}
