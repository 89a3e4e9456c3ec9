// Stand-in for the vendor class com.ssl.verify.host.HostVerifier, which no public repository serves.
// TradeConnection only calls new HostVerifier().verify(host, session) on its TLS socket; this hands
// the check on to the platform's standard HTTPS hostname verifier.
package com.ssl.verify.host;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String host, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }
}
