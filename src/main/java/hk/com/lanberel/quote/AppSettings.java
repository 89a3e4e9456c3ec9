/*
 * Stores user preferences in the default SharedPreferences. Each preference sits under a key made
 * of the application package name plus a fixed suffix. Getters are instance methods reached
 * through the eagerly built INSTANCE, and each falls back to a default when the key is absent.
 * Every setter except setComfirmationTimeoutOnOff is static and returns the result of commit().
 * Changing the up/down colour setting also pushes the new value into ColorPalette.
 * getComfirmationTimeout combines the stored on/off flag with a timeout string from the trade
 * session's user setting, and updateLastProcessProductMasterTime tracks a numeric time string and
 * reports whether a later one arrived.
 */
package hk.com.lanberel.quote;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.xml.model.user_setting_response;

public final class AppSettings
{
    /**
     * Theme values are plain ints stored under themeSettingKey; the theme lookups in ThemeManager
     * only branch on THEME_SET2 (10) and THEME_SET1 (12).
     */
    public static int THEME_OPTION_8 = 8;
	public static int THEME_OPTION_9 = 9;
	public static int THEME_SET2 = 10;
	public static int THEME_OPTION_11 = 11;

	public static int THEME_SET1 = 12;
	
	public static int THEME_OPTION_13 = 13;
	public static int THEME_OPTION_14 = 14;
	public static int THEME_OPTION_15 = 15;
	public static int DEFAULT_THEME_SETTING = THEME_SET2;

	public static int CONDITION_TRADE_OPTION_20 = 20;
	public static int CONDITION_TRADE_DEFAULT = 21;

	/**
	 * These share the numbers 10 and 11 with THEME_SET2 and THEME_OPTION_11, but they are stored
	 * under upDownColourSettingKey, so the two settings never collide.
	 */
	public static int UP_DOWN_COLOUR_DEFAULT = 10;
	public static int UP_DOWN_COLOUR_INVERTED = 11;

	/**
	 * All keys are computed once, when the class initialises, from
	 * ExtendedApplication.getAppContext(), so that call must already return a context when
	 * AppSettings is first touched; the empty-string concatenation does not change the key.
	 */
	public static String themeSettingKey = ExtendedApplication.getAppContext().getPackageName() + "" + ".THEME_SETTING_KEY";
	public static String comfirmationTimeoutOnOffKey = ExtendedApplication.getAppContext().getPackageName() + "" + ".ORDER_COMFIRMATION_ON_FF";
	public static String defaultOrderQuantityKey = ExtendedApplication.getAppContext().getPackageName() + "" + ".DEFAULT_ORDER_QUANTITY_KEY";
	public static String upDownColourSettingKey = ExtendedApplication.getAppContext().getPackageName() + "" + ".UP_DOWN_COLOUR_SETTING_KEY";
	public static String conditionTradeSettingKey = ExtendedApplication.getAppContext().getPackageName() + "" + ".CONDITION_TRADE_SETTING_KEY";
	public static String saveUsernameSettingKey = ExtendedApplication.getAppContext().getPackageName() + "" + ".SAVE_USERNAME_SETTING_KEY";
	public static String savedUsernameKey = ExtendedApplication.getAppContext().getPackageName() + "" + ".SAVED_USERNAME_KEY";
	public static String lanberelManualDomainKey = ExtendedApplication.getAppContext().getPackageName() + ".LANBEREL_MANUAL_DOMAIN";
	public static String lanberelManualPortKey = ExtendedApplication.getAppContext().getPackageName() + ".LANBEREL_MANUAL_PORT";
	public static String fcmTokenKey = ExtendedApplication.getAppContext().getPackageName() + ".FCM_TOKEN";
	public static String lastProcessProductMasterTimeKey = ExtendedApplication.getAppContext().getPackageName() + ".LAST_PROCESS_PRODUCT_MASTER_TIME_KEY";
	public static String apiServerIndexKey = ExtendedApplication.getAppContext().getPackageName() + "" + ".API_SERVER_INDEX_KEY";


	/**
	 * Created eagerly at class load; static helpers such as applyRiseFallColourSetting read the
	 * preferences through it.
	 */
	static final AppSettings INSTANCE = new AppSettings();

	private AppSettings()
	{

	}

	/**
	 * Returns -1 when the on/off flag is false, or when any step throws and the Throwable is
	 * swallowed: a null user setting, a null timeout string, or non-numeric text. With the flag on
	 * and a timeout of "30", it returns 30.
	 */
	public long getComfirmationTimeout()
	{
		Long ret = (long) -1;
		try
		{
			if (getComfirmationTimeoutOnOff() == true)
			{
				user_setting_response user_setting_response = TradeSessionManager.getInstance().getUserSetting();
				String defaultComfirmationTimeout = user_setting_response.getDefaultComfirmationTimeout();
				ret = Long.parseLong(defaultComfirmationTimeout);
			}
		}
		catch (Throwable th)
		{

		}
		return ret;
	}

	public boolean getComfirmationTimeoutOnOff()
	{
		SharedPreferences con = AppResources.getInstance().getDefaultSharedPreferences();
		// When the key was never written, the default comes from the
		// defaultComfirmationTimeoutOnOff field of the application instance.
		return con.getBoolean(comfirmationTimeoutOnOffKey, ExtendedApplication.getInstance().defaultComfirmationTimeoutOnOff);
	}
	
	public void setComfirmationTimeoutOnOff(boolean value)
	{
		SharedPreferences prefs = AppResources.getInstance().getDefaultSharedPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		// commit() writes synchronously, and its success flag is dropped here, unlike the static
		// setters.
		edit.putBoolean(comfirmationTimeoutOnOffKey, value).commit();
	}
	
	public int getThemeSetting()
	{
		SharedPreferences con = AppResources.getInstance().getDefaultSharedPreferences();
		// Falls back to THEME_SET2 (10) when nothing has been stored.
		return con.getInt(themeSettingKey, DEFAULT_THEME_SETTING);
	}

	public static boolean setThemeSetting(int themeSetting)
	{
		SharedPreferences prefs = AppResources.getInstance().getDefaultSharedPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(themeSettingKey, themeSetting);
		return edit.commit();
	}

	public int getUpDownColourSetting()
	{
		SharedPreferences con = AppResources.getInstance().getDefaultSharedPreferences();
		return con.getInt(upDownColourSettingKey, UP_DOWN_COLOUR_DEFAULT);
	}

	public static boolean setUpDownColourSetting(int upDownColourSetting)
	{
		SharedPreferences prefs = AppResources.getInstance().getDefaultSharedPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(upDownColourSettingKey, upDownColourSetting);
		// The value must be committed before applyRiseFallColourSetting runs, because that method
		// reads the setting back from preferences instead of taking it as an argument.
		boolean flag = edit.commit();
		applyRiseFallColourSetting();
		return flag;
	}

	public int getDefaultOrderQuantity()
	{
		SharedPreferences con = AppResources.getInstance().getDefaultSharedPreferences();
		// Defaults to a quantity of 1.
		return con.getInt(defaultOrderQuantityKey, 1);
	}

	public static boolean setDefaultOrderQuantity(int value)
	{
		SharedPreferences prefs = AppResources.getInstance().getDefaultSharedPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(defaultOrderQuantityKey, value);
		return edit.commit();
	}

	public int getConditionTradeSetting()
	{
		SharedPreferences con = AppResources.getInstance().getDefaultSharedPreferences();
		// Defaults to CONDITION_TRADE_DEFAULT (21).
		return con.getInt(conditionTradeSettingKey, CONDITION_TRADE_DEFAULT);
	}

	public static boolean setConditionTradeSetting(int value)
	{
		SharedPreferences prefs = AppResources.getInstance().getDefaultSharedPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt(conditionTradeSettingKey, value);
		return edit.commit();
	}

	public String getSavedUsername()
	{
		SharedPreferences con = AppResources.getInstance().getDefaultSharedPreferences();
		// Returns an empty string, not null, when no username has been saved.
		return con.getString(savedUsernameKey, "");
	}

	public static boolean setSavedUsername(String value)
	{
		SharedPreferences prefs = AppResources.getInstance().getDefaultSharedPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(savedUsernameKey, value);
		return edit.commit();
	}

	public boolean getSaveUsernameSetting()
	{
		SharedPreferences con = AppResources.getInstance().getDefaultSharedPreferences();
		return con.getBoolean(saveUsernameSettingKey, false);
	}

	public static boolean setSaveUsernameSetting(boolean value)
	{
		SharedPreferences prefs = AppResources.getInstance().getDefaultSharedPreferences();
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(saveUsernameSettingKey, value);
		return edit.commit();
	}

	public String getFcmToken()
	{
		SharedPreferences con = AppResources.getInstance().getDefaultSharedPreferences();
		// Returns null when no token has been stored.
		return con.getString(fcmTokenKey, null);
	}

	/**
	 * Only the stored value 11 (UP_DOWN_COLOUR_INVERTED) turns inversion on; 10 or any other value
	 * turns it off.
	 */
	public static void applyRiseFallColourSetting()
	{
		if (INSTANCE.getUpDownColourSetting() == AppSettings.UP_DOWN_COLOUR_INVERTED)
		{
			ColorPalette.getInstance().setRiseFallColorInverted(true);
		}
		else
		{
			ColorPalette.getInstance().setRiseFallColorInverted(false);
		}
	}

	// Stores the given time and reports whether it is newer than the stored one
	@SuppressLint("LongLogTag")
    public static boolean updateLastProcessProductMasterTime(String str)
	{
		// Stays false for null or empty input, for the first value ever stored, for unparsable
		// numbers, and for a time that is not later than the stored one.
		boolean hasProcessNewerTime = false;
		try
		{
			if(str!=null)
			if(str.equals("")== false)
			{
				SharedPreferences prefs = AppResources.getInstance().getDefaultSharedPreferences();
				
				// local last
				String last = prefs.getString(lastProcessProductMasterTimeKey, null);
				last = prefs.getString(lastProcessProductMasterTimeKey, null);

				// With nothing stored yet, the value is saved without any comparison, so the first
				// call returns false.
				if(last==null || last.equals("")==true)
				{
					// first time
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(lastProcessProductMasterTimeKey, str);
					edit.commit();
				}
				else
				{
					// If either string is not a number, NumberFormatException is caught before
					// anything is written, so the stored value is left unchanged.
					long localLastTiming = Long.parseLong(last);
					long currentTiming = Long.parseLong(str);
	
					// Any positive time overwrites the stored one, even an earlier one. With "200"
					// stored, "150" replaces it and returns false, while "300" replaces it and
					// returns true. A value of "0" is never stored.
					if (currentTiming > 0)
					{
						SharedPreferences.Editor edit = prefs.edit();
						edit.putString(lastProcessProductMasterTimeKey, str);
						edit.commit();
					}
					if (currentTiming > localLastTiming)
						hasProcessNewerTime = true;
				}
			}
		}
		catch (Throwable th)
		{

		}

		return hasProcessNewerTime;
	}
	
	public static AppSettings getInstance()
	{
		return INSTANCE;
	}
}
