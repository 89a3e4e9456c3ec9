/*
 * Walks each launcher and login-page path through the app's screens with Robolectric: the launcher
 * splash, the login form, any SMS or second-password dialog, the disclaimer and the after-login
 * screen. The helper methods are shared by the tests, and the static ones can also be used from
 * other tests in the package. setUp saves the market info settings and starts the trade and web
 * page servers. tearDown detaches and ends the singleton trade session before it stops the servers
 * and restores the settings. Each screen is built from the intent the previous screen started, so
 * every step asserts which activity comes next.
 */
package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.UiWait.await;
import static hk.com.lanberel.ui.UiWait.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BLACKWBeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.BLACKWSplashActivity;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.DisclaimerActivity;
import hk.com.lanberel.ui.activity.SecDisclaimerActivity;
import hk.com.lanberel.ui.activity.SplashActivity;
import hk.com.lanberel.ui.fragment.AfterLoginHomeFragment;
import servers.Servers;
import stubservers.WebPageServer;

/** From each launcher, login through the app's own screens to its after-login main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private Servers servers;
    private WebPageServer web;
    private Runnable restoreMarketInfo;

    @Before
    public void setUp() throws Exception {
        // keepMarketInfoSettings returns the action that puts the saved settings back; tearDown
        // runs it last.
        restoreMarketInfo = UiWait.keepMarketInfoSettings();
        servers = Servers.start();
        web = WebPageServer.start();
    }

    @After
    public void tearDown() {
        // TradeSessionManager is a process-wide singleton, so its callback and session are cleared
        // here before the servers stop.
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().endSession();
        servers.stop();
        web.stop();
        restoreMarketInfo.run();
    }

    @Test
    public void plainLauncherLogsInToTheAccountSummary() throws Exception {
        BeforeLoginMainActivity login = afterSplash(SplashActivity.class, BeforeLoginMainActivity.class);
        typeAndLogin(login, "demo1", "wrong");
        awaitMessage("Invalid user or password.");
        // A rejected login starts no activity, so the page stays the login page for the retry
        // below.
        assertNull(shadowOf(login).peekNextStartedActivity());

        typeAndLogin(login, "demo1", "demo1234");
        DisclaimerActivity disclaimer = accept(login, DisclaimerActivity.class);
        Intent next = awaitStarted(disclaimer);
        assertEquals(AfterLoginMainActivity.class.getName(), next.getComponent().getClassName());
        final AfterLoginMainActivity main = Robolectric.buildActivity(AfterLoginMainActivity.class, next).setup().get();
        // The after-login screen counts as ready once its portfolio list has at least one row.
        await(() -> {
            ListView list = main.findViewById(R.id.portfolioListView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
    }

    @Test
    public void blackwLauncherLogsInToTheHomeTiles() throws Exception {
        BLACKWBeforeLoginMainActivity home = afterSplash(BLACKWSplashActivity.class, BLACKWBeforeLoginMainActivity.class);
        home.goToPage(1);
        // An empty username gets the same invalid-login message as a wrong password.
        typeAndLogin(home, "", "demo1234");
        awaitMessage("Invalid user or password.");

        typeAndLogin(home, "DEMO1", "demo1234");
        SecDisclaimerActivity disclaimer = accept(home, SecDisclaimerActivity.class);
        Intent next = awaitStarted(disclaimer);
        assertEquals(BLACKWAfterLoginMainActivity.class.getName(), next.getComponent().getClassName());
        BLACKWAfterLoginMainActivity main = Robolectric.buildActivity(BLACKWAfterLoginMainActivity.class, next).setup().get();
        // Idling lets the main screen commit its first fragment; that fragment must be the home
        // tiles in the content frame, and the account name text must already be filled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.contentFrame) instanceof AfterLoginHomeFragment);
        assertTrue(((TextView) main.findViewById(R.id.account_name_text)).getText().toString().endsWith("Chan Tai Man"));
    }

    @Test
    public void aTickedSaveUsernameFillsItInOnTheNextLoginPage() throws Exception {
        BeforeLoginMainActivity login = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) login.findViewById(R.id.save_username_checkbox)).setChecked(true);
        typeAndLogin(login, "demo1", "demo1234");
        // awaitStarted here only waits for the login to open its next screen, which shows the
        // credentials were accepted before a second login page is built to read the saved name.
        awaitStarted(login);
        BeforeLoginMainActivity next = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("demo1", ((EditText) next.findViewById(R.id.login_username)).getText().toString());
    }

    @Test
    public void smsCodeDialogThenTheForcedPasswordChange() throws Exception {
        BeforeLoginMainActivity login = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup().get();
        typeAndLogin(login, "sms1", "demo1234");
        // The session shows its verification dialog as a fragment tagged dialog; for this account
        // the dialog's SMS block must be visible.
        await(() -> login.getFragmentManager().findFragmentByTag("dialog") != null);
        android.app.Dialog dialog = ((android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(dialog.findViewById(R.id.auth_sms_block).isShown());
        ((EditText) dialog.findViewById(R.id.auth_sms_code)).setText("222222");
        dialog.findViewById(R.id.auth_submit_button).performClick();
        DisclaimerActivity afterSms = accept(login, DisclaimerActivity.class);
        assertEquals(AfterLoginMainActivity.class.getName(), awaitStarted(afterSms).getComponent().getClassName());

        // The session is ended so that the same login page can log in the next account.
        TradeSessionManager.getInstance().endSession();
        typeAndLogin(login, "chgpwd1", "oldpass1");
        DisclaimerActivity disclaimer = accept(login, DisclaimerActivity.class);
        assertEquals(SecChangePasswordActivity.class.getName(), awaitStarted(disclaimer).getComponent().getClassName());
    }

    @Test
    public void secondPasswordDialogThenActivateModeSkip() throws Exception {
        BeforeLoginMainActivity login = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup().get();
        typeAndLogin(login, "secpwd1", "demo1234");
        enterSecondPassword(login, "24681357");
        DisclaimerActivity afterDialog = accept(login, DisclaimerActivity.class);
        assertEquals(AfterLoginMainActivity.class.getName(), awaitStarted(afterDialog).getComponent().getClassName());

        // ACT1 may set up a second password, or skip it and trade
        TradeSessionManager.getInstance().endSession();
        typeAndLogin(login, "act1", "demo1234");
        // The dialog fragment can exist before its Dialog is created, so both are awaited before
        // the skip button is looked up.
        await(() -> login.getFragmentManager().findFragmentByTag("dialog") != null
                && ((android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("dialog")).getDialog() != null);
        ((android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("dialog")).getDialog()
                .findViewById(R.id.second_password_skip_button).performClick();
        DisclaimerActivity afterSkip = accept(login, DisclaimerActivity.class);
        final AfterLoginMainActivity main = Robolectric.buildActivity(AfterLoginMainActivity.class, awaitStarted(afterSkip)).setup().get();
        await(() -> {
            ListView list = main.findViewById(R.id.portfolioListView);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
    }

    /**
     * The second-password dialog over the login page asks for some characters of the second
     * password (boxes 1-6 its first six, box 7 the second last, box 8 the last): type them in the
     * boxes it enables and press Submit.
     */
    static void enterSecondPassword(Activity login, String pwd2) throws Exception {
        await(() -> login.getFragmentManager().findFragmentByTag("dialog") != null
                && ((android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("dialog")).getDialog() != null);
        android.app.Dialog dialog = ((android.app.DialogFragment) login.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The dialog has to be showing its password block before the digit boxes are used.
        assertTrue(dialog.findViewById(R.id.auth_password_block).isShown());
        int[] boxes = {R.id.auth_digit_1, R.id.auth_digit_2, R.id.auth_digit_3, R.id.auth_digit_4, R.id.auth_digit_5,
            R.id.auth_digit_6, R.id.auth_digit_7, R.id.auth_digit_8};
        // Only enabled boxes are filled. For i below 6 the index is i; otherwise it is length - 8
        // + i, so for a ten-character password box 7 (i = 6) reads index 8 and box 8 (i = 7) reads
        // index 9. pwd2 must be long enough for every enabled box, or charAt throws
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < boxes.length; i++) {
            EditText box = dialog.findViewById(boxes[i]);
            if (box.isEnabled()) {
                box.setText(String.valueOf(pwd2.charAt(i < 6 ? i : pwd2.length() - 8 + i)));
            }
        }
        dialog.findViewById(R.id.auth_submit_button).performClick();
    }

    @Test
    public void drawerLogoutEndsTheTradeSessionAndShowsTheLoginPage() throws Exception {
        // Logs in through the request builder directly, skipping the login screens, and waits for
        // the session before opening the after-login screen.
        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        await(() -> TradeSessionManager.getInstance().isLoggedIn());
        AfterLoginMainActivity main = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        main.findViewById(R.id.logout_layout).performClick();
        assertEquals(BeforeLoginMainActivity.class.getName(), awaitStarted(main).getComponent().getClassName());
        // Logout is complete once the session reports logged out and the trade server's snapshot
        // has emptied.
        await(() -> !TradeSessionManager.getInstance().isLoggedIn() && servers.trade.snapshot().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerLogoutRowIsFilledWithTheMainColour() throws Exception {
        RequestMessageBuilder.authenticateClient("DEMO1", "demo1234");
        await(() -> TradeSessionManager.getInstance().isLoggedIn());
        AfterLoginMainActivity main = Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
        View row = main.findViewById(R.id.logout_layout);
        // NATIVE graphics mode makes row.draw produce real pixels; the row needs a non-zero
        // laid-out size, because createBitmap rejects a zero width or height.
        Bitmap drawn = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(drawn));
        // The sample point is 8 px in from the right edge, halfway down the row.
        assertEquals(ThemeManager.getInstance().getMainColor(), drawn.getPixel(row.getWidth() - 8, row.getHeight() / 2));
    }

    /** The server's message, in the dialog the session shows over the login page. */
    static void awaitMessage(final String message) throws Exception {
        // String.valueOf turns a null message into the text null, so the comparison fails instead
        // of throwing while no message is set yet.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    private static <T extends Activity> T afterSplash(Class<? extends SplashActivity> launcher, Class<T> expected) {
        SplashActivity splash = Robolectric.buildActivity(launcher).setup().get();
        // Advancing the main looper by two seconds of simulated time lets any delayed start of the
        // next screen by the splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static void typeAndLogin(Activity a, String user, String pwd) {
        // Pending UI work is run first, and the alert dialog record is reset so awaitMessage only
        // sees a dialog raised by this login, not one left from an earlier attempt.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
        ((EditText) a.findViewById(R.id.login_username)).setText(user);
        ((EditText) a.findViewById(R.id.login_password)).setText(pwd);
        a.findViewById(R.id.login_button).performClick();
    }

    /** The disclaimer the login opens shows the server's page; Accept moves on once the session is set up. */
    private <T extends DisclaimerActivity> T accept(Activity login, Class<T> expected) throws Exception {
        // The login page must have started the expected disclaimer class; the screen is then built
        // from that same intent.
        Intent i = awaitStarted(login);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        final T disclaimer = Robolectric.buildActivity(expected, i).setup().get();
        // Waits until the web server has received the English disclaimer page and the WebView has
        // been loaded with its text, then until the session's initialisation has completed, before
        // Accept is pressed.
        await(() -> web.requested.contains("/disclaimer_eng.html") && loadedHtml(disclaimer).contains("Mobile trading disclaimer"));
        await(() -> TradeSessionManager.getInstance().isInitCompleted());
        disclaimer.findViewById(R.id.acceptButton).performClick();
        return disclaimer;
    }

    private static String loadedHtml(Activity a) {
        android.webkit.WebView w = a.findViewById(R.id.contentWebView);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL d = shadowOf(w).getLastLoadDataWithBaseURL();
        // Returns an empty string while nothing has been loaded, so the polling condition in
        // accept stays false instead of failing.
        return d == null ? "" : String.valueOf(d.data);
    }
}
