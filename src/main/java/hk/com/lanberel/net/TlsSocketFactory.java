/*
 * SSL socket factory whose sockets come from a default-initialised TLS context and are each
 * limited to the TLSv1.1 and TLSv1.2 protocols. Every createSocket overload delegates to that
 * context's factory and passes the result through enableTls. The cipher-suite queries go straight
 * to the delegate.
 */
package hk.com.lanberel.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

    private SSLSocketFactory delegate;

    public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
    	SSLContext context = null;
		SSLSocketFactory factory = null;
		
		context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make the JSSE fall back to its
        // defaults, including the platform's default trust store.
        context.init(null, null, null);
        factory = context.getSocketFactory();
    	
        this.delegate = factory;
    }

    public final String[] getDefaultCipherSuites() {
        return this.delegate.getDefaultCipherSuites();
    }

    public final String[] getSupportedCipherSuites() {
        return this.delegate.getSupportedCipherSuites();
    }

    /**
     * Returns an unconnected socket that the caller must connect, as TradeConnection.connect does.
     */
    public final Socket createSocket() throws IOException, UnknownHostException {
    	return enableTls(this.delegate.createSocket());
    }

    public final Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    	return enableTls(this.delegate.createSocket(s, host, port, autoClose));
    }

    public final Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    	return enableTls(this.delegate.createSocket(host, port));
    }

    public final Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
    	return enableTls(this.delegate.createSocket(host, port, localHost, localPort));
    }

    public final Socket createSocket(InetAddress host, int port) throws IOException {
    	return enableTls(this.delegate.createSocket(host, port));
    }

    public final Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
    	return enableTls(this.delegate.createSocket(address, port, localAddress, localPort));
    }

    private static Socket enableTls(Socket socket) {
        // Sockets that are not SSLSocket instances, and null, are returned unchanged.
        if (socket != null && (socket instanceof SSLSocket)) {
        	((SSLSocket)socket).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
        }
        return socket;
    }
}
