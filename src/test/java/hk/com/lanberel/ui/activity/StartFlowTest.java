/*
 * Checks the start flow of both launcher splash screens and the pre-login screens they open. It
 * covers the 2 s delay and how leaving the splash holds it back, the first page each screen shows,
 * drawer navigation with back and the exit confirmation, and a progress dialog shown from two
 * threads. afterSplash builds a launcher, advances the main looper by 2 s, checks that the splash
 * finished and started the expected screen, and builds that screen from the same intent.
 * keepLanguage and restoreLanguage bracket every test. The web tests fetch the loaded page over
 * HTTP from stub servers.
 */
package hk.com.lanberel.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import hk.com.lanberel.BLACKWApplication;
import hk.com.lanberel.blackw.trade.R;
import hk.com.lanberel.ui.fragment.BeforeLoginHomeFragment;
import hk.com.lanberel.ui.fragment.LoginFragment;
import hk.com.lanberel.ui.fragment.SettingsFragment2;
import hk.lanberel.ketradepro.marketinfo.AppSettings;
import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import marketinfo.MarketInfoServer;
import stubservers.WebPageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Each launcher shows its splash, and 2 s later opens its pre-login screen on the first page. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** The pre-login screen sets the market-info language and the default locale; given back for later test classes. */
    private MarketInfoEnums.Language marketInfoLanguage;
    private Locale locale;

    @Before
    public void keepLanguage() {
        // Captured before each test so that restoreLanguage can put the values back whatever the
        // test changed.
        marketInfoLanguage = AppSettings.getInstance().getLanguage();
        locale = Locale.getDefault();
    }

    @After
    public void restoreLanguage() {
        AppSettings.getInstance().setLanguage(marketInfoLanguage);
        Locale.setDefault(locale);
    }

    /**
     * T gives each test the concrete screen type, checked against the started intent's component.
     */
    private static <T extends Activity> T afterSplash(Class<? extends SplashActivity> launcher, Class<T> expected) {
        SplashActivity splash = Robolectric.buildActivity(launcher).setup().get();
        // Advancing exactly 2 s of looper time reaches the splash's delayed start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The splash must have finished itself once it started the next screen.
        assertTrue(splash.isFinishing());
        T main = Robolectric.buildActivity(expected, next).setup().get();
        // Idling runs the fragment work the new screen posts, so its first page exists when the
        // screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void splashOpensLoginPage() {
        BeforeLoginMainActivity main = afterSplash(SplashActivity.class, BeforeLoginMainActivity.class);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.contentFrame) instanceof LoginFragment);
        assertTrue(main.findViewById(R.id.login_username).isShown());
        assertTrue(main.findViewById(R.id.login_password).isShown());
    }

    @Test
    public void splashLeftWithinTwoSecondsOpensTheLoginPageOnlyAfterReturning() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is paused and stopped within the 2 s, and then 3 s of looper time must start
        // nothing, because the delayed start is held while the splash is stopped.
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
        // After it comes back, another 2 s are needed before the login screen opens.
        c.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BeforeLoginMainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void progressShownThenHiddenFromAWorkerThreadDoesNotStay() throws Exception {
        final BeforeLoginMainActivity main = afterSplash(SplashActivity.class, BeforeLoginMainActivity.class);
        // A first show and hide on the main thread ensures a dialog exists for getLatestDialog
        // below.
        main.showProgress();
        main.hideProgress();
        shadowOf(Looper.getMainLooper()).idle();
        // The worker's show and hide may be posted to the main looper; idling after join runs
        // them, and the latest dialog must end up hidden.
        Thread worker = new Thread(() -> { main.showProgress(); main.hideProgress(); });
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void blackwSplashOpensHomeTiles() {
        BLACKWBeforeLoginMainActivity main = afterSplash(BLACKWSplashActivity.class, BLACKWBeforeLoginMainActivity.class);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.contentFrame) instanceof BeforeLoginHomeFragment);
        // The home grid must hold six tiles.
        assertEquals(6, ((GridView) main.findViewById(R.id.kimengHomeGridView)).getAdapter().getCount());
    }

    @Test
    public void drawerPageThenBackReturnsToLoginThenExitFinishes() {
        BeforeLoginMainActivity main = afterSplash(SplashActivity.class, BeforeLoginMainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer_before_login_list_view);
        // performItemClick accepts a null view; position 1 opens the drawer's second page, tagged
        // page_1.
        drawer.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("page_1") instanceof SettingsFragment2);
        // Pages are hidden rather than replaced, so page_0 stays in the manager.
        assertTrue(main.getFragmentManager().findFragmentByTag("page_0").isHidden());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back returns to page_0 and reports the key as handled.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.getFragmentManager().findFragmentByTag("page_0").isHidden());
        assertTrue(main.getFragmentManager().findFragmentByTag("page_1").isHidden());

        // Back on the first page asks before exiting, and OK then finishes the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.exitConfirmMessage), shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeFooterDisclaimerOpensTheDisclaimerPage() throws Exception {
        // The disclaimer page is served by the market-info stub server.
        MarketInfoServer.start();
        BLACKWBeforeLoginMainActivity main = afterSplash(BLACKWSplashActivity.class, BLACKWBeforeLoginMainActivity.class);
        main.findViewById(R.id.disclaimer_button).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SecWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The intent carries the disclaimer URL with a trailing & appended.
        assertEquals(BLACKWApplication.getDisclaimerUrl() + "&", page.getStringExtra(SecWebViewActivity.contentUrlKey));
        // served() fetches the page over HTTP, so this checks the server's real content.
        assertTrue(served(page).contains("<h1>Disclaimer</h1>"));
    }

    @Test
    public void homeTileOpensItsPageAsTheWebServerServesIt() throws Exception {
        WebPageServer web = WebPageServer.start();
        try {
            BLACKWBeforeLoginMainActivity main = afterSplash(BLACKWSplashActivity.class, BLACKWBeforeLoginMainActivity.class);
            GridView tiles = (GridView) main.findViewById(R.id.kimengHomeGridView);
            // Tapping the first tile starts the web page screen with the home page's address.
            tiles.performItemClick(tiles.getChildAt(0), 0, 0);
            assertTrue(served(shadowOf(main).getNextStartedActivity()).contains("<h1>Home</h1>"));
        } finally {
            // Stopped in finally, so a failing check does not leave the server running for later
            // tests.
            web.stop();
        }
    }

    /** Starts the web page screen by its intent and fetches the page it loads. */
    private static String served(Intent page) throws Exception {
        // Robolectric's WebView loads nothing, so this reads the URL the WebView was last given
        // and fetches it directly.
        SecWebViewActivity web = Robolectric.buildActivity(SecWebViewActivity.class, page).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // try-with-resources closes the stream, and the whole body is read and decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
