/*
 * Supplies sockets from the platform's default HttpsURLConnection factory and wraps each SSL one
 * in NoSslv3Socket, so later SSLv3-only protocol requests are filtered. Every createSocket
 * overload passes its arguments through unchanged and sends the result to wrapSocket. Cipher-suite
 * queries go straight to the default factory. Sockets that are not SSL, and SSL sockets whose
 * wrapping throws, are returned as they came.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class NoSslv3SocketFactory extends SSLSocketFactory {

    /**
     * The default factory is read once when this object is built, so later changes to the default
     * do not affect it.
     */
    private final SSLSocketFactory delegate = HttpsURLConnection.getDefaultSSLSocketFactory();

    // wraps SSL sockets so that an SSLv3-only protocol list is not applied
    private static Socket wrapSocket(Socket that) {
        if (that instanceof SSLSocket) {
            try {
                Socket socket = new NoSslv3Socket((SSLSocket) that);
                Log.d("NoSSLv3Compat", "Created socket: " + socket);
                return socket;
            } catch (IOException e) {
                Log.w("NoSSLv3Compat", "IOException in makeSocketSafe with socket: " + that);
            }
        }
        return that;
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // This overload layers SSL over an existing socket; autoClose tells the default factory
        // whether closing the SSL socket also closes the underlying one.
        return wrapSocket(this.delegate.createSocket(socket, host, port, autoClose));
    }

    public Socket createSocket(String host, int port) throws IOException {
        return wrapSocket(this.delegate.createSocket(host, port));
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return wrapSocket(this.delegate.createSocket(host, port, localAddress, localPort));
    }

    public Socket createSocket(InetAddress inetAddress, int port) throws IOException {
        return wrapSocket(this.delegate.createSocket(inetAddress, port));
    }

    public Socket createSocket(InetAddress inetAddress, int port, InetAddress localAddress, int localPort) throws IOException {
        return wrapSocket(this.delegate.createSocket(inetAddress, port, localAddress, localPort));
    }

    /**
     * Suite lists are the default factory's, since wrapping does not change cipher suites.
     */
    public String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }
}
