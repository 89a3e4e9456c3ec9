/*
 * Reads twelve theme colours from app resources once, when the singleton is built at class
 * initialization, and chooses colours and icons for price moves and stocks. Because the
 * constructor calls AndroidUtils.getGlobalContext(), the global context must be set before this
 * class is first used. riseFallColor and riseFallIconRes use the same sign test, and one shared
 * flag swaps rise and fall in both. The two static icon methods return null when no rule matches.
 */
package hk.lanberel.ketradepro.marketinfo;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import hk.lanberel.ketradepro.AppResources;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

public final class ColorPalette {

    public int riseColor;
    public int fallColor;
    public int textColor;
    public int dividerColor;
    public int accentColor;
    public int headerColor;
    public int highlightColor;
    public int backgroundColor;
    public int titleColor;
    public int hintColor;
    public int labelColor;
    public int unchangedColor;

    private static ColorPalette instance = new ColorPalette();

    /**
     * Lives on the shared instance, so setting it changes results for every caller.
     */
    private boolean riseFallInverted = false;

    private ColorPalette(){
        Resources res = AndroidUtils.getGlobalContext().getResources();
        textColor =res.getColor(AppResources.ColorIds.text_color);
        titleColor = res.getColor(AppResources.ColorIds.title_color);
        backgroundColor = res.getColor(AppResources.ColorIds.background_color);
        unchangedColor = res.getColor(AppResources.ColorIds.unchanged_color);
        highlightColor = res.getColor(AppResources.ColorIds.highlight_color);
        headerColor= res.getColor(AppResources.ColorIds.header_color);
        accentColor = res.getColor(AppResources.ColorIds.accent_color);
        dividerColor = res.getColor(AppResources.ColorIds.divider_color);
        riseColor = res.getColor(AppResources.ColorIds.rise_color);
        fallColor = res.getColor(AppResources.ColorIds.fall_color);
        labelColor = res.getColor(AppResources.ColorIds.label_color);
        hintColor = res.getColor(AppResources.ColorIds.hint_color);
    }

    public static ColorPalette getInstance() {
        return instance;
    }

    /**
     * Positive diff gives riseColor, negative fallColor, zero unchangedColor; inverted, 0.5 gives
     * fallColor. NaN fails both comparisons and gives unchangedColor.
     */
    public final int riseFallColor(double diff){
        if(riseFallInverted){
            return diff > 0 ? fallColor : (diff < 0 ? riseColor : unchangedColor);
        }
        else{
            return diff > 0 ? riseColor : (diff < 0 ? fallColor : unchangedColor);
        }
    }

    public final int riseFallIconRes(double diff){
        if(riseFallInverted){
            return diff > 0 ? AppResources.DrawableIds.ic_fall : (diff < 0? AppResources.DrawableIds.ic_rise : AppResources.DrawableIds.ic_unchanged);
        }
        else {
            return diff > 0 ? AppResources.DrawableIds.ic_rise : (diff < 0 ? AppResources.DrawableIds.ic_fall : AppResources.DrawableIds.ic_unchanged);
        }
    }

    public final void setRiseFallColorInverted(boolean flag) {
        riseFallInverted = flag;
    }

    /**
     * The Shanghai flag is tested first, so a stock with both flags gets ic_sh_hk; otherwise only
     * types 3 and 4 get an icon and any other type returns null.
     */
    public static Drawable getMarketIcon(Stock stock) {
        Drawable icon = null;

        if(stock.isSHHK)
            icon = AndroidUtils.getGlobalContext().getResources().getDrawable(AppResources.DrawableIds.ic_sh_hk);
        else if(stock.isSZHK)
            icon =  AndroidUtils.getGlobalContext().getResources().getDrawable(AppResources.DrawableIds.ic_sz_hk);
        else {
            switch (stock.type) {
                case 3:
                    icon =  AndroidUtils.getGlobalContext().getResources().getDrawable(AppResources.DrawableIds.ic_stock_type_3);
                    break;
                case 4:
                    icon =  AndroidUtils.getGlobalContext().getResources().getDrawable(AppResources.DrawableIds.ic_stock_type_4);
                    break;
                default:
                    break;
            }
        }
        return icon;
    }

    public static Drawable getShareTypeIcon(Stock stock) {
        // A-share is tested before H-share; a stock that is neither returns null.
        if(stock.isAShare())
            return AndroidUtils.getGlobalContext().getResources().getDrawable(AppResources.DrawableIds.ic_a_share);
        else if(stock.isHShare())
            return AndroidUtils.getGlobalContext().getResources().getDrawable(AppResources.DrawableIds.ic_h_share);
        else
            return null;
    }
}
