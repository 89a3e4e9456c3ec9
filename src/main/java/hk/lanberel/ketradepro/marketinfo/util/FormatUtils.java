package hk.lanberel.ketradepro.marketinfo.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.io.UnsupportedEncodingException;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Utilities for format control
 */
public final class FormatUtils
{
	/**
	 * English symbols keep the decimal separator '.' whatever the device locale is.
	 */
	private static DecimalFormat plainFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	private static DecimalFormat groupingFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	private static DecimalFormat compactFormat = null;

  static
  {
    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
    otherSymbols.setGroupingSeparator(',');

    groupingFormat.setGroupingUsed(true);
    groupingFormat.setGroupingSize(3);
    // This replaces the English symbols with default-locale ones and forces only the grouping
    // separator to ','. The decimal separator of groupingFormat therefore follows the device
    // locale.
    groupingFormat.setDecimalFormatSymbols(otherSymbols);
    groupingFormat.setMinimumFractionDigits(0);

    plainFormat.setMinimumFractionDigits(0);
  }

  /**
   * Format double two decimal places.
   *
   * @param value value to format
   * @return the formatted string
   */
  public static String formatTwoDecimals(double value)
  {
    // String.format uses the default locale, so the decimal separator may not be '.'.
    return String.format("%.2f", value);
  }

	/**
	 * Format double percentage.
	 *
	 * @param value  the value
	 * @return string
	 */
	public static String formatPercent(double value)
	{
		return String.format("%.2f%%", value);
	}

  /**
   * Format double two decimal places. If value is not greater than 0, return an empty string.
   *
   * @param value value to format
   * @return the formatted string
   */
  public static String formatTwoDecimalsOrBlank(double value)
  {
    return value <= 0.0 ? "" : String.format("%.2f", value);
  }

  /**
   * @see #formatTwoDecimals(double)
   */
  public static String formatThreeDecimalsOrBlank(double value)
  {
    return value <= 0.0 ? "" : String.format("%.3f", value);
  }

  /**
   * Format double grouped
   */
  public static String formatGrouped(double value, int decimalDigits)
  {
    // Builds a pattern such as "%,.2f" for 2 digits, so 1234.5 becomes "1,234.50". decimalDigits
    // must be non-negative.
    return String.format(String.format("%%,.%df", decimalDigits), value);
  }

	/**
	 * Changes the shared groupingFormat, so the limit stays until the next call. Calls from
	 * several threads can interfere. For example, (1234.5678, 2) gives "1,234.57".
	 */
	public static String formatWithMaxDigits(double value, int maxFracDigits)
	{
		groupingFormat.setMaximumFractionDigits(maxFracDigits);
		return groupingFormat.format(value);
	}

  /**
   * Try to parse the given string as int, returning 0 if it cannot be parsed.
   */
  public static int parseIntOrZero(String str)
  {
    int i = 0;
    try
    {
      // Null, blank or out-of-range input gives 0, which cannot be told apart from a real "0".
      i = Integer.parseInt(str);
    }
    catch (Exception ignore)
    {
    }

    return i;
  }

  /**
   * Try to parse the given string as double, returning 0 if it cannot be parsed.
   */
  public static double parseDoubleOrZero(String str)
  {
    double d = 0.0;
    try
    {
      d = Double.parseDouble(str);
    }
    catch (Exception ignore)
    {
    }

    return d;
  }

  /**
   * return "" if str is null
   */
  public static String nullToEmpty(String str)
  {
    return str == null ? "" : str;
  }

  /**
   * Append string with color
   */
  public static SpannableStringBuilder appendColored(SpannableStringBuilder sb, String str, int color)
  {
    sb.append(str);
    // The span covers only the text just appended. INCLUSIVE_INCLUSIVE makes text later inserted
    // at either edge take the same colour.
    sb.setSpan(new ForegroundColorSpan(color), sb.length() - str.length(), sb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
    return sb;
  }

	/**
	 * Returns true if this string is not empty and contains only digits.
	 */
	public static boolean isDigits(String text)
	{
		// A null text throws NullPointerException.
		return text.matches("[0-9]+");
	}

	/**
	 * Returns 32 lowercase hex characters, or null if MD5 or UTF-8 is unavailable.
	 */
	public static String md5Hex(String string)
	{
		String md5Hex = null;

		byte[] md5Bytes;
		try
		{
			MessageDigest crypt = MessageDigest.getInstance("MD5");
			md5Bytes = crypt.digest(string.getBytes("UTF-8"));
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return md5Hex;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return md5Hex;
		}

		StringBuilder hexString = new StringBuilder(2 * md5Bytes.length);

		for (int i = 0; i < md5Bytes.length; i++)
		{
			// Integer.toHexString drops the leading zero, so a byte 0x0a must be padded to "0a" to
			// keep two characters per byte.
			if ((0xff & md5Bytes[i]) < 0x10)
			{
				hexString.append("0");
			}
			hexString.append(Integer.toHexString(0xFF & md5Bytes[i]));
		}

		md5Hex = hexString.toString();

		return md5Hex;
	}

	public static String formatAbbreviated(double value)
	{
		double quo = value;
		String suf = "";
		if (value > 1e9)
		{
			quo = value / 1e9;
			suf = "B";
		}
		else if (value > 1e6)
		{
			quo = value / 1e6;
			suf = "M";
		}
		else if (value > 1e3)
		{
			quo = value / 1e3;
			suf = "K";
		}
		if (compactFormat == null)
		{
			// "#.##" drops trailing zeros, so 2.50 prints as "2.5". With HALF_UP, 1,234,567
			// becomes "1.23M".
			compactFormat = new DecimalFormat("#.##");
			compactFormat.setRoundingMode(RoundingMode.HALF_UP);
		}
		String res = compactFormat.format(quo) + suf;
		return res;
	}

}
