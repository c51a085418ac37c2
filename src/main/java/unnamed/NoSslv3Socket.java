/*
 * Wraps an SSL socket so that a protocol list holding only SSLv3 is never passed to it as given,
 * while every other call is forwarded unchanged.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

class NoSslv3Socket extends DelegatingSSLSocket {


    NoSslv3Socket(SSLSocket socket) throws IOException {
        super(socket);
    }

    // an SSLv3-only request is replaced by the other enabled protocols
    public void setEnabledProtocols(String[] protocols) {
        // A null list, a list with two or more entries, or a single protocol other than SSLv3
        // passes through unchanged.
        if (protocols != null && protocols.length == 1 && "SSLv3".equals(protocols[0])) {
            // The list is copied into an ArrayList because the list from Arrays.asList is
            // fixed-size and cannot remove entries; enabled protocols of SSLv3 and TLSv1 become
            // just TLSv1.
            List arrayList = new ArrayList(Arrays.asList(this.delegate.getEnabledProtocols()));
            if (arrayList.size() > 1) {
                arrayList.remove("SSLv3");
                AppLog.log("Removed SSLv3 from enabled protocols");
            } else {
                // With one or no enabled protocol nothing is removed, so the delegate's current
                // list, which may be SSLv3 alone, is set again.
                AppLog.log("SSL stuck with protocol available for " + arrayList);
            }
            protocols = (String[]) arrayList.toArray(new String[arrayList.size()]);
        }
        super.setEnabledProtocols(protocols);
    }
}
