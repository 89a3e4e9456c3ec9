/*
 * Base for framed protocol messages. A subclass's buildContent sets content and then calls
 * fillHeader; getByteHeader and getByteContent then hand out the two parts. buildContent must run
 * first, because content starts null and the header starts as four zero bytes.
 */
package hk.com.lanberel.net;

public class ProtocolMessage {
    private int messageTimeout = 0;
    protected byte[] content = null;
    protected byte[] header = new byte[4];

    public int getMessageTimeout() {
        return this.messageTimeout;
    }

    public void setMessageTimeout(int novaltimeout) {
        this.messageTimeout = novaltimeout;
    }

    public byte[] getByteContent() {
        getClass().getSimpleName();
        new StringBuilder().append("getByteContent ").append(this.content.length);
        return this.content;
    }

    public byte[] getByteHeader() {
        getClass().getSimpleName();
        new StringBuilder().append("getByteHeader ").append(this.header.length);
        return this.header;
    }

    // Writes the content length into the 4-byte header, little-endian
    protected final boolean fillHeader() {
        int length;
        boolean succ;
        // For example, 6 content bytes give the header {6,0,0,0}, and 300 bytes give {44,1,0,0},
        // since 300 = 1×256 + 44. With null content it returns false and leaves the header as it
        // was.
        if (this.content != null) {
            length = this.content.length;
            succ = true;
            getClass().getSimpleName();
            this.header[3] = (byte) ((length >> 24) & 255);
            this.header[2] = (byte) ((length >> 16) & 255);
            this.header[1] = (byte) ((length >> 8) & 255);
            this.header[0] = (byte) (length & 255);
            succ = true;
        } else {
            succ = false;
        }
        return succ;
    }

    /**
     * The default builds nothing and leaves content null; subclasses override it.
     */
    public boolean buildContent() {
        return true;
    }
}
