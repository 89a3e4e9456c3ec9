/*
 * Drives the settings page, page 2 of the before-login main activity, and in one test the
 * after-login activity. It runs under Robolectric against the replacement market-info server and a
 * ServerSession, which are started before each test and stopped after it. Tests that need a login
 * call authenticateClient and poll TradeSessionManager with UiWait.await before any screen is
 * built. Pages are looked up by tag after the main looper is idled, since a language pick rebuilds
 * them.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.QuoteBridge;
import hk.com.lanberel.ServerSession;
import hk.com.lanberel.ui.UiWait;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.QuoteMeterManager;
import hk.com.lanberel.quote.WatchlistManager;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BLACKWBeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import marketinfo.MarketInfoServer;

/** The settings page of the second flow (SettingsFragment) against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlow2Test {

    private ServerSession session;
    private BLACKWBeforeLoginMainActivity activity;
    private ActivityController<BLACKWBeforeLoginMainActivity> main;

    @Before
    public void setUp() throws Exception {
        MarketInfoServer.start();
        session = new ServerSession();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Builds and fully sets up a fresh before-login activity, switches to page 2 and returns that
     * page's root view through shown.
     */
    private View openSettings() {
        main = Robolectric.buildActivity(BLACKWBeforeLoginMainActivity.class).setup();
        activity = main.get();
        activity.goToPage(2);
        return shown("page_2");
    }

    /** The page shown now, by its tag, in the activity as a language pick rebuilt it. */
    private View shown(String page) {
        // Idling first lets a pending fragment commit or rebuild finish, so the tag lookup finds
        // the current page. The visibility assert fails the test if that page is not the one on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Fragment f = main.get().getFragmentManager().findFragmentByTag(page);
        assertTrue(f.isVisible());
        return f.getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void quoteMeterCountsComeFromTheServiceAndGrowWithQuotesUsed() throws Exception {
        RequestMessageBuilder.authenticateClient("QM1", "demo1234");
        UiWait.await(() -> TradeSessionManager.getInstance().isLoggedIn());
        final View page = openSettings();
        assertEquals(View.VISIBLE, page.findViewById(AppResources.IdRes.quote_meter_layout).getVisibility());
        // The total is awaited because the counts arrive asynchronously after the page shows. Once
        // it reads 20, used 0 and remaining 20 are expected at once.
        UiWait.await(() -> text(page, AppResources.IdRes.total_count_text).equals("20"));
        assertEquals("0", text(page, AppResources.IdRes.used_count_text));
        assertEquals("20", text(page, AppResources.IdRes.remaining_count_text));

        // two HKEX quotes opened on a market-info screen are charged to the account
        final long charged = QuoteMeterManager.getInstance().lastRequest;
        // charged is the meter's request counter before registration. Two codes must advance it by
        // exactly two, one per quote.
        QuoteBridge.getInstance().queuePriceRegistrations(new String[] {"HKEX:00005", "HKEX:00700"});
        UiWait.await(() -> QuoteMeterManager.getInstance().lastRequest == charged + 2);
        // The test leaves page 2 and comes back before it waits for the new used count, and it
        // still reads the same page view afterwards.
        activity.goToPage(0);
        activity.goToPage(2);
        // Worked numbers: total 20 minus used 2 leaves remaining 18.
        UiWait.await(() -> text(page, AppResources.IdRes.used_count_text).equals("2"));
        assertEquals("18", text(page, AppResources.IdRes.remaining_count_text));
        assertEquals("20", text(page, AppResources.IdRes.total_count_text));
    }

    /**
     * With manual server entry on, touching the server label opens a dialog. Pressing OK with only
     * a port filled must show the empty-host toast and leave the default trade server address
     * unchanged.
     */
    @Test
    public void manualServerWithAnEmptyHostIsRefused() {
        // This is a static switch, so it is cleared in finally to keep it out of later tests in
        // the same process.
        ExtendedApplication.manualServerEnabled = true;
        try {
            View label = openSettings().findViewById(AppResources.IdRes.server_setting_text);
            String before = TradeSessionManager.getInstance().getDefaultTradeServerAddress();
            long t = SystemClock.uptimeMillis();
            label.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
            label.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertNotNull(dialog);
            ((EditText) dialog.findViewById(AppResources.IdRes.server_port_edit)).setText("28121");
            // The host field is left empty. The looper is idled after OK so the toast is posted
            // before it is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(AppResources.StringIds.host_empty_message), ShadowToast.getTextOfLatestToast());
            assertEquals(before, TradeSessionManager.getInstance().getDefaultTradeServerAddress());
        } finally {
            ExtendedApplication.manualServerEnabled = false;
        }
    }

    /**
     * Each radio sets a language code: first gives 2, second 3, third 1. The rebuilt page's
     * change-password label follows each pick. Finally the home page's LOGIN must still open page
     * 1.
     */
    @Test
    public void languageRadiosSetTheLanguageTheyShowAndTheSettingsPageStaysInIt() {
        ((RadioButton) openSettings().findViewById(AppResources.IdRes.language_first_button)).setChecked(true);
        assertEquals(2, AppLanguage.getInstance().getCurrentAppLangauge());
        assertEquals("更改登入密碼", text(shown("page_2"), AppResources.IdRes.change_password_button));
        ((RadioButton) shown("page_2").findViewById(AppResources.IdRes.language_second_button)).setChecked(true);
        assertEquals(3, AppLanguage.getInstance().getCurrentAppLangauge());
        assertEquals("更改登录密码", text(shown("page_2"), AppResources.IdRes.change_password_button));
        ((RadioButton) shown("page_2").findViewById(AppResources.IdRes.language_third_button)).setChecked(true);
        assertEquals(1, AppLanguage.getInstance().getCurrentAppLangauge());
        assertEquals("Change login password", text(shown("page_2"), AppResources.IdRes.change_password_button));
        // main.get() reaches whatever activity the picks left, so page 0's login button is found
        // in the current instance.
        main.get().goToPage(0);
        shown("page_0").findViewById(hk.com.lanberel.blackw.trade.R.id.loginButton).performClick();
        shown("page_1"); // the home page's LOGIN opens the login page after the picks
    }

    /**
     * Logs in, adds one HKEX product, shows the watchlist on page 1, and then switches language
     * from page 9. The single watchlist row must then carry the remove label in the new language.
     */
    @Test
    public void chineseChosenAfterTheWatchlistWasShownReachesItsRows() throws Exception {
        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        UiWait.await(() -> TradeSessionManager.getInstance().isLoggedIn() && TradeSessionManager.getInstance().isInitCompleted());
        WatchlistManager.getInstance().addProduct("HKEX", "00005");
        ActivityController<BLACKWAfterLoginMainActivity> main = Robolectric.buildActivity(BLACKWAfterLoginMainActivity.class).setup();
        // The watchlist is shown and the looper idled before the language changes, so its rows
        // already exist when the switch happens.
        main.get().goToPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.get().goToPage(9);
        shadowOf(Looper.getMainLooper()).idle();
        main.get().findViewById(AppResources.IdRes.language_first_button).performClick();
        try {
            main.get().goToPage(1);
            final ListView list = (ListView) main.get().findViewById(AppResources.IdRes.watchlist_list_view);
            UiWait.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            // getView with a null convertView builds a fresh row from the adapter, so the label
            // reflects the language now in force.
            assertEquals("移除", text(list.getAdapter().getView(0, null, list), hk.com.lanberel.blackw.trade.R.id.watchlist_cell_fav_btn));
        } finally {
            // Puts language code 1 back even when an assertion fails, because the language is
            // process-wide.
            AppLanguage.getInstance().setCurrentAppLanguage(1);
        }
    }

    @Test
    public void loggedInTheDisclaimerAndPasswordButtonsOpenTheirScreens() throws Exception {
        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        UiWait.await(() -> TradeSessionManager.getInstance().isLoggedIn());
        View page = openSettings();
        assertEquals(View.VISIBLE, page.findViewById(AppResources.IdRes.change_password_layout).getVisibility());
        page.findViewById(AppResources.IdRes.disclaimer_button).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the next call
        // returns the one the password button starts.
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(TradeSessionManager.getInstance().getUserSetting().getMobileDisclaimerURL(), web.getStringExtra(SecWebViewActivity.contentUrlKey));
        page.findViewById(AppResources.IdRes.change_password_button).performClick();
        assertEquals(SecChangePasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
