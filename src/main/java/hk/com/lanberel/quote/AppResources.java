/*
 * Caches a LayoutInflater bound to the current activity (or the application context when there is
 * none) and to the active theme, plus one default SharedPreferences file opened on first use.
 */
package hk.com.lanberel.quote;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;

import hk.com.lanberel.ExtendedApplication;

/**
 * Singleton AppResources it returns : 1. android sharedPreferences 2. android LayoutInflater
 */
public final class AppResources {

	// Static instance
	final static AppResources instance = new AppResources();

	public static AppResources getInstance() {
		return instance;
	}

	/**
	 * Package-private so AppLanguage can null it, which forces the next getLayoutInflater call to
	 * build a new one.
	 */
	LayoutInflater layoutInflater = null;
	private int layoutInflaterTheme = 0;
	private SharedPreferences defaultPreferences = null;
	private static String defaultPreferenceName = "default_preference";

	public final LayoutInflater getLayoutInflater() {
		Context context = null;
		context = ExtendedApplication.getCurrentActivity();
		if (context == null) {
			context = ExtendedApplication.getAppContext();
		}
		int theme = ThemeManager.getInstance().getActiveAndroidTheme();
		// Rebuilt when none is cached, when the context changed, or when the theme changed; the
		// theme is set on the context before the inflater is fetched.
		if (layoutInflater == null || layoutInflater.getContext() != context || layoutInflaterTheme != theme) {
			context.setTheme(theme);
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflaterTheme = theme;
		}
		return layoutInflater;
	}

	public final SharedPreferences getDefaultSharedPreferences() {
		if (defaultPreferences == null) {
			defaultPreferences = ExtendedApplication.getAppContext().getSharedPreferences(defaultPreferenceName, Context.MODE_PRIVATE);
		}
		return defaultPreferences;
	}

}
