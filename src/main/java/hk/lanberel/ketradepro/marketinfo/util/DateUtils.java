/*
 * Formats and parses dates with a new SimpleDateFormat for the given pattern on each call. A bad
 * pattern or input gives an empty string or null instead of an exception.
 */
package hk.lanberel.ketradepro.marketinfo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtils
{
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public static String format4(Date date, String pattern)
	{
		String r = "";
	  try
	  {
	  	r = new SimpleDateFormat(pattern).format(date);
		}
	  catch (Exception e)
		{
	  	// suppress any exception
		}

		return r;
	}

	public static Date parse(String dateStr, String pattern)
	{
		Date d = null;

		SimpleDateFormat fmt = new SimpleDateFormat(pattern);

		try
		{
			d = fmt.parse(dateStr);
		}
		catch (Exception e)
		{
			// suppress any exception
		}

		return d;
	}
}
