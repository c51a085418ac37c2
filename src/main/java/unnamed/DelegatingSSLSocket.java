/*
 * Wraps an existing SSLSocket and forwards each overridden SSL and socket call to it, so a
 * subclass can change one behaviour while the wrapped socket does the real work. Connection,
 * handshake, streams, options and closing all act on the delegate, so state such as isConnected or
 * getSession reflects the wrapped socket. Calls that are not overridden here fall through to the
 * inherited SSLSocket and Socket code on this object instead of the delegate. Some methods are
 * synchronized, which locks this wrapper, not the delegate.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class DelegatingSSLSocket extends SSLSocket {

    /**
     * The wrapped socket; subclasses read it directly, for example to query the enabled protocols
     * before forwarding a change.
     */
    final protected SSLSocket delegate;

    DelegatingSSLSocket(SSLSocket socket) throws IOException {
        // Java requires super to run first. The base socket is left unconnected, since all
        // connection state lives in the delegate.
        super();
        this.delegate = socket;
    }

    public String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    public String[] getEnabledCipherSuites() {
        return this.delegate.getEnabledCipherSuites();
    }

    /**
     * Suites are set on the delegate, so getEnabledCipherSuites and the handshake both see the
     * change.
     */
    public void setEnabledCipherSuites(String[] suites) {
        this.delegate.setEnabledCipherSuites(suites);
    }

    public String[] getSupportedProtocols() {
        return this.delegate.getSupportedProtocols();
    }

    public String[] getEnabledProtocols() {
        return this.delegate.getEnabledProtocols();
    }

    /**
     * NoSslv3Socket overrides this method and calls it through super, so it is the single place
     * where protocol changes reach the delegate.
     */
    public void setEnabledProtocols(String[] protocols) {
        this.delegate.setEnabledProtocols(protocols);
    }

    /**
     * The session is the delegate's, and asking for it can start the delegate's handshake if none
     * has run yet.
     */
    public SSLSession getSession() {
        return this.delegate.getSession();
    }

    /**
     * Listeners are registered on the delegate, which performs the handshake.
     */
    public void addHandshakeCompletedListener(HandshakeCompletedListener handshakeCompletedListener) {
        this.delegate.addHandshakeCompletedListener(handshakeCompletedListener);
    }

    public void removeHandshakeCompletedListener(HandshakeCompletedListener handshakeCompletedListener) {
        this.delegate.removeHandshakeCompletedListener(handshakeCompletedListener);
    }

    /**
     * Starts the handshake on the delegate with whatever protocols and suites were forwarded to it
     * before.
     */
    public void startHandshake() throws IOException {
        this.delegate.startHandshake();
    }

    public void setUseClientMode(boolean mode) {
        this.delegate.setUseClientMode(mode);
    }

    public boolean getUseClientMode() {
        return this.delegate.getUseClientMode();
    }

    public void setNeedClientAuth(boolean need) {
        this.delegate.setNeedClientAuth(need);
    }

    public void setWantClientAuth(boolean want) {
        this.delegate.setWantClientAuth(want);
    }

    public boolean getNeedClientAuth() {
        return this.delegate.getNeedClientAuth();
    }

    public boolean getWantClientAuth() {
        return this.delegate.getWantClientAuth();
    }

    public void setEnableSessionCreation(boolean flag) {
        this.delegate.setEnableSessionCreation(flag);
    }

    public boolean getEnableSessionCreation() {
        return this.delegate.getEnableSessionCreation();
    }

    /**
     * Binding, connecting and closing all act on the delegate, which is the only socket holding
     * connection state.
     */
    public void bind(SocketAddress socketAddress) throws IOException {
        this.delegate.bind(socketAddress);
    }

    /**
     * Synchronizes on this wrapper only, so it is serialized with the other synchronized wrapper
     * methods but not with direct calls on the delegate.
     */
    public synchronized void close() throws IOException {
        this.delegate.close();
    }

    public void connect(SocketAddress socketAddress) throws IOException {
        this.delegate.connect(socketAddress);
    }

    /**
     * The timeout is passed through unchanged, with Socket's meaning of milliseconds and 0 for no
     * limit.
     */
    public void connect(SocketAddress socketAddress, int timeout) throws IOException {
        this.delegate.connect(socketAddress, timeout);
    }

    public SocketChannel getChannel() {
        return this.delegate.getChannel();
    }

    public InetAddress getInetAddress() {
        return this.delegate.getInetAddress();
    }

    /**
     * These are the delegate's streams, so all data is encrypted and decrypted by the wrapped
     * socket.
     */
    public InputStream getInputStream() throws IOException {
        return this.delegate.getInputStream();
    }

    public boolean getKeepAlive() throws SocketException {
        return this.delegate.getKeepAlive();
    }

    public InetAddress getLocalAddress() {
        return this.delegate.getLocalAddress();
    }

    public int getLocalPort() {
        return this.delegate.getLocalPort();
    }

    public SocketAddress getLocalSocketAddress() {
        return this.delegate.getLocalSocketAddress();
    }

    public boolean getOOBInline() throws SocketException {
        return this.delegate.getOOBInline();
    }

    public OutputStream getOutputStream() throws IOException {
        return this.delegate.getOutputStream();
    }

    public int getPort() {
        return this.delegate.getPort();
    }

    /**
     * Like the other synchronized option methods, this locks the wrapper and then reads the value
     * from the delegate.
     */
    public synchronized int getReceiveBufferSize() throws SocketException {
        return this.delegate.getReceiveBufferSize();
    }

    public SocketAddress getRemoteSocketAddress() {
        return this.delegate.getRemoteSocketAddress();
    }

    public boolean getReuseAddress() throws SocketException {
        return this.delegate.getReuseAddress();
    }

    public synchronized int getSendBufferSize() throws SocketException {
        return this.delegate.getSendBufferSize();
    }

    public int getSoLinger() throws SocketException {
        return this.delegate.getSoLinger();
    }

    public synchronized int getSoTimeout() throws SocketException {
        return this.delegate.getSoTimeout();
    }

    public boolean getTcpNoDelay() throws SocketException {
        return this.delegate.getTcpNoDelay();
    }

    public int getTrafficClass() throws SocketException {
        return this.delegate.getTrafficClass();
    }

    public boolean isBound() {
        return this.delegate.isBound();
    }

    /**
     * State queries report the delegate, never the base socket this object extends.
     */
    public boolean isClosed() {
        return this.delegate.isClosed();
    }

    public boolean isConnected() {
        return this.delegate.isConnected();
    }

    public boolean isInputShutdown() {
        return this.delegate.isInputShutdown();
    }

    public boolean isOutputShutdown() {
        return this.delegate.isOutputShutdown();
    }

    public void sendUrgentData(int data) throws IOException {
        this.delegate.sendUrgentData(data);
    }

    public void setKeepAlive(boolean on) throws SocketException {
        this.delegate.setKeepAlive(on);
    }

    public void setOOBInline(boolean on) throws SocketException {
        this.delegate.setOOBInline(on);
    }

    public void setPerformancePreferences(int connectionTime, int latency, int bandwidth) {
        this.delegate.setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    public synchronized void setReceiveBufferSize(int size) throws SocketException {
        this.delegate.setReceiveBufferSize(size);
    }

    public void setReuseAddress(boolean on) throws SocketException {
        this.delegate.setReuseAddress(on);
    }

    public synchronized void setSendBufferSize(int size) throws SocketException {
        this.delegate.setSendBufferSize(size);
    }

    public void setSoLinger(boolean on, int linger) throws SocketException {
        this.delegate.setSoLinger(on, linger);
    }

    /**
     * Sets the read timeout on the delegate, so it governs reads from the stream returned by
     * getInputStream.
     */
    public synchronized void setSoTimeout(int timeout) throws SocketException {
        this.delegate.setSoTimeout(timeout);
    }

    public void setSSLParameters(SSLParameters sslParameters) {
        this.delegate.setSSLParameters(sslParameters);
    }

    public void setTcpNoDelay(boolean on) throws SocketException {
        this.delegate.setTcpNoDelay(on);
    }

    public void setTrafficClass(int trafficClass) throws SocketException {
        this.delegate.setTrafficClass(trafficClass);
    }

    public void shutdownInput() throws IOException {
        this.delegate.shutdownInput();
    }

    public void shutdownOutput() throws IOException {
        this.delegate.shutdownOutput();
    }

    /**
     * Log lines that print this wrapper, such as the one in NoSslv3SocketFactory, show the
     * delegate's text.
     */
    public String toString() {
        return this.delegate.toString();
    }

    /**
     * The delegate compares itself with obj, so the result is whatever the delegate's equals gives
     * for that argument.
     */
    public boolean equals(Object obj) {
        return this.delegate.equals(obj);
    }
}
