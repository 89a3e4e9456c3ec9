/*
 * Receives a request's API response with an integer error code, and connection-loss notices.
 */
package hk.com.lanberel.net;

import hk.com.lanberel.xml.model.XMLApiResponseMessage;

public interface ResponseListener {
	void onResponse2(RequestPacket requestPacket, XMLApiResponseMessage responseMessage, int eErrorCode); 
	void onConnectionLost();
}
