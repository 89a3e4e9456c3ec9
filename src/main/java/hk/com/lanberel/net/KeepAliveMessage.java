/*
 * Builds the fixed keep-alive payload "KA=API" with no message timeout, then fills its length
 * header.
 */
package hk.com.lanberel.net;

public final class KeepAliveMessage extends ProtocolMessage {
    @Override
    public final boolean buildContent() {
        StringBuilder sb = new StringBuilder();
        super.setMessageTimeout(0);
        this.content = sb.append("KA=API").toString().getBytes();
        super.fillHeader();
        return true;
    }
}
