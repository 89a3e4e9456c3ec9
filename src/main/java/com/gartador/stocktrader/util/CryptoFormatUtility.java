/*
 * Holds shared number formats, AES helpers and Android resource loaders behind a lazily created
 * singleton. The fifteen static DecimalFormat fields stay null until the first getInstance call
 * builds them all, and applySymbols checks each one against the two public separator fields. The
 * encrypt and decrypt paths both take key bytes straight from the password, run a JCE AES cipher
 * and exchange the result as hex text. The JSON and XML loaders and getScreenWidth all reach the
 * Android context through AppContext, and the loaders log and swallow failures, returning an empty
 * or partial result instead of throwing.
 */
package com.gartador.stocktrader.util;

import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import com.gartador.stocktrader.exception.ValueException;

/**
 * Static General Utility Functions
 *
 */
public final class CryptoFormatUtility {
    /* Class variables */
    private static DecimalFormat        negIntFormat           = null;
    /**
     * Like every DecimalFormat field here, this stays null until getInstance runs once, so a
     * caller that reads a format must go through getInstance first.
     */
    private static DecimalFormat        posIntFormat           = null;
    private static DecimalFormat        intFormat              = null;
    private static DecimalFormat        negFraction3to5Format  = null;
    private static DecimalFormat        posFraction3to5Format  = null;
    private static DecimalFormat        fraction3to5Format     = null;
    private static DecimalFormat        negFraction1Format     = null;
    private static DecimalFormat        posFraction1Format     = null;
    private static DecimalFormat        fraction1Format        = null;
    private static DecimalFormat        negFraction6Format     = null;
    private static DecimalFormat        posFraction6Format     = null;
    private static DecimalFormat        fraction6Format        = null;
    private static DecimalFormat        negFraction2Format     = null;
    private static DecimalFormat        posFraction2Format     = null;
    private static DecimalFormat        fraction2Format        = null;
    private static CryptoFormatUtility instance = null;
    /**
     * These are the separators that applySymbols compares against; they are read only while
     * getInstance builds the formats, so changing them later leaves existing formats as they are.
     */
    public static char                  groupingSeparator      = ',';
    public static char                  decimalSeparator       = '.';
    
	/**
	 * Get singleton instance; the number formats are built on the first call
	 */
	public synchronized static CryptoFormatUtility getInstance() {
		// The method is synchronized, so only one thread can see instance as null and build the
		// formats; later calls just return the same object.
		if (instance == null) {
			instance = new CryptoFormatUtility();
			// Negative Integer format
			negIntFormat = new DecimalFormat();
			// The format has no fraction digits, so with US symbols 1234.6 becomes "1,235" under
			// the default half-even rounding.
			negIntFormat.setNegativePrefix("-");
			negIntFormat.setMinimumFractionDigits(0);
			negIntFormat.setMaximumFractionDigits(0);
			applySymbols(negIntFormat);
			// Positive Integer format
			posIntFormat = new DecimalFormat();
			// Only the positive prefix is set to "+", so 5 becomes "+5" while a negative value
			// keeps the default "-".
			posIntFormat.setPositivePrefix("+");
			posIntFormat.setMinimumFractionDigits(0);
			posIntFormat.setMaximumFractionDigits(0);
			applySymbols(posIntFormat);
			// Pure Integer format
			intFormat = new DecimalFormat();
			intFormat.setMinimumFractionDigits(0);
			intFormat.setMaximumFractionDigits(0);
			applySymbols(intFormat);
			// Negative 3 to 5 Fractionw/Comma format
			negFraction3to5Format = new DecimalFormat();
			negFraction3to5Format.setNegativePrefix("-");
			// Three to five fraction digits: 1.5 becomes "1.500" and 1.123456 becomes "1.12346".
			negFraction3to5Format.setMinimumFractionDigits(3);
			negFraction3to5Format.setMaximumFractionDigits(5);
			applySymbols(negFraction3to5Format);
			// Positive 3 to 5 Fractionw/Comma format
			posFraction3to5Format = new DecimalFormat();
			posFraction3to5Format.setPositivePrefix("+");
			posFraction3to5Format.setMinimumFractionDigits(3);
			posFraction3to5Format.setMaximumFractionDigits(5);
			applySymbols(posFraction3to5Format);
			// 3 to 5 Fraction format
			fraction3to5Format = new DecimalFormat();
			fraction3to5Format.setMinimumFractionDigits(3);
			fraction3to5Format.setMaximumFractionDigits(5);
			applySymbols(fraction3to5Format);
			// Negative 1 Fractionw/Comma format
			negFraction1Format = new DecimalFormat();
			negFraction1Format.setNegativePrefix("-");
			// The minimum and maximum are both 1, so every value shows exactly one decimal, and
			// 2.04 becomes "2.0".
			negFraction1Format.setMaximumFractionDigits(1);
			negFraction1Format.setMinimumFractionDigits(1);
			applySymbols(negFraction1Format);
			// Positive 1 Fractionw/Comma format
			posFraction1Format = new DecimalFormat();
			posFraction1Format.setPositivePrefix("+");
			posFraction1Format.setMaximumFractionDigits(1);
			posFraction1Format.setMinimumFractionDigits(1);
			applySymbols(posFraction1Format);
			// 1 Fraction format
			fraction1Format = new DecimalFormat();
			fraction1Format.setMaximumFractionDigits(1);
			fraction1Format.setMinimumFractionDigits(1);
			applySymbols(fraction1Format);
			// Negative 2 Fractionw/Comma format
			negFraction2Format = new DecimalFormat();
			negFraction2Format.setNegativePrefix("-");
			negFraction2Format.setMaximumFractionDigits(2);
			negFraction2Format.setMinimumFractionDigits(2);
			applySymbols(negFraction2Format);
			// Positive 2 Fractionw/Comma format
			posFraction2Format = new DecimalFormat();
			posFraction2Format.setPositivePrefix("+");
			posFraction2Format.setMaximumFractionDigits(2);
			posFraction2Format.setMinimumFractionDigits(2);
			applySymbols(posFraction2Format);
			// 2 Fraction format
			fraction2Format = new DecimalFormat();
			fraction2Format.setMaximumFractionDigits(2);
			fraction2Format.setMinimumFractionDigits(2);
			applySymbols(fraction2Format);
			// Negative 6 Fractionw/Comma format
			negFraction6Format = new DecimalFormat();
			// Six fixed fraction digits, so 0.5 becomes "0.500000".
			negFraction6Format.setNegativePrefix("-");
			negFraction6Format.setMaximumFractionDigits(6);
			negFraction6Format.setMinimumFractionDigits(6);
			applySymbols(negFraction6Format);
			// Positive 6 Fractionw/Comma format
			posFraction6Format = new DecimalFormat();
			posFraction6Format.setPositivePrefix("+");
			posFraction6Format.setMaximumFractionDigits(6);
			posFraction6Format.setMinimumFractionDigits(6);
			applySymbols(posFraction6Format);
			// 6 Fraction format
			fraction6Format = new DecimalFormat();
			fraction6Format.setMaximumFractionDigits(6);
			fraction6Format.setMinimumFractionDigits(6);
			applySymbols(fraction6Format);
		}
		return instance;
	}
	
	/**
	 * Constructor is hidden for singleton pattern
	 */
	private CryptoFormatUtility() {
	}
	
	/**
	 * AES encryption, hex encoded result
	 */
	public static String encrypt(String text, String key) {
		// Returns the hex text, or null when any step of the encryption fails.
		return aesEncrypt(text, key);
	}
	
	private static String aesEncrypt(String text, String password) {
		byte[] salt = null, plaintext = null;
		Cipher cipher = null;
		// Derive a key
		salt = password.getBytes();
        SecretKeySpec skeySpec = null;
		try {
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			KeyGenerator kg = KeyGenerator.getInstance("AES");	
			kg.init(128, sr);
	        skeySpec = new SecretKeySpec(salt, "AES");
		} catch (Exception e) {
			if (AppConfig.DEBUG) Log.e("Utility", "AES secret key spec error");
		}
		// Encrypt the text
		try {
			// The bare "AES" transformation uses the provider's default mode and padding, so
			// aesDecrypt must ask for the same string to reverse it.
			cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// The text is encoded as UTF-8. Despite its name, plaintext ends up holding the cipher
			// output, and it stays null if any call in this block throws.
			plaintext = cipher.doFinal(text.getBytes("UTF-8"));
		} catch (Exception e) {
			if (AppConfig.DEBUG) Log.e("Utility", "AES encryption error");
		}
		if (plaintext == null) {
			return null;
		}
		// Each byte becomes two hex characters, so one 16-byte block gives 32 characters.
		return new String(org.apache.commons.codec.binary.Hex.encodeHex(plaintext));
	}
	
	/**
	 * AES decryption of hex encoded text
	 */
	public static String decrypt(String text, String key) {
		return aesDecrypt(text, key);
	}
	
	private static String aesDecrypt(String text, String password) {
		byte[] salt = null, encrypted = null, decrypted = null;
		Cipher cipher = null;
		try {
			// decodeHex throws on an odd length or a non-hex character, and the method then
			// returns null before any key work.
			encrypted = org.apache.commons.codec.binary.Hex.decodeHex(text.toCharArray());
		} catch (org.apache.commons.codec.DecoderException e) {
			if (AppConfig.DEBUG) Log.e("Utility", "Hex decoding error");
			return null;
		}
		// Derive a key
		salt = password.getBytes();
        SecretKeySpec skeySpec = null;
		try {
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			KeyGenerator kg = KeyGenerator.getInstance("AES");	
			kg.init(128, sr);
	        skeySpec = new SecretKeySpec(salt, "AES");
		} catch (Exception e) {
			if (AppConfig.DEBUG) Log.e("Utility", "AES secret key spec error");
		}
		// Decrypt the text
		try {
			cipher = Cipher.getInstance("AES");
			// If building skeySpec failed, it is still null here, init throws, and the catch
			// leaves decrypted as null.
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			decrypted = cipher.doFinal(encrypted);
		} catch (Exception e) {
			if (AppConfig.DEBUG) Log.e("Utility", "AES decryption error");
		}
		if (decrypted == null) {
			return null;
		}
		// The bytes are turned back into text with the platform default charset.
		return new String(decrypted);
	}
	
	/**
	 * Load JSON Formatted Raw Resource File
	 */
	public static JSONObject loadJsonResource(String file) {
		JSONObject result = null;
        // The resource is looked up by name under the "raw" type. This line sits outside the try,
        // so a failure to open the resource reaches the caller instead of falling back to an empty
        // object.
        InputStream stream = AppContext.getInstance().getContext().getResources().openRawResource(AppContext.getInstance().getContext().getResources().getIdentifier(file, "raw", AppContext.getInstance().getContext().getPackageName()));
        try {
        	// Read resource into buffer
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	byte[] buffer = new byte[8192];
        	int count;
            // Copies the stream in 8 KB chunks until read returns -1.
            while ((count = stream.read(buffer)) != -1) {
            	out.write(buffer, 0, count);
            }
            stream.close();
            // Return JSONObject
            result = new JSONObject(new String(out.toByteArray(), "utf-8"));
        } catch (Exception e) {
        	if (AppConfig.DEBUG) Log.e("Utility", "Exception while reading " + file + " - " + e.getMessage());
        }
        // Fall back to an empty object on errors
        if (result == null) {
        	result = new JSONObject();
        }
        return result;
	}
	
	/**
	 * Load Key:Value mapping from XML
	 */
	public static Map<String, String> loadXmlMap(String file) {
		Map<String, String> result = new HashMap<String, String>();
		// The resource is found by name under the "xml" type in the app's own package.
		XmlResourceParser parser = AppContext.getInstance().getContext().getResources().getXml(AppContext.getInstance().getContext().getResources().getIdentifier(file, "xml", AppContext.getInstance().getContext().getPackageName()));
        try {
            String key = null, value = null;
        	// Loops until END_DOCUMENT. The key comes from an entry start tag and the value from
        	// the text event that follows it.
        	for (int event = parser.next(); ; event = parser.next()) {
				if (event == XmlResourceParser.START_TAG) {
					if (parser.getName().equals("entry")) {
						key = parser.getAttributeValue(null, "key");
						if (key == null)
							throw new ValueException("Key is NULL");
					}
				} else if (event == XmlResourceParser.TEXT) {
					value = parser.getText();
					if (value == null)
						throw new ValueException("Value is NULL");
				} else if (event == XmlResourceParser.END_TAG) {
					// Key and value are not cleared between entries, so any end tag re-puts the
					// latest pair. An end tag reached before both are set throws, and the catch
					// returns what was mapped so far.
					if (value != null && key != null)
						result.put(key, value);
					else
						throw new ValueException("Key or Value is NULL");
				}
				if (event == XmlResourceParser.END_DOCUMENT) {
					break;
				}
        	}
        } catch (Exception e) {
        	if (AppConfig.DEBUG) Log.e("Utility", "Exception while mapping - " + e.getMessage());
        } finally {
        	// The parser is closed whether parsing finished or stopped on an exception.
        	parser.close();
        }
		return result;
	}
	
	/**
	 * Screen width
	 * Return value in dp unit
	 */
	public final Integer getScreenWidth() {
		// Divides pixel width by display density and truncates, so 1080 px at density 3.0 gives
		// 360 dp.
		return (int) (AppContext.getInstance().getContext().getResources().getDisplayMetrics().widthPixels / AppContext.getInstance().getContext().getResources().getDisplayMetrics().density);
	}
    
	/**
	 * For number formating only - 
	 * falls back to US symbols when the default separators differ
	 * Apply to DecimalFormat only
	 */
	private static void applySymbols(DecimalFormat decFormat) {
		// If either locale separator differs from the configured characters, the whole symbol set
		// is replaced with US symbols. For example, a locale that uses ',' as its decimal
		// separator is switched to '.'.
		if (decFormat.getDecimalFormatSymbols().getGroupingSeparator() != groupingSeparator || decFormat.getDecimalFormatSymbols().getDecimalSeparator() != decimalSeparator) {
			decFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		}
	}
}
