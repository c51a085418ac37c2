package unnamed;

// Stand-in for the obfuscated Play Services GoogleApiClient.ConnectionCallbacks (ho).

import android.os.Bundle;

public interface ho {
    /** onConnected */
    void a(Bundle connectionHint);

    /** onConnectionSuspended */
    void a(int cause);
}
