/*
 * Exercises the before-login settings page, page 1 of BeforeLoginMainActivity, under Robolectric
 * and without a login. It covers the language buttons, the theme and up/down colour dialogs, the
 * default order quantity, the confirmation switch, cache clearing, the password buttons and the
 * triple-tap device info. openSettings builds a new activity on each call, so a second call shows
 * how settings are read by a freshly created screen.
 */
package hk.com.lanberel.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.quote.ProductMasterCache;
import hk.com.lanberel.quote.ThemeManager;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.UiWait;
import hk.com.lanberel.ui.activity.BeforeLoginMainActivity;

/** The settings page of the first flow (SettingsFragment2), before login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    private ActivityController<BeforeLoginMainActivity> controller;
    /**
     * Reassigned by openSettings, and by shownSettings, which takes the controller's current
     * instance after a language pick.
     */
    private BeforeLoginMainActivity activity;
    /** The language a switch sets process-wide; given back so later test classes see it as found. */
    private final Runnable restore = UiWait.keepMarketInfoSettings();

    @After
    public void tearDown() {
        restore.run();
    }

    /**
     * Builds a fresh activity, shows page 1 and returns that fragment's root view. Unlike
     * shownSettings, it does not assert visibility.
     */
    private View openSettings() {
        controller = Robolectric.buildActivity(BeforeLoginMainActivity.class).setup();
        activity = controller.get();
        activity.goToPage(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getFragmentManager().findFragmentByTag("page_1");
        return page.getView();
    }

    /** The settings page the activity shows, as a language pick rebuilt it. */
    private View shownSettings() {
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        Fragment page = activity.getFragmentManager().findFragmentByTag("page_1");
        assertTrue(page.isVisible());
        return page.getView();
    }

    /**
     * Sends a DOWN and then an UP event at (1,1) with the same timestamp, a full touch gesture
     * rather than performClick.
     */
    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Picks a row of the single-choice dialog the button opened and presses OK. */
    private static void choose(int row) {
        // Uses the latest dialog Robolectric recorded, checks the given row and presses OK. It
        // then idles the looper so the choice takes effect before the caller asserts.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().setItemChecked(row, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Each language button sets a code: tc 2, sc 3, english 1. The rebuilt page and the drawer
     * follow it.
     */
    @Test
    public void languageButtonsSetTheLanguageTheyShowAndTheSettingsPageStaysInIt() {
        openSettings().findViewById(AppResources.IdRes.tc_button).performClick();
        assertEquals(2, AppLanguage.getInstance().getCurrentAppLangauge());
        View page = shownSettings();
        // Under code 2 the tc flag is VISIBLE and the english flag INVISIBLE, so the english flag
        // still takes up layout space.
        assertEquals(View.VISIBLE, page.findViewById(AppResources.IdRes.tc_flag).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(AppResources.IdRes.english_flag).getVisibility());
        assertEquals("設定", ((TextView) page.findViewById(AppResources.IdRes.settings_text)).getText().toString());
        // The drawer belongs to the activity, not the page, so its first row shows the language
        // reached beyond the settings fragment.
        ListView drawer = (ListView) activity.findViewById(AppResources.IdRes.left_drawer_before_login_list_view);
        assertEquals("登入", ((TextView) drawer.getChildAt(0).findViewById(AppResources.IdRes.cell_title)).getText().toString());

        page.findViewById(AppResources.IdRes.sc_button).performClick();
        assertEquals(3, AppLanguage.getInstance().getCurrentAppLangauge());
        assertEquals("设定", ((TextView) shownSettings().findViewById(AppResources.IdRes.settings_text)).getText().toString());

        // Each step fetches the page again, since the earlier view belonged to the page before the
        // rebuild.
        shownSettings().findViewById(AppResources.IdRes.english_button).performClick();
        assertEquals(1, AppLanguage.getInstance().getCurrentAppLangauge());
        assertEquals("Settings", ((TextView) shownSettings().findViewById(AppResources.IdRes.settings_text)).getText().toString());
    }

    /**
     * Row 0 of the theme dialog stores THEME_SET1. A newly built activity then paints its window
     * in set1Main, which differs from the earlier background and equals ThemeManager's main
     * colour.
     */
    @Test
    public void themeSetOneGivesTheNextScreenItsColours() {
        View page = openSettings();
        int set2Background = ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
        page.findViewById(AppResources.IdRes.theme_button).performClick();
        choose(0);
        assertEquals(AppSettings.THEME_SET1, AppSettings.getInstance().getThemeSetting());
        // A new activity is built because the test checks the colour a screen gets when it is
        // created after the change.
        openSettings();
        int set1Background = ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
        assertEquals(activity.getResources().getColor(AppResources.ColorIds.set1Main), set1Background);
        assertFalse(set1Background == set2Background);
        assertEquals(set1Background, ThemeManager.getInstance().getMainColor());
    }

    @Test
    public void invertedUpDownColoursSwapRiseAndFall() {
        View page = openSettings();
        // Captured before the change, so after the inverted row is chosen the two getters must
        // return each other's earlier values.
        int up = ThemeManager.getInstance().getUpTextColour(), down = ThemeManager.getInstance().getDownTextColour();
        page.findViewById(AppResources.IdRes.up_down_colour_button).performClick();
        choose(1);
        assertEquals(AppSettings.UP_DOWN_COLOUR_INVERTED, AppSettings.getInstance().getUpDownColourSetting());
        assertEquals(down, ThemeManager.getInstance().getUpTextColour());
        assertEquals(up, ThemeManager.getInstance().getDownTextColour());
    }

    /**
     * Leaving page 1 saves the typed quantity: 800 is stored and shown again on return. Typing -5
     * and leaving keeps 800 stored.
     */
    @Test
    public void defaultOrderQuantityIsSavedOnLeavingOnlyWhenPositive() {
        View page = openSettings();
        ((EditText) page.findViewById(AppResources.IdRes.order_quantity_edit)).setText("800");
        activity.goToPage(0);
        assertEquals(800, AppSettings.getInstance().getDefaultOrderQuantity());
        activity.goToPage(1);
        // page is the same view object as before the round trip, so it still holds the text typed
        // into it.
        assertEquals("800", ((EditText) page.findViewById(AppResources.IdRes.order_quantity_edit)).getText().toString());
        ((EditText) page.findViewById(AppResources.IdRes.order_quantity_edit)).setText("-5");
        activity.goToPage(0);
        assertEquals(800, AppSettings.getInstance().getDefaultOrderQuantity());
    }

    @Test
    public void confirmationPopupSwitchIsKept() {
        Switch popup = (Switch) openSettings().findViewById(AppResources.IdRes.popup_alert_switch);
        boolean was = AppSettings.getInstance().getComfirmationTimeoutOnOff();
        popup.setChecked(!was);
        assertEquals(!was, AppSettings.getInstance().getComfirmationTimeoutOnOff());
        // A second openSettings builds a new activity, so its switch is set from AppSettings
        // rather than carried over from the old view.
        assertEquals(!was, ((Switch) openSettings().findViewById(AppResources.IdRes.popup_alert_switch)).isChecked());
    }

    /**
     * A file named like a cached product master is created. The clear-cache button must delete it
     * and show the cache-cleared message.
     */
    @Test
    public void clearCacheDeletesTheCachedProductMasters() throws Exception {
        File cached = new File(ProductMasterCache.getInstance().getCacheDirectory(), "product_master_HKEX_eng");
        // createNewFile returns false when the file already exists, so a leftover from an earlier
        // run also fails here.
        assertTrue(cached.createNewFile());
        openSettings().findViewById(AppResources.IdRes.clear_cache_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
        assertEquals(activity.getString(AppResources.StringIds.cache_cleared_message), latestMessage());
    }

    /**
     * Before login, both password buttons only show the login-required message, and no activity
     * start is queued.
     */
    @Test
    public void passwordButtonsAskForALoginFirst() {
        View page = openSettings();
        page.findViewById(AppResources.IdRes.change_password_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(AppResources.StringIds.login_required_message), latestMessage());
        page.findViewById(AppResources.IdRes.second_password_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(AppResources.StringIds.login_required_message), latestMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Three taps on the app label open a dialog whose view is an EditText of device info,
     * including a ServerHost line.
     */
    @Test
    public void tripleTapOnTheVersionShowsTheDeviceInfo() {
        View label = openSettings().findViewById(AppResources.IdRes.app_label_text);
        tap(label);
        tap(label);
        tap(label);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String info = ((EditText) shadowOf(dialog).getView()).getText().toString();
        assertTrue(info, info.contains("ServerHost : "));
    }
}
