/*
 * Builds the price unregistration payload the same way as RegisterMessage: a prefix chosen by the
 * flags, followed by the code string.
 */
package hk.com.lanberel.net;

public final class UnregisterMessage extends ProtocolMessage {
    private String codeString = "";
    private boolean useLe = false;
    private boolean delayed = false;

    public final void setUseLE(boolean useLe2) {
        this.useLe = useLe2;
    }

    public final void setDelayed(boolean delayed2) {
        this.delayed = delayed2;
    }

    public final String getCodeString() {
        return this.codeString;
    }

    public final void setCodeString(String codeString2) {
        this.codeString = codeString2;
    }

    /**
     * useLe wins over delayed. Unlike RegisterMessage, this never sets a message timeout, so it
     * keeps the base default of 0 unless a caller changes it.
     */
    @Override
    public final boolean buildContent() {
        StringBuilder sb = new StringBuilder();
        if (this.useLe) {
            sb.append("UNREGISTER_LE=");
        } else if (this.delayed) {
            sb.append("UNREGISTER_DLY=");
        } else {
            sb.append("UNREGISTER=");
        }
        this.content = sb.append(this.codeString).toString().getBytes();
        super.fillHeader();
        return true;
    }
}
