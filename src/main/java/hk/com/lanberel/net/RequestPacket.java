/*
 * Wraps an XML request message as an outgoing protocol packet. Callers fill the message through
 * getRequestMessage, then call buildContent, which serialises it to XML bytes. When the trade
 * session holds a non-empty encryption key it pads and Blowfish-encrypts those bytes. It stores
 * the result as the packet content, fills the header, and returns false if any step throws.
 */
package hk.com.lanberel.net;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.xml.XMLRequestMessage;

import java.io.ByteArrayOutputStream;

import org.simpleframework.xml.core.Persister;

public final class RequestPacket extends ProtocolMessage {

	/**
	 * Shared by all instances; the first constructor call creates it.
	 */
	private static Persister persister = null;
    
    private XMLRequestMessage requestMessage;

    public final XMLRequestMessage getRequestMessage() {
		return requestMessage;
	}
    
    public RequestPacket() {
    	super();
		
		if (this.persister == null) {
			this.persister = new Persister();
		}
		
		this.requestMessage = new XMLRequestMessage();
    }
    
    @Override
    public final boolean buildContent() {
		boolean retValue = false;
		
    	try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			this.persister.write(requestMessage, os);
			
			new StringBuilder("XMLRequestMessage : ").append(os.toString("UTF-8"));
			
			if (!TradeSessionManager.getInstance().getEncryptionKey().equals("")) {
				// pad with spaces to a multiple of 8 bytes before encrypting
				int endLen = 8 - os.size() % 8;
				
				// Example: 20 XML bytes give endLen 4 and a 24-byte result; 16 bytes give endLen
				// 8, so a full block of spaces is still added.
				for(int i = 0; i < endLen; i++) {
					os.write(' ');
				}
		        
				this.content = os.toByteArray();
				
				new StringBuilder("encryption : ").append(this.content.length);			
				
				this.content = AppUtil.encryptBlowfish(this.content);				
	    	} else {
				this.content = os.toByteArray();
	    	}
			
			os.close();
			
			// Called only after content holds its final, possibly encrypted, bytes.
			this.fillHeader();
			
			retValue = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
    	return retValue;
    }
}
