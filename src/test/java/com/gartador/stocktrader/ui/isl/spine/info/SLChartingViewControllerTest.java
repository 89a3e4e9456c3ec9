package com.gartador.stocktrader.ui.isl.spine.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gartador.stocktrader.ui.isl.utils.MessageDialog;
import com.steema.teechart.TChart;
import com.stocktrader.app.R;

import chartdata.ChartDataServer;
import hk.com.lanberel.ChartUrlBuilder;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SLChartingViewControllerTest {
    private static ChartDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChartDataServer(new File("stubs/data/chart"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void forgetSavedChoices() throws Exception {
        setStatic("savedPeriodIndex", -10);
        setStatic("savedChartType", -10);
        setStatic("savedIndicators", null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = SLChartingViewController.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Opens the chart as UiUtils.openChartWithExchange("HKEX", code) sets it up, and waits for the data. */
    private static SLChartingViewController open(String code) throws Exception {
        ChartUrlBuilder.getDefault().setURLFormat("http://chart.mob.example:18088/hdata.php?symbol=%s&delay=%s&range=%s");
        ChartUrlBuilder.getDefault().setDelayType("1");
        ChartUrlBuilder.getDefault().setProductCode(code + ".HK");
        SLChartingViewController chart = Robolectric.buildActivity(SLChartingViewController.class).setup().get();
        waitForData();
        return chart;
    }

    /** The progress dialog is up from the start of a reload until its data is drawn. */
    private static void waitForData() throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!MessageDialog.getInstance().isShowing()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("chart data not drawn");
    }

    private static TChart chart(SLChartingViewController a, int container) {
        return (TChart) ((ViewGroup) a.findViewById(container)).getChildAt(0);
    }

    private static void pickPeriod(SLChartingViewController a, int index) throws Exception {
        a.findViewById(R.id.ftbtnperiod).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        waitForData();
    }

    @Test
    public void eachPeriodShowsTheProductsPrices() throws Exception {
        SLChartingViewController a = open("00005");
        TChart price = chart(a, R.id.mainchart);
        assertEquals(View.VISIBLE, ((ViewGroup) a.findViewById(R.id.ftdcombiningchart2)).getChildAt(0).getVisibility());
        // 1 Day: 66 five-minute bars, the first closing at 64.05, the last at the day's close
        assertEquals(66, price.getSeries(0).getCount());
        assertEquals(64.05, price.getSeries(0).getPoint(0).getY(), 1e-4);
        // 1 Week: 110 quarter-hour bars; 1 Month to 1 Year are cut from the 783 daily bars of 3 Year
        int[] bars = {66, 110, 23, 66, 132, 262, 783};
        for (int period = 1; period <= 6; period++) {
            pickPeriod(a, period);
            assertEquals(bars[period], price.getSeries(0).getCount());
            assertEquals(bars[period], price.getAxes().getBottom().getMaximum(), 0);
        }
        assertEquals(67.12, price.getSeries(0).getPoint(782).getY(), 1e-4);
    }
}
