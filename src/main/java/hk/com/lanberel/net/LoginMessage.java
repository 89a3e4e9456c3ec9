/*
 * Builds the price feed login payload with no message timeout: "LOGIN=", a yyyyMMdd-HHmmss
 * timestamp, a dash, then the lowercase MD5 hex of the price login token followed by that same
 * timestamp. The timestamp is formatted once, so the plain copy and the hashed copy always match.
 */
package hk.com.lanberel.net;

import hk.com.lanberel.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LoginMessage extends ProtocolMessage {
    @Override
    public final boolean buildContent() {
        Date now = new Date();
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH);
        StringBuilder sb = new StringBuilder();
        super.setMessageTimeout(0);
        String strDate = dateFormater.format(now);
        this.content = sb.append("LOGIN=").append(strDate).append("-").append(AppUtil.md5Hex( new StringBuilder().append(PriceStreamingManager.getInstance().getPriceLoginToken()).append(strDate).toString()).toLowerCase()).toString().getBytes();
        super.fillHeader();
        return true;
    }
}
