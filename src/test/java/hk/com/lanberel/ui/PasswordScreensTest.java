/*
 * Drives each password screen in Robolectric against the ServerSession's replacement servers,
 * reaching it from the screen that launches it. Each screen first gets bad input, to check the
 * local validation dialog. It then gets valid input, to check the request the trade server
 * receives and the account data it stores. session() logs in, either through the login page's
 * second-password dialog or directly through RequestMessageBuilder. open() builds the next screen
 * from the Intent the previous one started, fill/fill2nd/type enter text and submit, assertDialog
 * and assertStaysWithError inspect the latest AlertDialog, and awaitFinish advances the main
 * looper until the screen closes.
 */
package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.UiWait.await;
import static hk.com.lanberel.ui.UiWait.awaitStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.ServerSession;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.ChangePasswordActivity;
import hk.com.lanberel.ui.activity.BLACKWAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.Change2ndPasswordActivity;
import hk.com.lanberel.ui.activity.OTPActivity;
import hk.com.lanberel.ui.activity.OTPResetPasswordActivity;
import hk.com.lanberel.ui.activity.ResetPasswordActivity;
import hk.com.lanberel.ui.activity.SecChange2ndPasswordActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.activity.firstLoginActivity;
import hk.com.lanberel.ui.activity.secondOTPActivity;
import android.content.DialogInterface;
import servers.Msg;
import servers.Servers;

/** Each password screen, opened the way the app opens it, against the replacement trade server. */
@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest {

    /**
     * A new session is made before each test; its servers give access to the trade server's
     * received requests and its stored account data.
     */
    private ServerSession session;
    private Servers servers;

    @Before
    public void setUp() throws Exception {
        session = new ServerSession();
        servers = session.servers;
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included, so the session started in setUp is always
        // stopped.
        session.stop();
    }

    @Test
    public void changePasswordFromTheSettingsPage() throws Exception {
        AfterLoginMainActivity main = loggedIn("DEMO1", "demo1234");
        // The main looper is idled after switching page so the page's views exist before the
        // button is looked up.
        main.showPage(6);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.change_password_button).performClick();
        // Robolectric records a started Intent but does not launch it, so the test builds
        // ChangePasswordActivity itself from the awaited Intent.
        Intent i = awaitStarted(main);
        assertEquals(ChangePasswordActivity.class.getName(), i.getComponent().getClassName());
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, i).setup().get();

        // Three submissions on one screen: empty new fields, then a mismatched confirmation, then
        // a match. Each refused one leaves a dialog that assertDialog checks and dismisses before
        // the next.
        fill(screen, "demo1234", "", "");
        assertDialog(screen, R.string.emptyFieldsMessage);
        fill(screen, "demo1234", "newpass99", "newpass98");
        assertDialog(screen, R.string.passwordMismatch);
        fill(screen, "demo1234", "newpass99", "newpass99");
        // Searching from index 0 of the received requests, so any chg_pwd sent during this test
        // matches.
        Msg.Req sent = servers.trade.await("chg_pwd", 0, 5000);
        assertEquals("newpass99", sent.get("new_pwd"));
        // The request arriving is not enough: the stored password must change before the screen is
        // expected to close.
        await(() -> servers.trade.data.account("DEMO1").get("pwd").equals("newpass99"));
        awaitFinish(screen);

        // Ending the session and authenticating again with the new password shows the server
        // accepted the change.
        assertTrue(relogin("DEMO1", "newpass99"));
    }

    @Test
    public void changeSecondPasswordFromTheSettingsPage() throws Exception {
        // Giving a second password makes session() log in through the login page and its
        // second-password dialog.
        AfterLoginMainActivity main = loggedIn("SECPWD1", "demo1234", "24681357");
        main.showPage(6);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.second_password_button).performClick();
        Change2ndPasswordActivity screen = open(main, Change2ndPasswordActivity.class);
        // 1234567 is refused as too short, while 12345678 passes that check and fails only on the
        // mismatch with 12345679.
        fill2nd(screen, "1234567", "1234567");
        assertDialog(screen, R.string.secondPasswordTooShort);
        fill2nd(screen, "12345678", "12345679");
        assertDialog(screen, R.string.secondPasswordMismatch);
        fill2nd(screen, "86428642", "86428642");
        awaitFinish(screen);
        // Read only after the screen closed, which follows the server's success, so the stored
        // second password is already updated.
        assertEquals("86428642", servers.trade.data.account("SECPWD1").get("pwd2"));
    }

    @Test
    public void secondPasswordScreensOfTheBlackwSettingsPage() throws Exception {
        // Logs in with a second password and opens the BLACKW screen on its settings page.
        BLACKWAfterLoginMainActivity main = loggedInBlackw("SECPWD1", "demo1234", "24681357");
        main.findViewById(R.id.change_password_button).performClick();
        SecChangePasswordActivity change = open(main, SecChangePasswordActivity.class);
        // A new password equal to the old one is refused first, then one containing the account
        // code SECPWD1, before fresh8765 is accepted.
        fill(change, "demo1234", "demo1234", "demo1234");
        assertDialog(change, R.string.newPasswordSameAsOld);
        fill(change, "demo1234", "xSECPWD1x", "xSECPWD1x");
        assertDialog(change, R.string.passwordContainsAccountCode);
        fill(change, "demo1234", "fresh8765", "fresh8765");
        awaitFinish(change);
        assertEquals("fresh8765", servers.trade.data.account("SECPWD1").get("pwd"));

        // The same main screen launches the second screen after the first one has closed.
        main.findViewById(R.id.change_2nd_password_button).performClick();
        SecChange2ndPasswordActivity change2nd = open(main, SecChange2ndPasswordActivity.class);
        // Both fields empty gives the shared empty-fields message, not a length or mismatch error.
        fill2nd(change2nd, "", "");
        assertDialog(change2nd, R.string.emptyFieldsMessage);
        fill2nd(change2nd, "13579135", "13579135");
        awaitFinish(change2nd);
        assertEquals("13579135", servers.trade.data.account("SECPWD1").get("pwd2"));
    }

    @Test
    public void resetPasswordFromTheLoginPage() throws Exception {
        // No login is needed, as reset starts from the before-login screen.
        BeforeLoginMainActivity login = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.reset_password_button).performClick();
        ResetPasswordActivity screen = open(login, ResetPasswordActivity.class);
        // Submitting with nothing typed must show the empty-input dialog.
        screen.findViewById(R.id.reset_password_button).performClick();
        assertDialog(screen, R.string.reset_password_empty_input);
        ((EditText) screen.findViewById(R.id.old_password_edit_text)).setText("DEMO1");
        ((EditText) screen.findViewById(R.id.new_password_edit_text)).setText("demo1@mail.example");
        // The reset screen's old/new password fields carry the login id and the e-mail address
        // here.
        screen.findViewById(R.id.reset_password_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the dialog shown on submit is pressed, after which a reset_pwd
        // request is awaited.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Msg.Req sent = servers.trade.await("reset_pwd", 0, 5000);
        assertEquals("DEMO1", sent.get("login_id"));
        awaitFinish(screen);
        // After the screen closes, the latest dialog holds the server's message naming the address
        // typed above.
        assertEquals("A new password has been sent to demo1@mail.example.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void forgottenPasswordThroughTheOtpScreens() throws Exception {
        // The login screen is built and left running, and the OTP reset screen is then built
        // directly rather than through a click.
        Robolectric.buildActivity(BeforeLoginMainActivity.class).setup();
        OTPResetPasswordActivity start = Robolectric.buildActivity(OTPResetPasswordActivity.class).setup().get();
        start.findViewById(R.id.submit_button).performClick();
        assertDialog(start, R.string.fill_in_all_fields);
        type(start, R.id.id_edit, "Ho Wing Sze");
        type(start, R.id.code_edit, "94567890");
        type(start, R.id.client_acc_code_edit, "SMS1");
        start.findViewById(R.id.submit_button).performClick();
        OTPActivity otp = open(start, OTPActivity.class);
        // A wrong code must leave the OTP screen open with the server's error; 222222 is accepted
        // next.
        type(otp, R.id.otp_edit, "999999");
        otp.findViewById(R.id.submit_button).performClick();
        assertStaysWithError(otp);
        type(otp, R.id.otp_edit, "222222");
        otp.findViewById(R.id.submit_button).performClick();
        firstLoginActivity first = open(otp, firstLoginActivity.class);
        type(first, R.id.login_id_input, "Ho Wing Sze");
        type(first, R.id.login_pin_input, "94567890");
        type(first, R.id.old_password_input, "forgotten");
        type(first, R.id.new_password_input, "renewed55");
        // The confirmation differs by one character, so this submission is refused locally with a
        // mismatch dialog.
        type(first, R.id.confirm_password_input, "renewed56");
        first.findViewById(R.id.submit_button).performClick();
        assertDialog(first, R.string.password_confirm_mismatch);
        type(first, R.id.confirm_password_input, "renewed55");
        first.findViewById(R.id.submit_button).performClick();
        secondOTPActivity second = open(first, secondOTPActivity.class);
        // Requests received so far are counted so the pre_auth check below only looks at what this
        // screen sends.
        int from = servers.trade.received.size();
        type(second, R.id.otp_input, "999999");
        second.findViewById(R.id.otp_submit_button).performClick();
        assertStaysWithError(second);
        // A wrong second code must send no pre_auth and leave SMS1's stored password at demo1234.
        assertNull(servers.trade.await("pre_auth", from, 500));
        assertEquals("demo1234", servers.trade.data.account("SMS1").get("pwd"));
        type(second, R.id.otp_input, "222222");
        second.findViewById(R.id.otp_submit_button).performClick();
        // The first wait covers the server's password change and the second the password_changed
        // dialog that follows it.
        await(() -> "renewed55".equals(servers.trade.data.account("SMS1").get("pwd")));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && second.getString(R.string.password_changed)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Pressing OK on that dialog is what makes the screen finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    /** The server's error is shown and the screen neither closes nor opens another. */
    private static void assertStaysWithError(Activity a) throws Exception {
        // Polls until the latest dialog is showing with this exact text. The looper is then idled
        // so a pending finish or activity start would take effect before the checks.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && "Invalid authentication code."
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).peekNextStartedActivity());
        // Dismissed so that the next call, which checks isShowing, waits for a new dialog rather
        // than passing on this one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Waits for the Intent the source screen started, checks its target class, then creates and
     * resumes that activity from it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        Intent i = awaitStarted(from);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /**
     * For second-password screens, which have only new and confirm fields; the click submits at
     * once so callers check the result next.
     */
    static void fill2nd(Activity a, String nw, String confirm) {
        ((EditText) a.findViewById(R.id.newPasswordInput)).setText(nw);
        ((EditText) a.findViewById(R.id.confirmPasswordInput)).setText(confirm);
        a.findViewById(R.id.submitButton).performClick();
    }

    /** The screens close themselves a few seconds after the server's success: let the clock run. */
    static void awaitFinish(final Activity a) throws Exception {
        // Each poll moves the main looper's clock on by 200 ms so delayed closing tasks run; await
        // repeats until the screen is finishing.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            return a.isFinishing();
        });
    }

    /**
     * Used on both ChangePasswordActivity and SecChangePasswordActivity, which share these field
     * and button ids.
     */
    static void fill(Activity a, String old, String nw, String confirm) {
        ((EditText) a.findViewById(R.id.oldPasswordInput)).setText(old);
        ((EditText) a.findViewById(R.id.newPasswordInput)).setText(nw);
        ((EditText) a.findViewById(R.id.confirmPasswordInput)).setText(confirm);
        a.findViewById(R.id.submitButton).performClick();
    }

    static void assertDialog(Activity a, int stringId) {
        // Idles first so a dialog posted by the click exists. Dismissing it lets the next
        // submission's dialog become the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(stringId), shadowOf(d).getMessage().toString());
        d.dismiss();
    }

    /**
     * With no secondFactor, session() authenticates directly without the login page.
     */
    private AfterLoginMainActivity loggedIn(String user, String pwd, String... secondFactor) throws Exception {
        session(user, pwd, secondFactor);
        return Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
    }

    /** The BLACKW after-login screen on its settings page. */
    private BLACKWAfterLoginMainActivity loggedInBlackw(String user, String pwd, String... secondFactor) throws Exception {
        session(user, pwd, secondFactor);
        BLACKWAfterLoginMainActivity main = Robolectric.buildActivity(BLACKWAfterLoginMainActivity.class).setup().get();
        main.goToPage(9);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** A second password is given through the login page's dialog. */
    private void session(String user, String pwd, String... secondFactor) throws Exception {
        // Only the first secondFactor value is used.
        if (secondFactor.length > 0) {
            BeforeLoginMainActivity login = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup().get();
            LoginFlowTest.typeAndLogin(login, user, pwd);
            LoginFlowTest.enterSecondPassword(login, secondFactor[0]);
            // client_2nd_auth is looked for among all requests since the start of the test.
            servers.trade.await("client_2nd_auth", 0, 5000);
        } else {
            RequestMessageBuilder.authenticateClient(user, pwd);
        }
        // isInitCompleted is awaited as well as isLoggedIn, so screens are built only after the
        // session's initial loading.
        await(() -> TradeSessionManager.getInstance().isLoggedIn() && TradeSessionManager.getInstance().isInitCompleted());
    }

    private boolean relogin(String user, String pwd) throws Exception {
        // Requests are counted before logging in again, so only a client_auth sent by this relogin
        // makes the result true.
        int from = servers.trade.received.size();
        TradeSessionManager.getInstance().endSession();
        RequestMessageBuilder.authenticateClient(user, pwd);
        await(() -> TradeSessionManager.getInstance().isLoggedIn());
        return servers.trade.await("client_auth", from, 1000) != null;
    }
}
