/*
 * Drives the chart screen end to end under Robolectric. A local chart-data server serving files
 * from stubs/data/chart is started once for the class. Each test opens the screen the way a quote
 * screen would, through UiUtils, and then works its buttons, popups and touch area. Saved choices
 * live in static fields of SLChartingViewController, so they are reset before every test. Loading
 * is tracked through the MessageDialog singleton: a test clicks, then waits until the dialog is
 * gone before it reads the TChart series. Indicator values are checked against TA-Lib results
 * computed from a CSV in the same data folder.
 */
package com.gartador.stocktrader.ui.isl.spine.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartador.stocktrader.ui.isl.indicator.ChartIndicators;
import com.gartador.stocktrader.ui.isl.indicator.ChartRange;
import com.gartador.stocktrader.ui.isl.utils.MessageDialog;
import com.steema.teechart.TChart;
import com.steema.teechart.styles.Series;
import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MInteger;
import com.stocktrader.app.R;

import chartdata.ChartDataServer;
import hk.com.lanberel.ChartUrlBuilder;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.quote.UiUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SLChartingViewControllerTest {
    private static ChartDataServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves the whole class; each open() fetches through it, and stopServer
        // releases it after the last test.
        server = new ChartDataServer(new File("stubs/data/chart"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The controller keeps its last period, chart type and indicators in static fields. These
     * outlive the activity and would carry one test's choices into the next, so writing them back
     * before each test gives every test the same start.
     */
    @Before
    public void forgetSavedChoices() throws Exception {
        // The same -10 goes into both int fields and null into the indicator field; the tests
        // below rely on the screen then opening on its first period and default chart type.
        setStatic("savedPeriodIndex", -10);
        setStatic("savedChartType", -10);
        setStatic("savedIndicators", null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField finds fields declared on this class, private ones included;
        // setAccessible lifts the private check, and a null target is how Field.set writes a
        // static.
        Field f = SLChartingViewController.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Opens the chart from a quote screen in front through UiUtils, and waits for the data. */
    private static SLChartingViewController open(String code) throws Exception {
        // A plain activity is resumed and reported to the application as the current screen, so
        // UiUtils starts the chart from it; the started intent is then read off that activity's
        // shadow.
        Activity quote = Robolectric.buildActivity(Activity.class).setup().get();
        ((ExtendedApplication) RuntimeEnvironment.getApplication()).onActivityResumed(quote);
        UiUtils.openChartWithExchange("HKEX", code);
        Intent intent = shadowOf(quote).getNextStartedActivity();
        // setup() runs create, start and resume, which starts the download; waitForData blocks
        // until the data is drawn.
        SLChartingViewController chart = Robolectric.buildActivity(SLChartingViewController.class, intent).setup().get();
        waitForData();
        return chart;
    }

    /** The progress dialog is up from the start of a reload until its data is drawn. */
    private static void waitForData() throws Exception {
        // Polls up to 1500 times. Each round idles the main looper so posted UI work runs, then
        // sleeps 10 ms of real time for the download, giving about 15 seconds before failing.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The check comes after idle(), so a dialog dismissed by work that has just run is
            // seen at once.
            if (!MessageDialog.getInstance().isShowing()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("chart data not drawn");
    }

    private static TChart chart(SLChartingViewController a, int container) {
        // Each chart container holds its TChart as its first child.
        return (TChart) ((ViewGroup) a.findViewById(container)).getChildAt(0);
    }

    private static void pickPeriod(SLChartingViewController a, int index) throws Exception {
        a.findViewById(R.id.ftbtnperiod).performClick();
        // Robolectric keeps the popup shown most recently; the list sits two levels down in its
        // content view.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
        // performItemClick needs a row view, so one is built from the adapter; the index serves as
        // both position and id.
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
        // Period 0 was checked above. Periods 1 to 6 each reload and must show exactly
        // bars[period] points, with the bottom axis ending at that count; for example, period 2
        // gives 23 points and an axis maximum of 23.
        for (int period = 1; period <= 6; period++) {
            pickPeriod(a, period);
            assertEquals(bars[period], price.getSeries(0).getCount());
            assertEquals(bars[period], price.getAxes().getBottom().getMaximum(), 0);
        }
        // After the loop, period 6 is showing, so index 782 is the last of its 783 bars.
        assertEquals(67.12, price.getSeries(0).getPoint(782).getY(), 1e-4);
    }

    @Test
    public void reloadShowsTheLoadingDialog() throws Exception {
        SLChartingViewController a = open("00005");
        // The dialog appears on the click itself, before the looper is idled, so it is checked at
        // once. waitForData then lets the reload finish so nothing is left running.
        a.findViewById(R.id.ftbtnreload).performClick();
        MessageDialog dialog = MessageDialog.getInstance();
        assertTrue(dialog.isShowing());
        assertEquals("Loading\u2026", ((TextView) dialog.findViewById(R.id.message_dialog_text)).getText().toString());
        waitForData();
    }

    private static View indicatorRow(SLChartingViewController a, int tag) {
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.ftdindicatorcontent1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Rows are matched by the Integer tag set on them; calling equals on the Integer keeps
            // a row with a null tag from throwing.
            if (Integer.valueOf(tag).equals(rows.getChildAt(i).getTag())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no indicator row " + tag);
    }

    private static void openIndicatorMenu(SLChartingViewController a) {
        a.findViewById(R.id.ftbtnindicator).performClick();
        // The menu appears only after the click's posted work runs, hence the idle before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ftlayindicator).getVisibility());
    }

    private static float[] closes(String file) throws Exception {
        // Skips the header line and takes the fifth comma-separated column of each row as the
        // close; a float array suits TA-Lib's float-input overloads.
        List<String> lines = Files.readAllLines(new File("stubs/data/chart", file).toPath());
        float[] result = new float[lines.size() - 1];
        for (int i = 1; i < lines.size(); i++) {
            result[i - 1] = Float.parseFloat(lines.get(i).split(",")[4]);
        }
        return result;
    }

    private static double last(Series s) {
        // Returns the Y of the final point; a series with no points would fail here on index -1.
        return s.getPoint(s.getCount() - 1).getY();
    }

    @Test
    public void chartTypeButtonsSelectAreaLineAndHighLow() throws Exception {
        SLChartingViewController a = open("00005");
        TChart price = chart(a, R.id.mainchart);
        int[] buttons = {R.id.ftbtnLineTypeChart, R.id.ftbtnCandlestickChart, R.id.ftbtnAreaTypeChart};
        // shown[i] is the one series among 0 to 3 that must be visible after buttons[i] is
        // pressed: Line shows 1, the candlestick button shows 2 (labelled High-Low here), and Area
        // shows 0.
        int[] shown = {1, 2, 0};
        String[] names = {"Line", "High-Low", "Area"};
        for (int i = 0; i < 3; i++) {
            // The chart-type panel is reopened for each button, because choosing a type closes it,
            // as the GONE check below requires.
            a.findViewById(R.id.selectedcharttype).performClick();
            assertEquals(View.VISIBLE, a.findViewById(R.id.ftlaygChart).getVisibility());
            a.findViewById(buttons[i]).performClick();
            for (int series = 0; series < 4; series++) {
                assertEquals(series == shown[i], price.getSeries(series).getVisible());
            }
            assertEquals(names[i], ((TextView) a.findViewById(R.id.selectedcharttype)).getText().toString());
            assertEquals(View.GONE, a.findViewById(R.id.ftlaygChart).getVisibility());
        }
    }

    @Test
    public void indicatorsAreAddedWithTaLibValuesAndRemoved() throws Exception {
        SLChartingViewController a = open("00005");
        TChart price = chart(a, R.id.mainchart);
        openIndicatorMenu(a);
        int[] tags = {0, 1, 2, 200, 201};
        for (int tag : tags) {
            // All five rows are ticked before Done; the reload that Done starts is awaited before
            // any series is read.
            indicatorRow(a, tag).performClick();
        }
        a.findViewById(R.id.ftadonechart).performClick();
        waitForData();
        // price chart: 4-6 Bollinger, 7 EMA, 8 SMA; RSI and MACD in their own panels
        for (int series = 4; series <= 8; series++) {
            assertTrue(price.getSeries(series).getVisible());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.momentumchart).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.diffchart).getVisibility());
        assertTrue(((TextView) a.findViewById(R.id.ftbtnUnloadEMA)).getText().toString().startsWith("SMAX"));

        float[] close = closes("00005.HK_0.csv");
        double[] out = new double[close.length];
        MInteger begin = new MInteger(), count = new MInteger();
        // A 10-bar SMA: its last output must equal the last point of series 8. begin.value, the
        // first index with a full window (9 for 10 bars), must be the X of that series' first
        // point.
        new Core().sma(0, close.length - 1, close, 10, begin, count, out);
        assertEquals(out[count.value - 1], last(price.getSeries(8)), 1e-9);
        assertEquals(begin.value, price.getSeries(8).getPoint(0).getX(), 0);
        // RSI 14 lands in the momentum panel's first series, and the MACD 12/26/9 signal line in
        // the diff panel's second series. The out array is reused, since each call writes its
        // results from index 0.
        new Core().rsi(0, close.length - 1, close, 14, begin, count, out);
        assertEquals(out[count.value - 1], last(chart(a, R.id.momentumchart).getSeries(0)), 1e-9);
        double[] signal = new double[close.length], hist = new double[close.length];
        new Core().macd(0, close.length - 1, close, 12, 26, 9, begin, count, out, signal, hist);
        assertEquals(signal[count.value - 1], last(chart(a, R.id.diffchart).getSeries(1)), 1e-9);

        // Each legend button removes its indicator: it must be visible before its click and gone
        // after. Once all five are removed, the overlay series and both panels must be hidden
        // again.
        int[] legends = {R.id.ftbtnUnloadBollinger, R.id.ftbtnUnloadEMA, R.id.ftbtnUnloadSMA, R.id.ftbtnUnloadRSI, R.id.ftbtnUnloadMACD};
        for (int legend : legends) {
            assertEquals(View.VISIBLE, a.findViewById(legend).getVisibility());
            a.findViewById(legend).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, a.findViewById(legend).getVisibility());
        }
        for (int series = 4; series <= 8; series++) {
            assertFalse(price.getSeries(series).getVisible());
        }
        assertEquals(View.GONE, a.findViewById(R.id.momentumchart).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.diffchart).getVisibility());
    }

    @Test
    public void parametersStepWithinLimitsAndResetAndSet() throws Exception {
        SLChartingViewController a = open("00005");
        openIndicatorMenu(a);
        indicatorRow(a, 0).performClick();
        // Clicking the row ticks it, and its unload button then opens the parameter panel;
        // children 1 to 3 of that panel hold the period, upper and lower values.
        indicatorRow(a, 0).findViewById(R.id.ftbtnunloadindicator).performClick();
        ViewGroup params = (ViewGroup) a.findViewById(R.id.ftlayindicatorparamlist);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ftlayindicatorparam).getVisibility());
        View period = params.getChildAt(1), upper = params.getChildAt(2), lower = params.getChildAt(3);
        // Starting from the defaults (20,2,2): the period goes 20-1 to 19, the upper value goes
        // 2+1+1 but stops at 3, and the lower value goes 2-1 but stays at 2. This checks both the
        // steps and the limits.
        period.findViewById(R.id.ftbtnminus).performClick();
        upper.findViewById(R.id.ftbtnplus).performClick();
        upper.findViewById(R.id.ftbtnplus).performClick();
        lower.findViewById(R.id.ftbtnminus).performClick();
        assertEquals("19", ((TextView) period.findViewById(R.id.ftvaltxt)).getText().toString());
        assertEquals("3", ((TextView) upper.findViewById(R.id.ftvaltxt)).getText().toString());
        assertEquals("2", ((TextView) lower.findViewById(R.id.ftvaltxt)).getText().toString());
        // Set closes the panel and writes the values into the row's summary text.
        a.findViewById(R.id.ftbtnSetAllIndicatorParam).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.ftlayindicatorparam).getVisibility());
        assertEquals("(19,3,2)", ((TextView) indicatorRow(a, 0).findViewById(R.id.ftfastitemdetails)).getText().toString());
        a.findViewById(R.id.ftadonechart).performClick();
        waitForData();
        // a 19-bar band starts at bar 18
        assertEquals(18, chart(a, R.id.mainchart).getSeries(4).getPoint(0).getX(), 0);

        openIndicatorMenu(a);
        // Reopening the panel and choosing reset puts back the defaults, which show as (20,2,2).
        indicatorRow(a, 0).findViewById(R.id.ftbtnunloadindicator).performClick();
        a.findViewById(R.id.ftbtnResetAllIndicatorData).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.ftlayindicatorparam).getVisibility());
        assertEquals("(20,2,2)", ((TextView) indicatorRow(a, 0).findViewById(R.id.ftfastitemdetails)).getText().toString());
    }

    private static void touch(View v, int action, float... xs) {
        // Builds one pointer per x, with ids from 0 upward and a fixed y of 100, so two x values
        // make a two-finger event; the looper is then idled so the handler's posted work runs
        // before the next event.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // Down time and event time are both now. The arguments after the coordinates give no meta
        // state or buttons, a precision of 1, and zero for device id, edge flags, source and
        // flags.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void longPressShowsTheCrosshairAtTheBarUnderTheFinger() throws Exception {
        SLChartingViewController a = open("00005");
        TChart price = chart(a, R.id.mainchart);
        View touchArea = a.findViewById(R.id.chart_touch_area);
        // calcXPosValue turns axis value 40.5 into the pixel x in the middle of bar 40, so the
        // crosshair must snap to bar 40.
        float x = price.getAxes().getBottom().calcXPosValue(40.5);
        touch(touchArea, MotionEvent.ACTION_DOWN, x);
        // A real sleep plus 250 ms of looper time lets the press outlast the long-press delay
        // before any up event is sent.
        Thread.sleep(210);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // 9 marker, 10 price line, 11 time line
        float[] close = closes("00005.HK_0.csv");
        assertTrue(price.getSeries(10).getVisible());
        // The time line must sit at X 40, and the price line and marker at bar 40's close from the
        // 1 Day file.
        assertEquals(40, price.getSeries(11).getPoint(0).getX(), 0);
        assertEquals(close[40], price.getSeries(10).getPoint(0).getY(), 1e-6);
        assertEquals(close[40], price.getSeries(9).getPoint(0).getY(), 1e-6);
        // Lifting the finger after a long press keeps the crosshair and shows the deselect button.
        touch(touchArea, MotionEvent.ACTION_UP, x);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ftbtndeselect).getVisibility());
        TextView period = (TextView) a.findViewById(R.id.ftbtnperiod); // keeps its words beside Clear
        // The period button must stay wider than its text while Clear is shown beside it.
        assertTrue(period.getWidth() > period.getPaint().measureText(period.getText().toString()));

        // a short tap hides it
        touch(touchArea, MotionEvent.ACTION_DOWN, x);
        // A down followed at once by an up is a short tap, which removes the crosshair and shows
        // the price series again.
        touch(touchArea, MotionEvent.ACTION_UP, x);
        assertFalse(price.getSeries(10).getVisible());
        assertTrue(price.getSeries(0).getVisible());
    }

    @Test
    public void pinchZoomsAllChartsAndDragPans() throws Exception {
        SLChartingViewController a = open("00005");
        TChart price = chart(a, R.id.mainchart), volume = chart(a, R.id.volumechart);
        View touchArea = a.findViewById(R.id.chart_touch_area);
        // Two fingers at 100 and 150, then at 100 and 250, widen the spread from 50 to 150 px.
        // This zoom must keep the left edge at 0, bring the maximum below 60 of the 66 bars, and
        // move the volume axis to match.
        touch(touchArea, MotionEvent.ACTION_DOWN, 100);
        touch(touchArea, MotionEvent.ACTION_MOVE, 100, 150);
        touch(touchArea, MotionEvent.ACTION_MOVE, 100, 250);
        touch(touchArea, MotionEvent.ACTION_UP, 100);
        double min = price.getAxes().getBottom().getMinimum(), max = price.getAxes().getBottom().getMaximum();
        assertEquals(0, min, 0);
        assertTrue("zoomed to " + max, max < 60);
        assertEquals(max, volume.getAxes().getBottom().getMaximum(), 0);

        // One finger moving from 200 to 150 drags the view left. The minimum must become positive,
        // the visible width max-min must stay the same, and the volume axis must follow.
        touch(touchArea, MotionEvent.ACTION_DOWN, 200);
        touch(touchArea, MotionEvent.ACTION_MOVE, 190);
        touch(touchArea, MotionEvent.ACTION_MOVE, 150);
        touch(touchArea, MotionEvent.ACTION_UP, 150);
        double shift = price.getAxes().getBottom().getMinimum();
        assertTrue("panned by " + shift, shift > 0);
        assertEquals(max - min, price.getAxes().getBottom().getMaximum() - shift, 1e-6);
        assertEquals(shift, volume.getAxes().getBottom().getMinimum(), 0);
    }

    @Test
    public void candlestickShowsCandlesWhileZoomedIn() throws Exception {
        SLChartingViewController a = open("00005");
        TChart price = chart(a, R.id.mainchart);
        View touchArea = a.findViewById(R.id.chart_touch_area);
        touch(touchArea, MotionEvent.ACTION_DOWN, 100);
        touch(touchArea, MotionEvent.ACTION_MOVE, 100, 150);
        touch(touchArea, MotionEvent.ACTION_MOVE, 100, 250);
        touch(touchArea, MotionEvent.ACTION_UP, 100);
        // The same pinch must leave under 70% of the 66 bars in view (a maximum below 46.2) before
        // the candlestick button is pressed.
        assertTrue(price.getAxes().getBottom().getMaximum() < 0.7 * 66);
        a.findViewById(R.id.selectedcharttype).performClick();
        a.findViewById(R.id.ftbtnCandlestickChart).performClick();
        // While zoomed in, the candlestick button shows series 3 instead of series 2.
        assertTrue(price.getSeries(3).getVisible());
        assertFalse(price.getSeries(2).getVisible());
    }

    @Test
    public void oneMonthStartsAMonthBackWhenThatDayHasNoBar() throws Exception {
        // weekdays from 1 Mar to Mon 1 Jul 2024; 1 Jun is a Saturday, so 1 Month starts on Fri 31 May
        List<Object> prices = new ArrayList<Object>();
        // Each bar is a map holding only a Time entry, one per weekday across the span.
        Calendar day = new GregorianCalendar(2024, Calendar.MARCH, 1);
        for (; !day.after(new GregorianCalendar(2024, Calendar.JULY, 1)); day.add(Calendar.DATE, 1)) {
            if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                prices.add(Collections.singletonMap("Time", day.getTime()));
            }
        }
        List<Object> month = ChartIndicators.splitByRange(prices).get(ChartRange.ONE_MONTH);
        // The first bar of the slice must be the weekday just before the missing day, not the
        // first bar after it.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 31).getTime(), ((Map<?, ?>) month.get(0)).get("Time"));
    }

    @Test
    public void aShenzhenCodeAsksForItsShenzhenChart() throws Exception {
        Activity quote = Robolectric.buildActivity(Activity.class).setup().get();
        ((ExtendedApplication) RuntimeEnvironment.getApplication()).onActivityResumed(quote);
        // openChart is given no exchange; the URL it leaves in the default ChartUrlBuilder must
        // still carry the .SZ suffix for this code.
        UiUtils.openChart("000001");
        assertTrue(ChartUrlBuilder.getDefault().getChartFormatedURL().contains("symbol=000001.SZ&"));
    }

    @Test
    public void closeFinishesTheScreen() throws Exception {
        SLChartingViewController a = open("00005");
        // The close control must finish the activity.
        a.findViewById(R.id.close_model).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void anEmptyDownloadShowsNoChart() throws Exception {
        // The download for this code is empty, so the price chart is hidden and the area's second
        // child is shown in its place.
        SLChartingViewController a = open("99999");
        ViewGroup area = (ViewGroup) a.findViewById(R.id.ftdcombiningchart2);
        assertEquals(View.INVISIBLE, area.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, area.getChildAt(1).getVisibility());
        // With nothing loaded, the indicator button does not open its menu.
        a.findViewById(R.id.ftbtnindicator).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ftlayindicator).getVisibility());
        // Changing the period reloads but still finds nothing: the placeholder stays visible and
        // series 0 has no points.
        pickPeriod(a, 6);
        assertEquals(View.VISIBLE, area.getChildAt(1).getVisibility());
        assertEquals(0, chart(a, R.id.mainchart).getSeries(0).getCount());
    }
}
