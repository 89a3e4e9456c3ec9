/*
 * Builds a request payload "REQUEST=<code>:<user>:<usage>" with a message timeout of 8; for
 * example, code "A", user "U1" and usage 2 give "REQUEST=A:U1:2".
 */
package hk.com.lanberel.net;

public final class RequestMessage extends ProtocolMessage {
    private String codeString;
    private String userCode;
    private int usageType;

    public final void setCodeString(String string) {
        this.codeString = string;
    }

    public final void setUserCode(String string) {
        this.userCode = string;
    }

    public final void setUsageType(int usageType2) {
        this.usageType = usageType2;
    }

    @Override
    public final boolean buildContent() {
        StringBuilder sb = new StringBuilder();
        super.setMessageTimeout(8);
        // A code or user string that was never set appears as the text "null", since both fields
        // start null and are concatenated.
        this.content = sb.append("REQUEST=").append(this.codeString + String.format(":%s:%d", this.userCode, Integer.valueOf(this.usageType))).toString().getBytes();
        super.fillHeader();
        return true;
    }
}
