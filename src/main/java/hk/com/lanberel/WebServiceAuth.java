/*
 * Builds hex-encoded Blowfish authorization codes for two web services. Three fields are joined
 * with "|", padded with spaces to whole 8-byte blocks, encrypted through CryptoUtil with a
 * service-specific key and hex-encoded. The quote code draws every field and its key from
 * TradeSessionManager. The other code uses the site ID, "*" and the current UTC timestamp. The
 * single instance is created eagerly in the static initializer.
 */
package hk.com.lanberel;

import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.CryptoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class WebServiceAuth {
    private static final WebServiceAuth instance;
    final String hexDigits;

    static {
        instance = new WebServiceAuth();
    }

    public WebServiceAuth() {
        this.hexDigits = "0123456789abcdef";
    }

    public static WebServiceAuth getInstance() {
        return WebServiceAuth.instance;
    }

    public final String getLanberelWebServiceLanguage() {
        return AppLanguage.getInstance().getXMLMessageLanguageKey();
    }

    /**
     * "AB|C|D" has 6 characters, so 2 spaces are added to reach 8. A length that is already a
     * multiple of 8 gets 8 spaces, a whole extra block. Any exception during encryption yields "".
     */
    private static String buildAuthCode(final String s, final String s2, final String s3, final String key) {
        String authCode;
        try {
            String format = String.format("%s|%s|%s", s, s2, s3);
            // Pad with spaces to a multiple of the 8-byte cipher block
            for (int i = 8 - format.length() % 8, j = 0; j < i; ++j) {
                format += " ";
            }
            authCode = encodeToString(encryptBytes(format.getBytes("UTF-8"), key));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            authCode = "";
        }
        return authCode;
    }

    public final String getNVQuoteWebServiceAuthCode() {
        // The four values are read before buildAuthCode's try block, so a failure while reading
        // them propagates instead of producing "".
        return buildAuthCode(TradeSessionManager.getInstance().getUserSetting().QuoteMeterSiteCode, TradeSessionManager.getInstance().getEntitlementInfo("HKEX"), TradeSessionManager.getInstance().getUserSetting().QuoteMeterDateTime, TradeSessionManager.getInstance().getUserSetting().QuoteMeterSecretKey);
    }

    /**
     * When the settings lookups throw, it falls back to "DemoSite" and an empty key. The timestamp
     * has second resolution in UTC, so the code changes every second.
     */
    public final String getLanberelWebServiceAuthCode() {
        String siteID = "DemoSite";
        try {
            siteID = TradeSessionManager.getInstance().getConnectionSessionSetting().SiteID;
        }
        catch (Throwable t) {}
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String format = simpleDateFormat.format(new Date());
        String lanberelSHKWSEncryptionKey = "";
        try {
            lanberelSHKWSEncryptionKey = TradeSessionManager.getInstance().getUserSetting().LanberelSHKWSEncryptionKey();
        }
        catch (Throwable t2) {}
        return buildAuthCode(siteID, "*", format, lanberelSHKWSEncryptionKey);
    }

    public static byte[] encryptBytes(final byte[] array, final String s) {
        // Delegates the Blowfish encryption, with s as the key, to CryptoUtil.
        return CryptoUtil.getInstance().encryptBlowfish(array, s);
    }

    public static String encodeToString(final byte[] array) {
        // Delegates hex encoding of the encrypted bytes to CryptoUtil.
        return CryptoUtil.getInstance().toHexString(array);
    }
}
