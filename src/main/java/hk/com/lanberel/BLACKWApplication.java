package hk.com.lanberel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hk.com.lanberel.blackw.trade.R;
import hk.lanberel.ketradepro.WrapperHolder;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;

/**
 * The BLACKW flavour's Application: the home tiles' images and web pages, and the disclaimer URL
 * prefix of its screens. onCreate also gives the market-info module its context and its bridge to
 * the trading app.
 */
public class BLACKWApplication extends ExtendedApplication {


    public static Bitmap landingImage1, landingImage2, landingImage3, landingImage4, landingImage5, landingImage6;
    public static Bitmap landing2Image2, landing2Image3, landing2Image4, landing2Image5, landing2Image6,
            landing2Image7, landing2Image8, landing2Image9, landing2Image10;

    public static String webHomeEn = "http://corp.example/blackw/en/index.html";
    public static String webHomeZhHk = "http://corp.example/blackw/zh-hk/index.html";
    public static String webHomeZhCn = "http://corp.example/blackw/zh-cn/index.html";
    public static String webOpenAccountEn = "http://corp.example/blackw/en/open-account.html";
    public static String webOpenAccountZhHk = "http://corp.example/blackw/zh-hk/open-account.html";
    public static String webOpenAccountZhCn = "http://corp.example/blackw/zh-cn/open-account.html";
    public static String webPressReleasesEn = "http://corp.example/blackw/en/press-releases.html";
    public static String webPressReleasesZhHk = "http://corp.example/blackw/zh-hk/press-releases.html";
    public static String webPressReleasesZhCn = "http://corp.example/blackw/zh-cn/press-releases.html";
    public static String webContactEn = "http://corp.example/blackw/en/contact.html";
    public static String webContactZhHk = "http://corp.example/blackw/zh-hk/contact.html";
    public static String webContactZhCn = "http://corp.example/blackw/zh-cn/contact.html";
    public static String webStockOverviewEn = "http://corp.example/blackw/en/stock-overview.html";
    public static String webStockOverviewZhHk = "http://corp.example/blackw/zh-hk/stock-overview.html";
    public static String webStockOverviewZhCn = "http://corp.example/blackw/zh-cn/stock-overview.html";
    public static String webRootEn = "http://corp.example/blackw/en/";
    public static String webRootZhHk = "http://corp.example/blackw/zh-hk/";
    public static String webRootZhCn = "http://corp.example/blackw/zh-cn/";

    @Override
    public void onCreate() {
        super.onCreate();
        AndroidUtils.setGlobalContext(this);
        WrapperHolder.setWrapperInstance(QuoteBridge.getInstance());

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

    private Bitmap image(int drawableId) {
        return BitmapFactory.decodeResource(getResources(), drawableId);
    }
}
