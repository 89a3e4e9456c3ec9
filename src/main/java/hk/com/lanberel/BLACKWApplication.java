/*
 * Extends ExtendedApplication so that the process's Application decodes fifteen home-tile
 * drawables into public static bitmaps when it is created; other screens read them directly. It
 * also holds public static page addresses: six pages in three languages, picked by the En, ZhHk
 * and ZhCn suffixes.
 */
package hk.com.lanberel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hk.com.lanberel.blackw.trade.R;

/**
 * The BLACKW flavour's Application: the images and web pages of the home tiles.
 */
public class BLACKWApplication extends ExtendedApplication {

    /**
     * The first set of home tiles. Each one stays null until onCreate has run.
     */
    public static Bitmap landingImage1, landingImage2, landingImage3, landingImage4, landingImage5, landingImage6;
    /**
     * The second set of tiles, numbered from 2 up to 10.
     */
    public static Bitmap landing2Image2, landing2Image3, landing2Image4, landing2Image5, landing2Image6,
            landing2Image7, landing2Image8, landing2Image9, landing2Image10;

    /**
     * These are not final, so any code may point a page somewhere else at run time. Every reader
     * then sees the new address.
     */
    public static String webHomeEn = "http://web-server.example:28180/blackw/en/home.html";
    public static String webHomeZhHk = "http://web-server.example:28180/blackw/zh-hk/home.html";
    public static String webHomeZhCn = "http://web-server.example:28180/blackw/zh-cn/home.html";
    public static String webOpenAccountEn = "http://web-server.example:28180/blackw/en/open-account.html";
    public static String webOpenAccountZhHk = "http://web-server.example:28180/blackw/zh-hk/open-account.html";
    public static String webOpenAccountZhCn = "http://web-server.example:28180/blackw/zh-cn/open-account.html";
    public static String webPressReleasesEn = "http://web-server.example:28180/blackw/en/press-releases.html";
    public static String webPressReleasesZhHk = "http://web-server.example:28180/blackw/zh-hk/press-releases.html";
    public static String webPressReleasesZhCn = "http://web-server.example:28180/blackw/zh-cn/press-releases.html";
    public static String webContactEn = "http://web-server.example:28180/blackw/en/contact.html";
    public static String webContactZhHk = "http://web-server.example:28180/blackw/zh-hk/contact.html";
    public static String webContactZhCn = "http://web-server.example:28180/blackw/zh-cn/contact.html";
    public static String webStockOverviewEn = "http://web-server.example:28180/blackw/en/stock-overview.html";
    public static String webStockOverviewZhHk = "http://web-server.example:28180/blackw/zh-hk/stock-overview.html";
    public static String webStockOverviewZhCn = "http://web-server.example:28180/blackw/zh-cn/stock-overview.html";
    public static String webRootEn = "http://web-server.example:28180/blackw/en/index.html";
    public static String webRootZhHk = "http://web-server.example:28180/blackw/zh-hk/index.html";
    public static String webRootZhCn = "http://web-server.example:28180/blackw/zh-cn/index.html";

    @Override
    public void onCreate() {
        // The parent's setup runs first, so ExtendedApplication is ready before any tile is
        // decoded.
        super.onCreate();

        // Every tile is decoded on the main thread during startup. The static fields hold the
        // bitmaps for the life of the process.
        landingImage1 = image(R.drawable.landing_home);
        landingImage2 = image(R.drawable.landing_open_account);
        landingImage3 = image(R.drawable.landing_press_releases);
        landingImage4 = image(R.drawable.landing_contact);
        landingImage5 = image(R.drawable.landing_stock_overview);
        landingImage6 = image(R.drawable.landing_website);
        landing2Image2 = image(R.drawable.landing2_watchlist);
        landing2Image3 = image(R.drawable.landing2_buy_sell);
        landing2Image4 = image(R.drawable.landing2_quote);
        landing2Image5 = image(R.drawable.landing2_portfolio);
        landing2Image6 = image(R.drawable.landing2_order_journal);
        landing2Image7 = image(R.drawable.landing2_pending_order);
        landing2Image8 = image(R.drawable.landing2_ipo);
        landing2Image9 = image(R.drawable.landing2_cash_in_out);
        landing2Image10 = image(R.drawable.landing2_setting);
    }

    /**
     * decodeResource scales the image for the screen density. It returns null when the resource
     * cannot be decoded, so any tile field may be null.
     */
    private Bitmap image(int drawableId) {
        return BitmapFactory.decodeResource(getResources(), drawableId);
    }
}
