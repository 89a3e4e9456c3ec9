package hk.com.lanberel.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.UiWait;
import hk.com.lanberel.ui.activity.DisclaimerActivity;

/** The disclaimer screen's banner: the bundled one for the language, hidden while banners are off. */
@RunWith(RobolectricTestRunner.class)
public class AdsViewTest {

    /** The language a switch sets process-wide; given back so later test classes see it as found. */
    private final Runnable restore = UiWait.keepMarketInfoSettings();

    @After
    public void tearDown() {
        restore.run();
    }

    @Test
    public void bannerFollowsTheLanguageAndStaysHiddenWhileBannersAreOff() {
        AppLanguage.getInstance().setCurrentAppLanguage(3);
        DisclaimerActivity activity = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        AdsView ads = (AdsView) activity.findViewById(AppResources.IdRes.adsView);
        Bitmap shown = ((BitmapDrawable) ads.getDrawable()).getBitmap();
        Bitmap sc = BitmapFactory.decodeResource(activity.getResources(), AppResources.DrawableRes.bannerSc);
        assertEquals(sc.getPixel(0, 0), shown.getPixel(0, 0));
        assertEquals(View.INVISIBLE, ads.getVisibility());
        assertEquals(0, ads.getLayoutParams().height);
    }
}
