/*
 * Static helpers for number formatting and parsing, Blowfish encryption with the session key, JSON
 * field reading, gzip handling, asset reading and MD5 hex digests. The six DecimalFormat fields
 * are each created on the first call of their method and then reused, so every formatter keeps its
 * own pattern and rounding mode. Most methods catch every Throwable and return an empty string,
 * zero, null or the input unchanged rather than throwing. Callers must treat those values as the
 * failure signal.
 */
package hk.com.lanberel;

import android.content.res.AssetManager;

import hk.com.lanberel.logging.AppLogger;
import hk.com.lanberel.net.TradeConnection;
import hk.com.lanberel.net.TradeSessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class AppUtil {
    /**
     * Shared formatters, one per pattern and rounding mode, each built lazily by the method that
     * uses it.
     */
    private static DecimalFormat signedFormat8 = null;
    private static DecimalFormat format8 = null;
    private static DecimalFormat signedFormat3 = null;
    private static DecimalFormat format3 = null;
    private static DecimalFormat spareFormat = null;
    private static DecimalFormat format2 = null;

    /**
     * Rounds half up to at most eight fraction digits and drops trailing zeros, so 2.0 gives "2".
     * The "#" integer part sets no minimum digit, so 0.5 gives ".5".
     */
    public static String formatDecimal8(double v) {
        if (AppUtil.format8 == null) {
            AppUtil.format8 = new DecimalFormat("#.########");
            AppUtil.format8.setRoundingMode(RoundingMode.HALF_UP);
        }
        return AppUtil.format8.format(v);
    }

    /**
     * The two halves of the pattern prefix positives with "+" and negatives with "-". For example,
     * 1.5 gives "+1.5", -1.5 gives "-1.5" and zero takes the positive form "+0".
     */
    public static String formatSigned8(double v) {
        if (AppUtil.signedFormat8 == null) {
            AppUtil.signedFormat8 = new DecimalFormat("+#.########;-#.########");
            AppUtil.signedFormat8.setRoundingMode(RoundingMode.HALF_UP);
        }
        return AppUtil.signedFormat8.format(v);
    }

    /**
     * With three digits and HALF_UP, the exact binary value 1.0625 becomes "1.063".
     */
    public static String formatDecimal3(double v) {
        if (AppUtil.format3 == null) {
            AppUtil.format3 = new DecimalFormat("#.###");
            AppUtil.format3.setRoundingMode(RoundingMode.HALF_UP);
        }
        return AppUtil.format3.format(v);
    }

    /**
     * This is the three-digit form of formatSigned8: 2.5 gives "+2.5".
     */
    public static String formatSigned3(double v) {
        if (AppUtil.signedFormat3 == null) {
            AppUtil.signedFormat3 = new DecimalFormat("+#.###;-#.###");
            AppUtil.signedFormat3.setRoundingMode(RoundingMode.HALF_UP);
        }
        return AppUtil.signedFormat3.format(v);
    }

    /**
     * Uses HALF_UP, so 1.125 gives "1.13". formatDecimal2Down keeps a separate formatter for the
     * DOWN rounding.
     */
    public static String formatDecimal2(double v) {
        if (AppUtil.spareFormat == null) {
            AppUtil.spareFormat= new DecimalFormat("#.##");
            AppUtil.spareFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
        return AppUtil.spareFormat.format(v);
    }

    /**
     * DOWN truncates toward zero, so 1.125 gives "1.12" and -1.125 gives "-1.12".
     */
    public static String formatDecimal2Down(double v) {
        if (AppUtil.format2 == null) {
            AppUtil.format2 = new DecimalFormat("#.##");
            AppUtil.format2.setRoundingMode(RoundingMode.DOWN);
        }
        return AppUtil.format2.format(v);
    }

    /**
     * The sum is formatted with US grouping, so "1000" plus "0.5" gives "1,000.5". That output no
     * longer parses with Double.parseDouble. A null or non-numeric argument yields "".
     */
    public static String addNumericStrings(String number1, String number2) {
        String result = "";
        try {
            final Double value1 = Double.parseDouble(number1);
            final Double value2 = Double.parseDouble(number2);
            final NumberFormat formatter = createNumberFormat(7);
            result = formatter.format(value1 + value2);
        }
        catch (Throwable t) {}
        return result;
    }

    /**
     * This mirrors addNumericStrings: "3" minus "5" gives "-2", and any parse failure gives "".
     */
    public static String subtractNumericStrings(String number1, String number2) {
        String result = "";
        try {
            final Double value1 = Double.parseDouble(number1);
            final Double value2 = Double.parseDouble(number2);
            final NumberFormat formatter = createNumberFormat(7);
            result = formatter.format(value1 - value2);
        }
        catch (Throwable t) {}
        return result;
    }

    /**
     * "1234.5" gives "1,234.5". On a parse failure the input comes back unchanged, and null
     * becomes "", so a caller cannot tell formatted text from raw text.
     */
    public static String formatString7(String s) {
        try {
            final Double value = Double.parseDouble(s);
            final NumberFormat instance = createNumberFormat(7);
            final String s2 = instance.format(value);
            new StringBuilder("prettyFormatedNumericString7  ").append(s).append(" : ").append(s2);
            s = s2;
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (s == null) {
                s = "";
            }
        }
        return s;
    }

    /**
     * Fixes the US locale, so output always uses "," for grouping and "." for decimals whatever
     * the device locale. The minimum fraction digits stay at zero, so trailing zeros are dropped.
     */
    private static NumberFormat createNumberFormat(final int n) {
        final NumberFormat instance = NumberFormat.getNumberInstance(Locale.US);
        instance.setRoundingMode(RoundingMode.HALF_UP);
        instance.setMaximumFractionDigits(n);
        return instance;
    }

    /**
     * Divides before formatting, so "1500" with n = 1000 gives "1.5". Dividing by zero yields
     * Infinity or NaN without throwing, so that value is formatted instead of the input being
     * returned.
     */
    public static String divideAndFormat2(String s, final double n) {
        try {
            final Double n2 = Double.parseDouble(s) / n;
            final NumberFormat instance = createNumberFormat(2);
            final String s2 = instance.format(n2);
            new StringBuilder("prettyFormatedNumericString  ").append(s).append(" : ").append(s2);
            s = s2;
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (s == null) {
                s = "";
            }
        }
        return s;
    }

    /**
     * Rounds half up to two digits with grouping, so "12345.678" gives "12,345.68". Unparsable
     * input is returned as is.
     */
    public static String formatString2(String s) {
        try {
            final Double value = Double.parseDouble(s);
            final NumberFormat instance = createNumberFormat(2);
            final String s2 = instance.format(value);
            new StringBuilder("prettyFormatedNumericString  ").append(s).append(" : ").append(s2);
            s = s2;
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (s == null) {
                s = "";
            }
        }
        return s;
    }

    /**
     * Commas are stripped before parsing, so text already formatted by this class is accepted.
     * FLOOR rounds toward negative infinity: "0.1234567" gives "0.123456" but "-0.1234567" gives
     * "-0.123457". An empty string makes substring throw, and it comes back as "".
     */
    public static String formatFloor6(String s) {
        try {
            // A trailing decimal point means the number is still being typed; leave it as is
            if (!s.substring(s.length() - 1, s.length()).equals(".")) {
                final Double value = Double.parseDouble(s.replace(",", ""));
                final NumberFormat instance = NumberFormat.getNumberInstance(Locale.US);
                instance.setRoundingMode(RoundingMode.FLOOR);
                instance.setMaximumFractionDigits(6);
                final String s2 = instance.format(value);
                new StringBuilder("prettyFormatedNumericString  ").append(s).append(" : ").append(s2);
                s = s2;
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (s == null) {
                s = "";
            }
        }
        return s;
    }

    /**
     * This is the three-digit variant, so "2.0625" gives "2.063". It has the same fallback to the
     * unchanged input.
     */
    public static String formatString3(String s) {
        try {
            final Double value = Double.parseDouble(s);
            final NumberFormat instance = createNumberFormat(3);
            final String s2 = instance.format(value);
            new StringBuilder("prettyFormatedNumericString  ").append(s).append(" : ").append(s2);
            s = s2;
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (s == null) {
                s = "";
            }
        }
        return s;
    }

    /**
     * This is the four-digit variant, so "1000.12345" gives "1,000.1235".
     */
    public static String formatString4(String s) {
        try {
            final Double value = Double.parseDouble(s);
            final NumberFormat instance = createNumberFormat(4);
            final String s2 = instance.format(value);
            new StringBuilder("prettyFormatedNumericString  ").append(s).append(" : ").append(s2);
            s = s2;
        }
        catch (Throwable t) {
            t.printStackTrace();
            if (s == null) {
                s = "";
            }
        }
        return s;
    }

    /**
     * Decrypts n2 bytes of array from offset n; mode 2 is Cipher.DECRYPT_MODE. ECB with NoPadding
     * needs n2 to be a multiple of the 8-byte Blowfish block, or doFinal throws and null is
     * returned. The key is the UTF-8 bytes of the session encryption key, read on every call.
     */
    public static final byte[] decryptBlowfish(final byte[] array, final int n, final int n2) {
        byte[] result = null;
        try {
            final SecretKeySpec key = new SecretKeySpec(TradeSessionManager.getInstance().getEncryptionKey().getBytes("UTF-8"), "Blowfish");
            final Cipher instance = Cipher.getInstance("Blowfish/ECB/NoPadding");
            instance.init(2, key);
            result = instance.doFinal(array, n, n2);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Mode 1 is Cipher.ENCRYPT_MODE. No padding is added, so the array length must already be a
     * multiple of 8. Any failure, including a missing session key, returns null.
     */
    public static final byte[] encryptBlowfish(final byte[] array) {
        byte[] result = null;
        try {
            final SecretKeySpec key = new SecretKeySpec(TradeSessionManager.getInstance().getEncryptionKey().getBytes("UTF-8"), "Blowfish");
            final Cipher instance = Cipher.getInstance("Blowfish/ECB/NoPadding");
            new StringBuilder("encryptHexStringToBytes : ").append(instance.getClass());
            instance.init(1, key);
            new StringBuilder("encryptHexStringToBytes : ").append(array.length);
            result = instance.doFinal(array);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }

    /**
     * Missing keys and non-numeric values return 0.0, which a caller cannot tell apart from a
     * stored zero.
     */
    public static double getDouble(final JSONObject jsonObject, final String s) {
        double value = 0.0;
        try {
            value = Double.parseDouble(jsonObject.getString(s));
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return value;
    }

    /**
     * Integer.parseInt rejects fractional text, so a value like "12.0" yields 0.
     */
    public static int getInt(final JSONObject jsonObject, final String s) {
        int value = 0;
        try {
            value = Integer.parseInt(jsonObject.getString(s));
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return value;
    }

    /**
     * Values outside the long range or with a fraction fail and yield 0.
     */
    public static long getLong(final JSONObject jsonObject, final String s) {
        long value = 0L;
        try {
            value = Long.parseLong(jsonObject.getString(s));
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return value;
    }

    /**
     * The thresholds are strictly greater-than, so 2500000 gives "2.5M" but exactly 1000000 falls
     * to the K branch and gives "1000K". Negative values are never abbreviated. A failed read
     * returns "".
     */
    public static String getAbbreviatedNumber(final JSONObject jsonObject, final String s) {
        String s2 = "";
        try {
            double value = Double.parseDouble(jsonObject.getString(s));
            if (value > 1.0E9) {
                value /= 1.0E9;
                s2 = "B";
            }
            else if (value > 1000000.0) {
                value /= 1000000.0;
                s2 = "M";
            }
            else if (value > 1000.0) {
                value /= 1000.0;
                s2 = "K";
            }
            else {
                s2 = "";
            }
            s2 = formatDecimal2(value) + s2;
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return s2;
    }

    /**
     * Returns 0 for null, empty or non-integer text.
     */
    public static int parseIntSafe(final String s) {
        int value = 0;
        try {
            value = Integer.parseInt(s);
        }
        catch (Throwable t) {}
        return value;
    }

    /**
     * Returns 0.0 for null or unparsable text.
     */
    public static double parseDoubleSafe(final String s) {
        double value = 0.0;
        try {
            value = Double.parseDouble(s);
        }
        catch (Throwable t) {}
        return value;
    }

    /**
     * Uses the device's default time zone. The English locale keeps the digits ASCII.
     */
    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
    }

    /**
     * Reads the inflated data in 10240-byte chunks until read returns -1. The output buffer starts
     * at the compressed length and grows as needed. Input that is not gzip throws IOException, so
     * callers can check isGzipped first.
     */
    public static byte[] gunzip(final byte[] buf) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(buf.length);
        GZIPInputStream gzipInputStream = null;
        try {
            gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(buf));
            final byte[] array = new byte[10240];
            while (true) {
                final int read = gzipInputStream.read(array, 0, 10240);
                if (read <= 0) {
                    break;
                }
                byteArrayOutputStream.write(array, 0, read);
            }
            byteArrayOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        }
        finally {
            byteArrayOutputStream.close();
            if (gzipInputStream != null) {
                gzipInputStream.close();
            }
        }
    }

    /**
     * Checks the two-byte gzip magic header 0x1f 0x8b, which as signed bytes is 31 and -117. Null
     * or shorter arrays give false.
     */
    public static boolean isGzipped(final byte[] array) throws IOException {
        if (array == null || array.length < 2) {
            return false;
        }
        if (array[0] != 31 || array[1] != -117) {
            return false;
        }
        return true;
    }

    public static void logMemoryUsage() {
        // Divides the byte counts by 1048576 to express them in mebibytes.
        new StringBuilder("------- dumpMemoryUsage maxMemory :  ").append(Runtime.getRuntime().maxMemory() / 1048576.0).append(" , freeMemory : ").append(Runtime.getRuntime().freeMemory() / 1048576.0).append(" , totalMemory : ").append(Runtime.getRuntime().totalMemory() / 1048576.0);
    }

    /**
     * Reads the whole asset through the current activity's AssetManager and decodes it as UTF-8.
     * On an IOException it returns null. Only IOException is caught, so other exceptions reach the
     * caller.
     */
    public static final String readAssetFile(final String name) {
        String s = null;
        try {
            final AssetManager assets = ExtendedApplication.getCurrentActivity().getAssets();
            final InputStream open = assets.open(name);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = open.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            open.close();
            s = new String(out.toByteArray(), "UTF-8");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return s;
    }

    public static final String md5HexLower(final String s) {
        // Integer.toHexString already emits lowercase digits, so this returns the same text as
        // md5Hex.
        return md5Hex(s).toLowerCase();
    }

    /**
     * Hashes s.getBytes() in the platform default charset and returns 32 hex characters. If MD5 is
     * unavailable it logs the error and returns "".
     */
    public static final String md5Hex(final String s) {
        try {
            final MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(s.getBytes());
            final byte[] digest = instance.digest();
            final StringBuilder sb = new StringBuilder();
            for (int length = digest.length, i = 0; i < length; ++i) {
                String s2;
                // The mask gives 0 to 255 instead of a negative value, and the loop left-pads with
                // "0", so a byte of 10 becomes "0a" rather than "a".
                for (s2 = Integer.toHexString(digest[i] & 0xFF); s2.length() < 2; s2 = "0" + s2) {}
                sb.append(s2);
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException ex) {
            AppLogger.getAGlobal().logInfo(TradeConnection.stackTraceToString(ex));
            ex.printStackTrace();
            return "";
        }
    }

    public static boolean isNullOrEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    /**
     * "report.final.pdf" with "." gives "report.final". When there is no match, or when either
     * argument is null (the NPE is caught), it returns null.
     */
    public static String substringBeforeLast(final String str, final String s) {
        try {
            final int lastIndex = str.lastIndexOf(s);
            if (lastIndex != -1) {
                return str.substring(0, lastIndex);
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
