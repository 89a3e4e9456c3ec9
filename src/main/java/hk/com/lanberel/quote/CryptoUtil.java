/*
 * Encrypts text or bytes with Triple DES or Blowfish and turns byte arrays into lowercase hex.
 * Every method is static and shares no state. The key is the UTF-8 bytes of the key string, used
 * directly.
 */
package hk.com.lanberel.quote;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {
    private static final CryptoUtil instance = new CryptoUtil();
    final String hexChars = "0123456789abcdef";

    public static CryptoUtil getInstance() {
        return instance;
    }

    public static byte[] encryptDesEde(String text, String key) throws Exception {
        // The key string's UTF-8 bytes become the key as they are, so their length must suit
        // DESede or cipher.init throws to the caller.
        byte[] keyBytes = key.getBytes("UTF-8");
        SecretKeySpec spec = new SecretKeySpec(keyBytes, "DESede");
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE; ECB with PKCS5 padding accepts text of any length.
        cipher.init(1, spec);
        return cipher.doFinal(text.getBytes("utf-8"));
    }

    public static byte[] encryptBlowfish(byte[] data, String key) {
        byte[] encrypted;
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes("UTF-8"), "Blowfish");
            // NoPadding means data must be a whole number of 8-byte Blowfish blocks, or doFinal
            // throws; any exception here makes the method return null.
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding");
            new StringBuilder("encryptHexStringToBytes : ").append(cipher.getClass());
            cipher.init(1, spec);
            new StringBuilder("encryptHexStringToBytes : ").append(data.length);
            encrypted = cipher.doFinal(data);
        } catch (Throwable e) {
            e.printStackTrace();
            encrypted = null;
        }

        return encrypted;
    }

    public static String toHexString(byte[] bytes) {
        String hex;
        if (bytes == null) {
            hex = null;
        } else {
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            String hexChars = "0123456789abcdef";
            for (byte b : bytes) {
                // Each byte gives two characters, high nibble first; masking after int promotion
                // handles negative bytes, e.g. -85 (0xAB) gives 'a' then 'b'.
                builder.append(hexChars.charAt((b & 0xf0) >> 4)).append(hexChars.charAt(b & 0xf));
            }
            hex = builder.toString();
        }

        return hex;
    }
}
