/*
 * Static Android helpers that share one application context, which setGlobalContext must store
 * before the others are used. Resources and display metrics are looked up from it on first use and
 * cached in static fields, so later calls return those first values. The rest posts runnables to
 * the main looper, shows toasts, and shows or hides the keyboard. It also filters input to letters
 * and digits, builds intents with extras, formats the current time, and looks up string resources
 * by name.
 */
package hk.lanberel.ketradepro.marketinfo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Utilities closely relative to Android platform.
 */
public final class AndroidUtils
{
	/**
	 * Set only by setGlobalContext; every helper that reads it throws NullPointerException if
	 * called before that.
	 */
	static Context appContext;
	private static android.content.res.Resources resources;
  private static android.util.DisplayMetrics displayMetrics;

	/**
	 * Stores the application context used by these helpers.
	 *
	 * @param ctx the context to set
	 */
	public static void setGlobalContext(Context ctx)
  {
    // The application context is stored instead of the passed one, so this static field never
    // keeps an Activity alive.
    appContext = ctx.getApplicationContext();
  }

  public static Context getGlobalContext()
  {
    return appContext;
  }

  public static android.content.res.Resources getGlobalResources()
  {
    if (resources == null)
    {
			// Cached on the first call and never refreshed.
			resources = appContext.getResources();
    }
    
    return resources;
  }

  public static void postToMainThreadDelayed(Runnable runnable, long delayMillis)
  {
    // A new main-looper Handler each call, so this works from any thread; a delay of 0 still
    // queues behind pending messages.
    new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
  }

  /**
   * Execute the given Runnable in main thread.
   *
   * @param runnable the Runnable.
   */
  public static void postToMainThread(Runnable runnable)
  {
    new Handler(Looper.getMainLooper()).post(runnable);
  }
  
  public static void showToast(final String message)
  {
  	// Posted to the main thread so a toast can be requested from a background thread.
  	postToMainThreadDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        Toast.makeText(AndroidUtils.appContext, message, Toast.LENGTH_SHORT).show();
      }
    }, 0);
  }

  public static int getActionBarSizePx()
  {
    android.util.DisplayMetrics metrics = getGloableMetrics();
    // Converts 28 dp to pixels, with +0.5 rounding on the int cast. Example: density 2.625 gives
    // 73.5 + 0.5 = 74.0, which is 74 px.
    return (int) (28 * metrics.density + 0.5f);
  }

  public static android.util.DisplayMetrics getGloableMetrics()
  {
    if (displayMetrics == null)
    {
      // Read once from the default display; later size or orientation changes are not reflected in
      // the cached metrics.
      android.view.WindowManager wm = (android.view.WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
      android.util.DisplayMetrics dm = new android.util.DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(dm);
      displayMetrics = dm;
    }

    return displayMetrics;
  }

  private static final InputFilter digitLetterFilter = new InputFilter()
  {
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
      for (int i = start; i < end; i++)
      {
        // Any single non-letter, non-digit char rejects the whole inserted chunk by returning "".
        // For example, pasting "ab-1" inserts nothing, while returning null accepts the input
        // unchanged.
        if (!Character.isLetterOrDigit(source.charAt(i)))
        {
          return "";
        }
      }

      return null;
    }
  };

  public static void setEditTextFilterDigitAndLetter(EditText editText)
  {
    // setFilters replaces any filters the EditText already had, such as a length limit.
    editText.setFilters(new InputFilter[] { digitLetterFilter });
  }

  public static void showKeyboard(EditText editText)
  {
    // Focus comes first so the input method has a target view.
    editText.requestFocus();
    InputMethodManager imm = (InputMethodManager) AndroidUtils.getGlobalContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
  }

  public static void hideKeyboard(EditText editText)
  {
    editText.clearFocus();
    InputMethodManager imm = (InputMethodManager) AndroidUtils.getGlobalContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  }

	/**
	 * Create intent.
	 *
	 * @param action action string
	 * @return a new {@link android.content.Intent}
	 */
  public static Intent newIntent(String action)
  {
    return new Intent(action);
  }

  public static Intent createIntentWithExtra(String action, String extraName, Serializable extra)
  {
    Intent intent = new Intent(action);
    intent.putExtra(extraName, extra);
    return intent;
  }

  public static Intent createIntentWithSerializableAndString(String action, String extraName0, Serializable extra0, String extraName1, String extra1)
  {
    Intent intent = new Intent(action);
    intent.putExtra(extraName0, extra0);
    intent.putExtra(extraName1, extra1);
    return intent;
  }

	public static Intent createIntentWithThreeExtras(String action, String extraName0, Serializable extra0, String extraName1, Serializable extra1, String extraName2, Serializable extra2)
	{
		Intent intent = new Intent(action);
		intent.putExtra(extraName0, extra0);
		intent.putExtra(extraName1, extra1);
		intent.putExtra(extraName2, extra2);
		return intent;
	}

	public static Intent createIntentWithFourExtras(String action, String extraName0, Serializable extra0, String extraName1, Serializable extra1, String extraName2, Serializable extra2, String extraName3, Serializable extra3)
	{
		Intent intent = new Intent(action);
		intent.putExtra(extraName0, extra0);
		intent.putExtra(extraName1, extra1);
		intent.putExtra(extraName2, extra2);
		intent.putExtra(extraName3, extra3);
		return intent;
	}

  public static boolean isIntentResolvable(Intent intent)
  {
		try
		{
			// Returns false both when no activity matches and when the lookup throws.
			return AndroidUtils.getGlobalContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
  }

  public static String getDefaultYYYYMMDDHHMMTimeString()
  {
    // The English locale keeps the digits ASCII; the time is in the device's default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    long t = new Date().getTime();
    return sdf.format(t);
  }

  public static String getDefaultYYYYMMDDHHMMSSTimeString()
  {
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    long t = new Date().getTime();
    return sdf.format(t);
  }
  
	public static String getStringResourceOrDefault(String name, String defaultValue)
	{
		try
		{
			String packageName = appContext.getPackageName();
			// getIdentifier returns 0 for an unknown name, and getString(0) throws, so the catch
			// returns defaultValue; a null appContext ends the same way.
			int resId = appContext.getResources().getIdentifier(name, "string", packageName);
			return appContext.getString(resId);
		}
		catch (Throwable ignore)
		{
		}
		return defaultValue;
	}
}
