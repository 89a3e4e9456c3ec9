/*
 * Resolves theme-dependent resources from the theme setting, which is read from AppSettings on
 * every call. Drawable names get a "set2_" or "set1_" prefix for THEME_SET2 or THEME_SET1 and are
 * then looked up by name in the application package. Colour and style lookups choose between the
 * set1 and set2 ids in AppResources, with set1 as the starting value. Rise and fall text colours
 * also read the up/down colour setting and swap when it is inverted. applyBorderStyle replaces a
 * plain colour background with a bordered drawable.
 */
package hk.com.lanberel.quote;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.BorderDrawable;

public final class ThemeManager
{
    // Singleton

    static final ThemeManager INSTANCE = new ThemeManager();

    private ThemeManager()
    {

    }

    public static ThemeManager getInstance()
    {
        return INSTANCE;
    }

    // Method

    public final Drawable getThemedDrawable(String str)
    {
        // With theme 10 and a name of "icon", the lookup uses "set2_icon"; any theme other than 10
        // or 12 keeps the bare name.
        int activeTheme = getThemeSetting();
        if (activeTheme == AppSettings.THEME_SET2)
        {
            str = "set2_" + str;
        }
        else if (activeTheme == AppSettings.THEME_SET1)
        {
            str = "set1_" + str;
        }
        Context context = ExtendedApplication.getAppContext();
        Resources res1 = ExtendedApplication.getAppContext().getResources();
        // When no drawable has the built name, getIdentifier returns 0, and getDrawable then
        // throws Resources.NotFoundException.
        return res1.getDrawable(res1.getIdentifier(str, "drawable", context.getPackageName()));
    }

    /**
     * Builds the name the same way as getThemedDrawable but returns only the resource id, which is
     * 0 when no drawable matches, so callers can test for that before loading.
     */
    public final int getThemedDrawableId(String str)
    {
        int activeTheme = getThemeSetting();
        if (activeTheme == AppSettings.THEME_SET2)
        {
            str = "set2_" + str;
        }
        else if (activeTheme == AppSettings.THEME_SET1)
        {
        	str = "set1_" + str;
        }
        Context context = ExtendedApplication.getAppContext();
        Resources res1 = ExtendedApplication.getAppContext().getResources();
        return res1.getIdentifier(str, "drawable", context.getPackageName());
    }

    /**
     * Nothing is cached, so a value saved with AppSettings.setThemeSetting takes effect on the
     * next call.
     */
    public final int getThemeSetting()
    {
        return AppSettings.getInstance().getThemeSetting();
    }

    public final int getActiveAndroidTheme()
    {
        int activeTheme = getThemeSetting();
        // Starting from set1Theme means any stored theme other than THEME_SET2 gets the set1
        // style.
        int theme = AppResources.StyleIds.set1Theme;
        
        if (activeTheme == AppSettings.THEME_SET2)
        {
            theme = AppResources.StyleIds.set2Theme;
        }
        else if (activeTheme == AppSettings.THEME_SET1)
        {
            theme = AppResources.StyleIds.set1Theme;
        }
        return theme;
    }

    public final int getNavHeaderColor()
    {
        int activeTheme = getThemeSetting();
        Context context = ExtendedApplication.getAppContext();
        // The set1 colour is read first and kept as the result for any theme other than
        // THEME_SET2.
        int color = context.getResources().getColor(AppResources.ColorIds.set1NavHeader);

        if (activeTheme == AppSettings.THEME_SET2)
        {
            color = context.getResources().getColor(AppResources.ColorIds.set2NavHeader);
        }
        else if (activeTheme == AppSettings.THEME_SET1)
        {
            color = context.getResources().getColor(AppResources.ColorIds.set1NavHeader);
        }
        return color;
    }

    /**
     * Reads any colour id through the application context's resources, regardless of the active
     * theme.
     */
    public static int getColor2(int id)
    {
        Context context = ExtendedApplication.getAppContext();
        return context.getResources().getColor(id);
    }

    public final int getMainColor()
    {
        int activeTheme = getThemeSetting();
        Context context = ExtendedApplication.getAppContext();

        // Same fallback as the other colour getters: set1 unless the theme is THEME_SET2.
        int color = context.getResources().getColor(AppResources.ColorIds.set1Main);

        if (activeTheme == AppSettings.THEME_SET2)
        {
            color = context.getResources().getColor(AppResources.ColorIds.set2Main);
        }
        else if (activeTheme == AppSettings.THEME_SET1)
        {
            color = context.getResources().getColor(AppResources.ColorIds.set1Main);
        }
        return color;
    }

    public final int getControlColor()
    {
        int activeTheme = getThemeSetting();
        Context context = ExtendedApplication.getAppContext();

        // Same fallback: the set1 control colour unless the theme is THEME_SET2.
        int color = context.getResources().getColor(AppResources.ColorIds.set1Control);

        if (activeTheme == AppSettings.THEME_SET2)
        {
            color = context.getResources().getColor(AppResources.ColorIds.set2Control);
        }
        else if (activeTheme == AppSettings.THEME_SET1)
        {
            color = context.getResources().getColor(AppResources.ColorIds.set1Control);
        }
        return color;
    }

    /**
     * Under the default up/down setting, up text gets the rise colour; under any other setting it
     * gets the fall colour. For example, theme 12 with setting 11 gives set1Fall.
     */
    public final int getUpTextColour()
    {
        int activeTheme = getThemeSetting();
        int upDownColourSetting = AppSettings.getInstance().getUpDownColourSetting();

        Context context = ExtendedApplication.getAppContext();
        // The value 1 is returned unchanged when the theme is neither THEME_SET2 nor THEME_SET1,
        // since no colour is looked up then.
        int color = 1;

        if (activeTheme == AppSettings.THEME_SET2)
        {
            color = upDownColourSetting == AppSettings.UP_DOWN_COLOUR_DEFAULT ? context
                    .getResources().getColor(AppResources.ColorIds.set2Rise)
                    : context.getResources().getColor(AppResources.ColorIds.set2Fall);
        }
        else if (activeTheme == AppSettings.THEME_SET1)
        {
            color = upDownColourSetting == AppSettings.UP_DOWN_COLOUR_DEFAULT ? context
                    .getResources().getColor(AppResources.ColorIds.set1Rise)
                    : context.getResources().getColor(AppResources.ColorIds.set1Fall);
        }

        return color;
    }

    /**
     * Mirrors getUpTextColour: fall colour under the default setting and rise colour otherwise,
     * with 1 for any other theme.
     */
    public final int getDownTextColour()
    {
        int activeTheme = getThemeSetting();
        int upDownColourSetting = AppSettings.getInstance().getUpDownColourSetting();

        Context context = ExtendedApplication.getAppContext();
        int color = 1;

        if (activeTheme == AppSettings.THEME_SET2)
        {
            color = upDownColourSetting == AppSettings.UP_DOWN_COLOUR_DEFAULT ? context
                    .getResources().getColor(AppResources.ColorIds.set2Fall)
                    : context.getResources().getColor(AppResources.ColorIds.set2Rise);
        }
        else if (activeTheme == AppSettings.THEME_SET1)
        {
            color = upDownColourSetting == AppSettings.UP_DOWN_COLOUR_DEFAULT ? context
                    .getResources().getColor(AppResources.ColorIds.set1Fall)
                    : context.getResources().getColor(AppResources.ColorIds.set1Rise);
        }

        return color;
    }

    public final int getTableColor()
    {
        int activeTheme = getThemeSetting();
        Context context = ExtendedApplication.getAppContext();

        // All three paths read ColorIds.table, so the result does not depend on the theme.
        int color = context.getResources().getColor(AppResources.ColorIds.table);

        if (activeTheme == AppSettings.THEME_SET2)
        {
            color = context.getResources().getColor(AppResources.ColorIds.table);
        }
        else
        {
            color = context.getResources().getColor(AppResources.ColorIds.table);
        }
        return color;
    }

    // Utils

    public static void applyBorderStyle(View view, boolean l, boolean r, int selectedQtyBackgroundColor)
    {
        // Only a ColorDrawable background is replaced; a view with any other background, or none,
        // is left as it is.
        Drawable bkDrawable = view.getBackground();
        if (bkDrawable instanceof ColorDrawable)
        {
            ColorDrawable colorDraw = (ColorDrawable) bkDrawable;
            int color = colorDraw.getColor();
            BorderDrawable originalDrawable = new BorderDrawable();
            int c1 = color;
            // -1 keeps the view's own colour; any other colour replaces it.
            if (selectedQtyBackgroundColor != -1)
            {
                c1 = selectedQtyBackgroundColor;
            }
            String hex = Integer.toHexString(c1);
            new StringBuilder("applyBorderStyle toHexString : ").append(c1).append(" ").append(hex);
            originalDrawable.setFillColor(c1);
            // The first two edge flags are fixed at true, and the last two come from the l and r
            // arguments.
            originalDrawable.setEdges(true, true, l, r);
            view.setBackgroundDrawable(originalDrawable);
        }
    }
}
