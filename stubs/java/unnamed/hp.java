package unnamed;

// Stand-in for the obfuscated Play Services GoogleApiClient.OnConnectionFailedListener (hp).
public interface hp {
    /** onConnectionFailed */
    void a(gw result);
}
