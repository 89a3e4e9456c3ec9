/*
 * Gathers UI helpers used through static calls or the INSTANCE singleton. Message and confirm
 * dialogs are built with the Holo dialog theme and shown by posting to the activity's UI thread.
 * Date and list dialogs are shown directly. The chart launchers set delay type, product code and
 * URL format on the shared ChartUrlBuilder default, then start SLChartingViewController from the
 * current activity. Other helpers set up WebViews, choose external or internal file and cache
 * directories depending on storage state, snapshot views into bitmaps, and open SecWebViewActivity
 * for a URL.
 */
package hk.com.lanberel.quote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartador.stocktrader.ui.isl.spine.info.SLChartingViewController;

import hk.com.lanberel.ChartUrlBuilder;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.xml.model.user_setting_response;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public final class UiUtils {
    // Singleton
    
    static final UiUtils INSTANCE = new UiUtils();
    
    public static UiUtils getInstance() {
        return INSTANCE;
    }
    
    // Method
    
    public final void showMessageDialog(Activity contextActivity, final String theMsg) {
        // A null activity means no dialog is built or shown.
        if (contextActivity != null) {
            ExtendedApplication.getInstance();
    
            AlertDialog.Builder builderV1 = new AlertDialog.Builder(contextActivity, android.R.style.Theme_Holo_Dialog);
    
            final AlertDialog.Builder builder = builderV1;
            builder.setMessage(theMsg);
            // The OK listener is empty; clicking an AlertDialog button dismisses the dialog by
            // default, so nothing else happens.
            builder.setPositiveButton(AppResources.StringIds.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                }
            });
            // Only create() and show() are posted, so callers on a worker thread still get the
            // dialog on the UI thread; on the UI thread, runOnUiThread runs it at once.
            contextActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    builder.create().show();
                }

            });
    
        }
    
    }
    
    /**
     * Same as showMessageDialog, except the message comes from a string resource id.
     */
    public final void showMessageDialogById(Activity contextActivity, final int theMsgId) {
        if (contextActivity != null) {
            ExtendedApplication.getInstance();
            AlertDialog.Builder builderV1 = new AlertDialog.Builder(contextActivity, android.R.style.Theme_Holo_Dialog);
            final AlertDialog.Builder builder = builderV1;
            builder.setMessage(theMsgId);
            builder.setPositiveButton(AppResources.StringIds.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int arg1) {
                    
                }
            });
            contextActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    builder.create().show();
                }

            });
        }
    }
    
    /**
     * Cancel only dismisses the dialog, and OK calls the supplied listener; the caller's action
     * belongs in that listener.
     */
    public final void showConfirmDialog(Activity contextActivity, final String theMsg, DialogInterface.OnClickListener idcoinnner) {
        if (contextActivity != null) {
            ExtendedApplication.getInstance();
    
            AlertDialog.Builder builderV1 = new AlertDialog.Builder(contextActivity, android.R.style.Theme_Holo_Dialog);
            final AlertDialog.Builder builder = builderV1;
            builder.setMessage(theMsg);
            builder.setNegativeButton(AppResources.StringIds.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    
    
                }
            });
            builder.setPositiveButton(AppResources.StringIds.ok, idcoinnner);
            contextActivity.runOnUiThread(new Runnable() {
                public void run() {
                    builder.create().show();
    
                }
            });
        }
    
    }
    
    /**
     * Opens on today's date. Unlike the message dialogs, it is shown directly without posting to
     * the UI thread.
     */
    public static void showDatePickerDialog(Activity activity, final DatePickerDialog.OnDateSetListener listener, int disableOverDays) {
    
        Calendar calendar = Calendar.getInstance();
    
        ExtendedApplication.getInstance();
    
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        DatePickerDialog dpd = new DatePickerDialog(activity, android.R.style.Theme_Holo_Dialog, listener, year, month, day);
        
        // The minimum is the current moment less 500 ms, so earlier days cannot be chosen.
        dpd.getDatePicker().setMinDate(new Date().getTime()-500);
    
        // The 1000L forces long arithmetic: 30 days is 30 × 86,400,000 = 2,592,000,000 ms, which
        // is more than an int can hold.
        dpd.getDatePicker().setMaxDate(new Date().getTime() + (disableOverDays * 1000L * 60 * 60 * 24));
    
        dpd.show();
    
    }

    // Utils
    
    public static void showListDialog(Activity activity, CharSequence[] items, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builderV1 = new AlertDialog.Builder(activity, android.R.style.Theme_Holo_Dialog);
        final AlertDialog.Builder builder = builderV1;
        builder.setItems(items, listener);
        builder.show();
    
    }

    /**
     * Returns the display density factor used to turn dp into pixels; at density 2.0, 16 dp is 32
     * px.
     */
    public static float getDensity() {
        ExtendedApplication appInstance = ExtendedApplication.getInstance();
        float density = appInstance.getApplicationContext().getResources().getDisplayMetrics().density;
        return (1 * density);
    }
    
    /**
     * A disabled view is also drawn at half opacity, so the two states look different.
     */
    public static void setEnabledWithAlpha(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (enabled) {
            view.setAlpha(1.0F);
    
        } else {
            view.setAlpha(0.5F);
    
        }
    
    }

    /**
     * The intent carries no extras, so every chart parameter is placed on the shared
     * ChartUrlBuilder default before the activity starts. The delay type is "1" unless the session
     * has a realtime entitlement for the exchange, in which case it is "0".
     */
    public static void openChartWithExchange(String exchange, String theCode) {
        Intent iii = new Intent(ExtendedApplication.getCurrentActivity(), SLChartingViewController.class);
        ChartUrlBuilder.getDefault().setURLFormat(ExtendedApplication.chartUrlFormat);

        TradeHelper.getInstance();
        String shortExchange = TradeHelper.toShortExchange(exchange);
        String realTime = "1";
        if (TradeSessionManager.getInstance().hasRealtimeEntitlement(exchange) == true) {
            realTime = "0";
        }

        // The product code is the code, a dot, and the short exchange; code "00005" with short
        // exchange "X" gives "00005.X".
        String productCode = String.format("%s.%s", theCode, shortExchange);
        ChartUrlBuilder.getDefault().setDelayType(realTime);
        ChartUrlBuilder.getDefault().setProductCode(productCode);
        ChartUrlBuilder.getDefault().setURLFormat(ExtendedApplication.chartUrlFormat);
        ExtendedApplication.getCurrentActivity().startActivity(iii);
    }

    /**
     * Same flow as openChartWithExchange, except the exchange and the suffix are both derived from
     * the code itself through TradeHelper.
     */
    public static void openChart(String theCode) {
        Intent iii = new Intent(ExtendedApplication.getCurrentActivity(), SLChartingViewController.class);

        ChartUrlBuilder.getDefault().setURLFormat(ExtendedApplication.chartUrlFormat);

        TradeHelper.getInstance();
        String exchange = TradeHelper.exchangeOfCode(theCode);
        TradeHelper.getInstance();
        String shortExchange = TradeHelper.marketPrefix(theCode);
        String realTime = "1";
        if (TradeSessionManager.getInstance().hasRealtimeEntitlement(exchange) == true) {
            realTime = "0";
        }
        String productCode = String.format("%s.%s", theCode, shortExchange);
        ChartUrlBuilder.getDefault().setDelayType(realTime);
        ChartUrlBuilder.getDefault().setProductCode(productCode);
        ChartUrlBuilder.getDefault().setURLFormat(ExtendedApplication.chartUrlFormat);
        ExtendedApplication.getCurrentActivity().startActivity(iii);
    }

    public static void doNothing() {

    }

    // Web View
    public static void setETNETWebviewSetting(WebView wv3) {
        try {
            wv3.getSettings().setBuiltInZoomControls(false);
            wv3.getSettings().setSupportZoom(false);
            wv3.getSettings().setLoadWithOverviewMode(false);
            wv3.getSettings().setUseWideViewPort(false);
            wv3.getSettings().setJavaScriptEnabled(true);
            wv3.getSettings().setDisplayZoomControls(false);

            wv3.setWebViewClient(new WebViewClient());
        } catch (Exception ex) {

        }
    }

    private static boolean isExternalStorageReadable() {
        boolean ret = false;
        try {
            String state = Environment.getExternalStorageState();
            // Counts as readable when storage is mounted either read-write or read-only; any
            // exception counts as unreadable.
            if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Throwable th) {
            ret = false;
        }
        return ret;
    }

    private static boolean isExternalStorageWritable() {
        boolean ret = false;
        try {
            String state = Environment.getExternalStorageState();
            // Only MEDIA_MOUNTED counts as writable; the added readable check always agrees with
            // this case.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Throwable th) {
            ret = false;
        }
        return ret && isExternalStorageReadable();
    }

    /**
     * Returns null if getFileDir throws or returns null, since calling getAbsolutePath on null is
     * caught.
     */
    public static String getFileDirPathName() {
        String str = null;
        try {
            File cacheDir = getFileDir();
            str = cacheDir.getAbsolutePath();
        } catch (Throwable th) {
            str = null;
        }
        return str;
    }

    public static File getFileDir() {
        File cacheDir = null;
        // Uses the app's external files directory when external storage is writable, and internal
        // storage otherwise; getExternalFilesDir may itself return null.
        if (isExternalStorageWritable()) {
            Context app = ExtendedApplication.getAppContext();
            cacheDir = app.getExternalFilesDir(null);

        } else {

            Context app = ExtendedApplication.getAppContext();
            cacheDir = app.getFilesDir();
        }

        return cacheDir;
    }
    
    public static Bitmap captureViewBitmap(View view) {
        Bitmap ret = null;

        try {
            // The first attempt uses the view's existing measured size at its current position.
            // createBitmap copies the cache, so the returned bitmap stays valid after the cache is
            // disabled.
            view.setDrawingCacheEnabled(true);

            view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(), view.getTop()+ view.getMeasuredHeight() );

            view.buildDrawingCache(true);

            ret = Bitmap.createBitmap(view.getDrawingCache());

            view.setDrawingCacheEnabled(false);

        } catch (Throwable th) {
            // Reached when the first attempt throws, for example on a null drawing cache. The view
            // is then measured at its natural size and laid out at 0,0. A failure here is not
            // caught and reaches the caller.
            th.printStackTrace();
            // Fall back to measuring the view from scratch
            view.setDrawingCacheEnabled(true);
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0 /* any */, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    
            view.buildDrawingCache(true);
            ret = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
        }
        return ret;
    }

    /**
     * Returns null if getCacheDir throws or returns null.
     */
    public static String getCacheDirPathName() {
        String str = null;
        try {
            File cacheDir = getCacheDir();
            str = cacheDir.getAbsolutePath();
        } catch (Throwable th) {
            str = null;
        }
        return str;
    }

    public static File getCacheDir() {
        File cacheDir = null;
        // Uses the external cache directory when external storage is writable, and the internal
        // cache otherwise.
        if (isExternalStorageWritable()) {
            Context app = ExtendedApplication.getAppContext();
            cacheDir = app.getExternalCacheDir();

        } else {

            Context app = ExtendedApplication.getAppContext();
            cacheDir = app.getCacheDir();
        }

        return cacheDir;
    }

    public static void showMobileDisclaimer(Context context) {
    
        // The disclaimer URL comes from a static getter on user_setting_response; a null URL opens
        // nothing.
        openWebViewActivity(context, user_setting_response.getDefaultMobileDisclaimerURL());
    
    }

    public static void openWebViewActivity(Context context, String url) {
    
        // A null URL is a no-op. Otherwise the screen opens with the back buttons shown and the
        // drawer button hidden.
        if (url != null) {
            Intent toI = new Intent(context, SecWebViewActivity.class);
            toI.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            toI.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
    
            toI.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            // An "&" is appended, so a URL ending in "?id=1" is passed on as "?id=1&".
            toI.putExtra(SecWebViewActivity.contentUrlKey, url + "&");
            context.startActivity(toI);
        }
    }

    public static void initWebViewScale(WebView wv3, Activity act) {
        try {
            // Pinch zoom is on while the on-screen zoom buttons stay hidden, and overview mode is
            // enabled.
            wv3.getSettings().setBuiltInZoomControls(true);
            wv3.getSettings().setSupportZoom(true);
            wv3.getSettings().setLoadWithOverviewMode(true);
            wv3.getSettings().setUseWideViewPort(false);
            wv3.getSettings().setJavaScriptEnabled(true);
            wv3.getSettings().setDisplayZoomControls(false);

            wv3.setWebViewClient(new WebViewClient());

            // Pick an initial scale from the screen width in inches
            DisplayMetrics dm = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width in inches is widthPixels divided by xdpi. For example, 1080 px at 420 dpi is
            // about 2.57 in, giving a scale of 170, and 720 px at 320 dpi is 2.25 in, giving 150.
            double x = dm.widthPixels / dm.xdpi;
            int scale = 170;
            if (x < 1.5) {
                scale = 100;
            } else if (x < 2) {
                scale = 120;
            } else if (x < 2.5) {
                scale = 150;
            }

            // setInitialScale takes a percentage, so 100 means no scaling.
            wv3.setInitialScale(scale);

            StringBuilder sb = new StringBuilder("Screeninches w1 : ").append(dm.widthPixels).append(" ").append(dm.xdpi)
                    .append(" ").append(x).append(" ").append(scale);

        } catch (Exception ex) {

        }
    }

}
