package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.UiWait.await;
import static hk.com.lanberel.ui.UiWait.awaitStarted;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.res.R;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.ChangePasswordActivity;
import servers.Msg;
import servers.Servers;

/** Each password screen, opened the way the app opens it, against the replacement trade server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExtendedApplication.class)
public class PasswordScreensTest {

    private Servers servers;
    private Runnable restoreMarketInfo;

    @Before
    public void setUp() throws Exception {
        restoreMarketInfo = UiWait.keepMarketInfoSettings();
        servers = Servers.start();
    }

    @After
    public void tearDown() {
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().restoreSoTimeout();
        servers.stop();
        restoreMarketInfo.run();
    }

    @Test
    public void changePasswordFromTheSettingsPage() throws Exception {
        AfterLoginMainActivity main = loggedIn("DEMO1", "demo1234");
        main.showPage(6);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.change_password_button).performClick();
        Intent i = awaitStarted(main);
        assertEquals(ChangePasswordActivity.class.getName(), i.getComponent().getClassName());
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class, i).setup().get();

        fill(screen, "demo1234", "", "");
        assertDialog(screen, R.string.emptyFieldsMessage);
        fill(screen, "demo1234", "newpass99", "newpass98");
        assertDialog(screen, R.string.passwordMismatch);
        fill(screen, "demo1234", "newpass99", "newpass99");
        Msg.Req sent = servers.trade.await("chg_pwd", 0, 5000);
        assertEquals("newpass99", sent.get("new_pwd"));
        await(() -> servers.trade.data.account("DEMO1").get("pwd").equals("newpass99"));
        awaitFinish(screen);

        assertTrue(relogin("DEMO1", "newpass99"));
    }

    /** The screens close themselves a few seconds after the server's success: let the clock run. */
    static void awaitFinish(final Activity a) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
            return a.isFinishing();
        });
    }

    static void fill(Activity a, String old, String nw, String confirm) {
        ((EditText) a.findViewById(R.id.oldPasswordInput)).setText(old);
        ((EditText) a.findViewById(R.id.newPasswordInput)).setText(nw);
        ((EditText) a.findViewById(R.id.confirmPasswordInput)).setText(confirm);
        a.findViewById(R.id.submitButton).performClick();
    }

    static void assertDialog(Activity a, int stringId) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(stringId), shadowOf(d).getMessage().toString());
        d.dismiss();
    }

    private AfterLoginMainActivity loggedIn(String user, String pwd) throws Exception {
        RequestMessageBuilder.authenticateClient(user, pwd);
        await(() -> TradeSessionManager.getInstance().isLoggedIn() && TradeSessionManager.getInstance().isInitCompleted());
        return Robolectric.buildActivity(AfterLoginMainActivity.class).setup().get();
    }

    private boolean relogin(String user, String pwd) throws Exception {
        int from = servers.trade.received.size();
        TradeSessionManager.getInstance().restoreSoTimeout();
        RequestMessageBuilder.authenticateClient(user, pwd);
        await(() -> TradeSessionManager.getInstance().isLoggedIn());
        return servers.trade.await("client_auth", from, 1000) != null;
    }
}
