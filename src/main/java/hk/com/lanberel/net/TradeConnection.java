/*
 * Keeps one plain or TLS socket to a trade server, writing queued protocol messages and reading
 * length-prefixed replies on one thread. connect opens the socket, sets connected, calls
 * onConnected, then runs the loop itself, so it returns only when the loop ends. Each pass writes
 * the queue unless a reply is awaited, hands every complete incoming message to parseResponse,
 * then sleeps 300 ms. Failures go through onConnectionError, which disconnects, empties the queues
 * and calls buildErrorReply with a code. Subclasses supply parseResponse, buildErrorReply and
 * onConnected.
 */
package hk.com.lanberel.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ssl.verify.host.HostVerifier;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.logging.AppLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

public class TradeConnection implements Runnable
{    
	/**
	 * Default content buffer size in bytes; a larger message grows it temporarily and the next
	 * message that fits shrinks it back.
	 */
	private static int maxBufferSize = 256000;    
    /**
     * Connect timeout in milliseconds, passed to Socket.connect.
     */
    private int connectTimeout = 15000;  
    private boolean sslEnabled= false;
    private long lastUpStreamTime =0;
    private long lastDownStreamTime =0;
    private long byteReceived = 0;
    private long msgReceived = 0;
    
    protected String serverHost = "trade-server.example";
    protected int serverPort = 18011;
    /**
     * Reply wait in seconds for messages that set no timeout of their own; 0 means no wait is
     * enforced.
     */
    protected int automaticTimeout = 0;
    /**
     * Read timeout in seconds, applied by connect only when positive; 0 leaves the socket's
     * default.
     */
    protected int soTimeout = 0;
    /**
     * Holds the read timeout that readHeader swaps for 100 ms while waiting for a first byte.
     */
    protected int savedSoTimeout = 0;
  
    private volatile boolean connected = false;
    /**
     * Set by sendMessage before it starts a background connect, so while disconnected at most one
     * such thread is started at a time.
     */
    private final AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * Volatile because disconnect and onConnectionError swap in new lists that the loop and
     * senders must see.
     */
    private volatile List<ProtocolMessage> writeQueue = null;
    private volatile List<ProtocolMessage> pendingQueue = null;
    private Socket socket = null;
    private BufferedInputStream inputStream = null;
    private BufferedOutputStream outputStream = null;
    
    BufferedInputStream bufferedInput = null;
    BufferedOutputStream bufferedOutput = null; 
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    protected TradeConnection() {
    	writeQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
    	pendingQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
    	initTimestamps();
	}
    
    public String getDefaultTradeServerAddress() {
		return serverHost + ":" + serverPort;
	}
    
    public void setShouldSSLSupported(boolean bshouldSSLSupported) { 
    	sslEnabled = bshouldSSLSupported;
    }
    
    /**
     * Puts both timestamps one hour ahead, so the current time minus either is negative until real
     * traffic sets them.
     */
    private void initTimestamps() {
    	lastUpStreamTime = System.currentTimeMillis() + 3600000; // initial the streaming time to 1 hour ahead
    	lastDownStreamTime = System.currentTimeMillis() + 3600000; // initial the streaming time to 1 hour ahead
    }

    public long getLastUpStreamTime() {
    	return lastUpStreamTime;
    }
    
    public long getLastDownStreamTime() {
    	return lastDownStreamTime;
    }
    
    public void setAutomaticTimeout(int automaticTimeout) {
    	this.automaticTimeout = automaticTimeout;
    }
    
    public void setSoTimeout(int soTimeout) {
    	this.soTimeout = soTimeout;
    }
    
    public final void setConnectionInfo(String host,int port) {
    	serverHost = host;
    	serverPort = port;
    	new StringBuilder("priceprice setConnectionInfo").append(serverHost).append(" ").append(serverPort);
    }
    
    /**
     * Clears connected so the run loop stops at its next check, replaces both queues, dropping
     * unsent messages, and closes socket and streams. Returns false if any step throws, for
     * example when no socket was ever opened and socket is null.
     */
    public boolean disconnect() {
    	try {
    		initTimestamps();
    		connected = false;
    		writeQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
        	pendingQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
        	this.socket.close();
        	this.inputStream.close();
        	this.outputStream.close();
		} catch (Throwable e) {
			AppLogger.getAGlobal().logInfo(stackTraceToString(e));
			e.printStackTrace();
			return false;
		}
    	
    	return true;
	}
    
    /**
     * Synchronized, and because it calls run the lock is held for the whole life of the
     * connection. Returns true at once if already connected, and true after the loop ends even
     * when it ended through a connection error. A failure while opening calls onConnectionError(3)
     * and returns false.
     */
    public synchronized boolean connect()
    {
        try
        {
	    	if (connected) {
	    		return true;
	    	}
	    	
        	new StringBuilder(getClass().getSimpleName()).append("connection before started : ").append(Looper.getMainLooper().getThread() == Thread.currentThread());
	        
        	if(sslEnabled)
        	{
        		// The factory hands back an unconnected socket, so the connect timeout applies
        		// here just as on the plain path.
        		socket = new TlsSocketFactory().createSocket();
	        	socket.connect(new InetSocketAddress(serverHost, this.serverPort), connectTimeout);
	        	((SSLSocket)socket).startHandshake();
	        	
	        	// Hostname checking runs only when the application flag is set; a mismatch throws
	        	// SSLException, which ends in onConnectionError(3).
	        	if (ExtendedApplication.getInstance().verifyHostname) {
		        	if (!new HostVerifier().verify(serverHost, ((SSLSocket)socket).getSession()) ) {
		        		throw new SSLException("Verifiy Host Failed : " + serverHost + " " + this.serverPort);
		        	}
	        	}
	        	
	        	SSLSession session = ((SSLSocket)socket).getSession();
	        	// getPeerCertificates throws SSLPeerUnverifiedException if the peer was not
	        	// authenticated, which also ends in onConnectionError(3).
	        	java.security.cert.Certificate[] peerCerts = session.getPeerCertificates();
	        	peerCerts[0].getPublicKey();
	        	
	        	new StringBuilder("-------------- shouldSSLSupported : =").append(sslEnabled).append("=").append(serverHost).append("=").append(this.serverPort);
        	}
        	else {
        		new StringBuilder("-------------- shouldSSLSupported : =").append(sslEnabled).append(serverHost).append("=").append(this.serverPort);
        		socket = new Socket();
        		socket.connect(new InetSocketAddress(serverHost, this.serverPort), connectTimeout);
        	}
        	
    		inputStream  = new BufferedInputStream(socket.getInputStream());
    		outputStream = new BufferedOutputStream(socket.getOutputStream());
    		
        	new StringBuilder("qqqpriceprice setConnectionInfo").append(serverHost).append(" ").append(this.serverPort);
            
            if (this.soTimeout > 0) {

            	// soTimeout is in seconds, so 30 becomes 30000 ms; the loop turns a resulting
            	// SocketTimeoutException into error 2.
            	socket.setSoTimeout(this.soTimeout * 1000);
            }
            
            // connected must be true before run, whose loop exits once it is false; connecting is
            // released here because connect returns only when the loop ends.
            connected = true;
            connecting.set(false);
            
        	new StringBuilder(getClass().getSimpleName()).append("after started : ");
            
            onConnected();
            
        	// Runs the loop on the calling thread; from sendMessage that is the background thread
        	// it started.
        	this.run();
        	
        	return true;
        }
        catch (SSLException ex)
        {
        	new StringBuilder("VerifyCert isIPAddress SSLException : ").append(ex);
        	AppLogger.getAGlobal().logInfo(stackTraceToString(ex));
        	ex.printStackTrace();
        }
        catch (Throwable e)
        {
        	new StringBuilder("VerifyCert isIPAddress Throwable : ").append(e);
        	AppLogger.getAGlobal().logInfo(stackTraceToString(e));
        	e.printStackTrace();
        }
        
        onConnectionError(3);
        
        return false;
    }
    
    public boolean isConnected() {
    	return connected;
    }

    /**
     * Connects on a new thread if not connected and no connect is in progress. The message is
     * queued either way and goes out on the next write pass; a connection error replaces the
     * queue, dropping what it held.
     */
    public final void sendMessage(ProtocolMessage dataMessage)
    {
    	if (!isConnected() && connecting.compareAndSet(false, true)) {
        	new Thread(new Runnable() {
				@Override
				public final void run() {
		    		// connect on a background thread
					try {
						connect();
					} finally {
						// Released even when connect fails or throws, so a later send can start
						// another attempt.
						connecting.set(false);
					}
				}}).start();
    	}

    	writeQueue.add(dataMessage);
    }
    
    /**
     * Puts the message at the head so the next write pass sends it before the others; unlike
     * sendMessage it never starts a connect.
     */
    public final void sendMessageFirst(ProtocolMessage dataMessage)
    {
    	writeQueue.add(0, dataMessage);
    }
    
    /**
     * millis holds the current reply wait in ms and maxWaitingTimeStamp the time of the write that
     * opened it; the loop runs until connected turns false or an error returns early.
     */
    public void run()
    {
        try
        {
            int millis = 0;
            byte[] buffer = new byte[maxBufferSize];
            byte[] bufferHead = new byte[4];
            long maxWaitingTimeStamp = 0;
            
        	new StringBuilder(getClass().getSimpleName()).append("connection started : ");
        	
        	while (connected)
        	{
            	// Writes only when no reply is awaited; while a wait is open, new messages stay
            	// queued until a message arrives or the wait expires.
            	if (millis == 0) {
	            	AppLogger.getAGlobal().logInfo(String.format("Number of Message To Write : %d ", millis));
	            	
		        	while (writeQueue.size() > 0)
		        	{
		        		ProtocolMessage dataMessage = writeQueue.remove(0);
		        		AppLogger.getAGlobal().logInfo(String.format("Writing Message With Length Started : %d ", dataMessage.getByteContent().length));
						outputStream.write(dataMessage.getByteHeader());
		        		outputStream.write(dataMessage.getByteContent());
		        		int contentLen = dataMessage.getByteContent().length;
		        		boolean isPingMessage = false;
		        		
		        		if (contentLen > 0) {
		        			if (new String(dataMessage.getByteContent(), 0, contentLen).startsWith("J")) 
		        				isPingMessage = true;
		        		}
		        		
		        		lastUpStreamTime = System.currentTimeMillis();
		        		AppLogger.getAGlobal().logInfo(String.format("Writing Message With Length Completed : %d ", dataMessage.getByteContent().length));
		        		int intervalTime = 0;
		        		// A per-message timeout wins over automaticTimeout, both in seconds.
		        		// Example: timeouts 5 then 0 with automaticTimeout 10 give 5000 then
		        		// 10000, and millis keeps the larger, 10000.
		        		if (dataMessage.getMessageTimeout() > 0)
		        			intervalTime = dataMessage.getMessageTimeout() * 1000;
		        		else
		        			intervalTime = automaticTimeout * 1000;

		        		if ((intervalTime > 0) && (intervalTime > millis)) {
		        			millis = intervalTime;
		        		}
		
		        		// The wait is measured from the last message written in this batch.
		        		if (millis > 0) {
		        			maxWaitingTimeStamp = System.currentTimeMillis();
		        		}
		        		
		        		try { new StringBuilder("getByteContent : write_currMessage : ").append(((RequestPacket)dataMessage).getRequestMessage().a_type).append(" ").append(millis); } catch (Throwable t) {}
		        	}
		            outputStream.flush();
	            }
	            AppLogger.getAGlobal().logInfo(String.format("before checking inputstream"));
	            
	            // Over TLS the header comes from readHeader rather than from available(); null
	            // means nothing arrived, which ends the read loop.
	            if (sslEnabled) {
	            	bufferHead = readHeader();
	            }
	            
	            while (this.inputStream.available() >= 4 || sslEnabled && bufferHead != null)
	            {
	            	try {
	            		AppLogger.getAGlobal().logInfo(String.format("Number of byte waiting to Read Started : %d ", this.inputStream.available()));
                		if (!sslEnabled) {
                			// Plain sockets get here only with at least 4 bytes available.
                			this.inputStream.read(bufferHead, 0, 4);
                		}
                		AppLogger.getAGlobal().logInfo(String.format("Number of byte waiting to Read Completed : %d ", this.inputStream.available()));
		        	} catch (SocketTimeoutException e) {
		        		AppLogger.getAGlobal().logInfo(stackTraceToString(e));
		        		onConnectionError(2);
		        		return;
		    		}
		        	
		        	new StringBuilder(getClass().getSimpleName()).append("readByteHeader : ").append(new String(bufferHead, "UTF-8")).append(" ").append(getClass().getSimpleName());
		            
		            //if any waiting time, check if any time out case happen? if timeout, connection error
		            //if no data receive, check if any time out case happen? if timeout, connection error
		            if (millis > 0) {
		            	// Any arriving message closes the open wait: past the deadline the
		            	// connection fails with code 2, otherwise millis returns to 0 so the next
		            	// pass writes again. Example: millis 10000 and last write at T, a message
		            	// read at T+12000 fails, one at T+4000 clears the wait.
		            	if ((System.currentTimeMillis() - maxWaitingTimeStamp) > millis) {
		            		onConnectionError(2);
		            		return;
		            	}
		            	millis = 0;
		            }
		            
		            // Little-endian 4-byte length of the content that follows. Example: bytes 0x10
		            // 0x27 0x00 0x00 give 16 + 39*256 = 10000.
		            int headerLen = bufferHead == null ? 0 : ((int)bufferHead[0] & 0xFF) + (((int)bufferHead[1] & 0xFF) << 8) + (((int)bufferHead[2] & 0xFF) << 16) + (((int)bufferHead[3] & 0xFF) << 24);
		            new StringBuilder(getClass().getSimpleName()).append("readByteHeader value : ").append(headerLen);
		            
		            // A set top bit in the last byte makes the length negative, as do the four
		            // 0xFF bytes readHeader gets when read() returns -1 at end of stream; both
		            // fail with code 2.
		            if (headerLen < 0) {
		            	onConnectionError(2);
		            	return;
		            }
		            
		            // larger messages grow the buffer as their content arrives
		            if (headerLen <= maxBufferSize && buffer.length > maxBufferSize) {
		            		// Drops a buffer grown by an earlier large message once a message fits
		            		// the default size again.
		            		buffer = new byte[maxBufferSize];
		            }

		            int currPkgLen = 0;
		            int readSize = 0;
		            
		            try {
		            	AppLogger.getAGlobal().logInfo(String.format("Read Message Content with Length Started : %d ", this.inputStream.available()));
		            	// Asks for no more than the message length or buffer size, so bytes of the
		            	// next message stay in the stream.
		            	readSize = this.inputStream.read(buffer, currPkgLen, Math.min(headerLen, buffer.length) - currPkgLen);
		            	AppLogger.getAGlobal().logInfo(String.format("Read Message Content with Length Completed : %d ", this.inputStream.available()));
		        	} catch(SocketTimeoutException e) {
		        		AppLogger.getAGlobal().logInfo(stackTraceToString(e));
		        		onConnectionError(2);
		        		// break leaves the read loop; onConnectionError has already cleared
		        		// connected, so the outer loop ends as well.
		        		break;
		    		}
		            
		            if (readSize == -1) { //network link broken, no more data stream to read 
		        		onConnectionError(2);
		        		return;
		        	}
		            
		            lastDownStreamTime = System.currentTimeMillis();
		            currPkgLen += readSize;
		           
		            // read may return fewer bytes than asked, so this repeats until the whole
		            // message is in the buffer.
		            while (currPkgLen < headerLen)
		            {
		            	if (currPkgLen >= buffer.length) {
		            		// Doubles the buffer, capped at the message length. Example: length
		            		// 600000 with a 256000 buffer grows to 512000, then 600000.
		            		buffer = Arrays.copyOf(buffer, (int) Math.min((long) headerLen, buffer.length * 2L));
		            	}
		            	try {
			                readSize = this.inputStream.read(buffer, currPkgLen, Math.min(headerLen, buffer.length) - currPkgLen);
		            	} catch(SocketTimeoutException e) {
			        		AppLogger.getAGlobal().logInfo(stackTraceToString(e));
			        		onConnectionError(2);
			        		return;
			    		}
		            	
		            	if (readSize == -1) {
			        		onConnectionError(2);
			        		return;
			        	}
			            lastDownStreamTime = System.currentTimeMillis();
			            
		                currPkgLen += readSize;
		            }
		            
		            msgReceived++;
		            // Parse failures are logged and skipped so one bad message does not end the
		            // connection.
		            try {
		            	parseResponse(buffer, 0, headerLen);
		        	}
		            catch (Throwable e) {
		            	AppLogger.getAGlobal().logInfo(stackTraceToString(e));
		            	e.printStackTrace();
		            }
		
		            // Counts the 4 header bytes plus the content.
		            byteReceived += bufferHead.length;
		            byteReceived += headerLen;
		            
		            if (sslEnabled) {
		            	bufferHead = readHeader();
		            }
	            }
	            
	            // Checks the reply deadline even when nothing arrived, so a silent server still
	            // fails with code 2.
	            if (millis > 0) {
	            	if ((System.currentTimeMillis() - maxWaitingTimeStamp) > millis) {
	        			onConnectionError(2);
	        			return;
	            	}
	            }
	        	
	        	// Poll interval: queued messages and incoming data are handled within about 300
	        	// ms.
	        	Thread.sleep(300);
        	}
        	
        	new StringBuilder(getClass().getSimpleName()).append("connection stop : ");
        }
        catch (IOException ioe)
        {
        	AppLogger.getAGlobal().logInfo(stackTraceToString(ioe));
            // Reported only while still connected, so an exception caused by disconnect closing
            // the socket adds no second error.
            if (connected) {
            	onConnectionError(1);
            	ioe.printStackTrace();
            }
            
            Log.e("Connection", "Connection_S : " + stackTraceToString(ioe));
        }
        catch (Throwable e)
        {
        	AppLogger.getAGlobal().logInfo(stackTraceToString(e));
        	onConnectionError(0);
        	e.printStackTrace();
        }
    }
    
    public long getByteReceived() {
    	return byteReceived;
    }
    
    public long getMsgReceived() {
    	return msgReceived;
    }
    
    /**
     * Codes seen here: 3 failed connect, 2 read timeout, bad length, end of stream or missed reply
     * deadline, 1 I/O error while connected, 0 anything else. Exceptions during teardown are
     * swallowed. Timestamps end one hour in the past, overriding the future values disconnect set.
     */
    private void onConnectionError(final int errorCode) {
    	try {
    		AppLogger.getAGlobal().logInfo("connectionError : " + errorCode);
    		this.disconnect();
    		writeQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
    		pendingQueue = Collections.synchronizedList(new ArrayList<ProtocolMessage>());
    		
    		buildErrorReply(errorCode);
    	} catch (Throwable e) {
    		
    	}
    	
    	lastUpStreamTime = System.currentTimeMillis() - 3600000;
    	lastDownStreamTime = System.currentTimeMillis() - 3600000;
	}
    
    /**
     * Hook for one complete message of len bytes from start; the buffer is reused for the next
     * message. The default ignores it.
     */
    protected MessageResult parseResponse(byte[] data, int start, int len) {
    	return null;
    }
    
    /**
     * Hook called with the code on every connection error; the default does nothing.
     */
    protected MessageResult buildErrorReply(final int errorCode) {
    	return null;
    }
    
    /**
     * Hook called once the streams are ready and before the loop starts.
     */
    protected void onConnected() {
    	// dummy
    }
    
    /**
     * Message, a blank line, then one stack frame per line; a fixed text if building fails.
     */
    public static String stackTraceToString(Throwable e) {
        String retValue = "Exception Found !"; 
        try{
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage());
            sb.append("\n");
            sb.append("\n");
			StackTraceElement[] trace = e.getStackTrace();
			for (StackTraceElement traceElement : trace) {
	            sb.append(traceElement.toString());
	            sb.append("\n");	
            }
            sb.append("\n");
            retValue = sb.toString();
        }catch(Throwable t){}
        return retValue;
    }
    
    void onKeepAliveTick() {
    	// dummy
    }
    
    /**
     * Returns null when no byte arrives within 100 ms or the timeout cannot be read. Only the
     * first byte uses the short timeout; an error while reading the other three is rethrown after
     * the timeout is restored.
     */
    private byte[] readHeader() throws Throwable{
    	byte[] bufferHead;
    	// Make the timeout really short since we're doing this mostly to consume the data left in the buffer.
    	try {
			this.savedSoTimeout = this.socket.getSoTimeout(); //So you should now have the SO_TIMEOUT for the Socket
			this.socket.setSoTimeout(100);
		} catch (SocketException e) {
			restoreSoTimeout();
			return null;
		}

		bufferHead =new byte[4];
		try {
			bufferHead[0] = (byte) this.inputStream.read(); //this might throw a SocketTimeoutException
		} catch (SocketTimeoutException e) {
			restoreSoTimeout();
			return null;
		}
		try {
			/* 
			 we received at least 1 byte of data.  Set the read timeout back to the value it was before running this code.
			 This will either allow the 3 read()s to all succeed in the time allotted before the timeout because we gave
			 them a lot of time to do so as we were consuming the data in the buffer, or it will allow all 3 reads
			 the original timeout duration, meaning they will definitely get the data they're looking for, just more slowly.
			 */
			restoreSoTimeout();

			//don't worry about timeout since we know we're already halfway through getting the message data
			bufferHead[1] = (byte) this.inputStream.read();
			bufferHead[2] = (byte) this.inputStream.read();
			bufferHead[3] = (byte) this.inputStream.read();
			return bufferHead;
		} catch (Throwable t) {
			//restore the read timeout in case this is recoverable.
			restoreSoTimeout();
			throw t;
		}
    } 
    
    /**
     * Puts back the timeout saved at the start of readHeader.
     */
    private void restoreSoTimeout() throws Exception {
    	this.socket.setSoTimeout(this.savedSoTimeout); //restore the Socket's original SO_TIMEOUT
    }
}
