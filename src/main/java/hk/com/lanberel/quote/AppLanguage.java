/*
 * Keeps the app language as a number (1 English, 2 Traditional Chinese, 3 Simplified Chinese) in a
 * private SharedPreferences file named after the package. It translates that number for other
 * layers: a web-service locale string, an Android Locale applied to the base resources, and the
 * market-info Language setting. setCurrentAppLanguage stores the value and then reloads, so
 * readers see the new value right away. Static helpers resolve string resources by id or by name.
 */
package hk.com.lanberel.quote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums.Language;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.logging.AppLogger;

import java.util.Locale;

/**
 * provides singleton access to manipulate the language selection
 */
public final class AppLanguage {

    private final static AppLanguage instance = new AppLanguage();
    /**
     * Read once when the singleton is built; it is the fallback for an unset preference and the
     * second-level fallback in getWebserviceLocale.
     */
    int defaultLanguage = ExtendedApplication.getInstance().getDEFAULT_LANGUAGE();

    public static String languagePrefKey = ExtendedApplication.getAppContext()
            .getPackageName() + ".applang";

    private AppLanguage() {
    }

    public static AppLanguage getInstance() {
        return instance;
    }

    public final String getXMLMessageLanguageKey() {
        return AppLanguage.getInstance().getWebserviceLocale();
    }

    /**
     * getCurrentAppLangauge already returns defaultLanguage when nothing is stored, so the inner
     * branch applies only to a stored value outside 1–3; e.g. stored 0 with default 3 gives "gb",
     * and if the default is also out of range the result is "big5".
     */
    public final String getWebserviceLocale() {
        String ret = null;

        int currentLanguage = AppLanguage.getInstance().getCurrentAppLangauge();
        if (currentLanguage == 1) {
            ret = "eng";
        } else if (currentLanguage == 2) {
            ret = "big5";
        } else if (currentLanguage == 3) {
            ret = "gb";
        } else {
            // Use defaultLanguage
            if (AppLanguage.getInstance().defaultLanguage == 1) {
                ret = "eng";
            } else if (AppLanguage.getInstance().defaultLanguage == 2) {
                ret = "big5";
            } else if (AppLanguage.getInstance().defaultLanguage == 3) {
                ret = "gb";
            } else {
                ret = "big5"; // def default
            }
        }

        return ret;
    }

    /**
     * @return 1 - English, 2 - Traditional Chinese, 3 - Simple Chinese
     */

    public final int getCurrentAppLangauge() {
        SharedPreferences sharedPrefs = ExtendedApplication.getAppContext().getSharedPreferences(
                ExtendedApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        int language = sharedPrefs.getInt(languagePrefKey, defaultLanguage);
        return language;
    }

    public final void setCurrentAppLanguage(int language) {
        SharedPreferences sharedPrefs = ExtendedApplication.getAppContext().getSharedPreferences(
                ExtendedApplication.getAppContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(languagePrefKey, language);

        // commit writes synchronously before the reload below runs.
        editor.commit();

        reloadCurrentAppLanguage();
    }

    public final void reloadCurrentAppLanguage() {
        int currentLanguage = AppLanguage.getInstance().getCurrentAppLangauge();
        Locale locale = null;
        Language ketradeLang = Language.English;

        // A stored value outside 1–3 leaves locale null, so nothing changes beyond logging, and
        // ketradeLang keeps English only for the log line.
        if (currentLanguage == 1) {
            locale = new Locale("en");
            ketradeLang = Language.English;
        } else if (currentLanguage == 2) {
            locale = new Locale("zh", "TW");
            ketradeLang = Language.CHT;
        }else if (currentLanguage == 3) {
            locale = new Locale("zh", "CN");
            ketradeLang = Language.CHS;
        }
        AppLogger.getAGlobal().logInfo("reloadCurrentAppLanguage : " +  ketradeLang);

        if ( locale == null ) {
            AppLogger.getAGlobal().logInfo("reloadCurrentAppLanguage locale is null");
        }else {

            // Sets both the JVM default Locale and the base context's resource configuration, so
            // strings loaded through that context afterwards use the new language.
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            Resources resources = ExtendedApplication.getInstance()
                    .getBaseContext().getResources();

            resources.updateConfiguration(config, ExtendedApplication
                    .getInstance().getBaseContext().getResources()
                    .getDisplayMetrics());

            AppLogger.getAGlobal().logInfo("reloadCurrentAppLanguage start to relaod done : " + ketradeLang);
            hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().setLanguage(ketradeLang);
            // rows inflated from now on take the new language, not the screen that cached the inflater
            AppResources.getInstance().layoutInflater = null;
            AppLogger.getAGlobal().logInfo("reloadCurrentAppLanguage reload done : " + ketradeLang);

        }
    }

    /**
     * Shortcut to fetch the full string based on resource id
     */
    public static String getStringById(int id) {
        String value = "";
        Context context = ExtendedApplication.getAppContext();
        // Unlike getStringByName there is no fallback; an unknown id makes getString throw.
        value = context.getString(id);
        return value;
    }

    /**
     * @param name
     * @return string, if can't find return the lower-cased name
     */
    public static String getStringByName(String name) {
        String value = name;
        try {
            // For example "Login_Title" is looked up as login_title; when no such string exists,
            // getIdentifier returns 0, getString throws, and the lower-cased name is returned. A
            // null name throws before lowering, and null is returned.
            value = name.toLowerCase();
            // lower first
            Context context = ExtendedApplication.getAppContext();
            int viewId = ExtendedApplication
                    .getAppContext()
                    .getResources()
                    .getIdentifier(value,
                            "string", context.getPackageName());

            value = ExtendedApplication.getAppContext().getString(viewId);
        } catch (Exception e) {
        } // catch
        return value;
    }

}
