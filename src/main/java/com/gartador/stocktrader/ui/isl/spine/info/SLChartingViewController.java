/*
 * Shows a full-screen stock chart made of four TeeChart views: price, volume, and the optional RSI
 * and MACD panes. The price pane can carry Bollinger, SMA and EMA overlays. onCreate builds the
 * charts, their series and the button wiring, prepares two data files and then calls
 * reloadChartData. reloadChartData fetches or slices price bars on a worker handler, computes the
 * indicator maps and posts them to the UI handler, where getData fills every series, axis and
 * per-index lookup table. Touches on a transparent overlay become a long-press crosshair,
 * one-finger panning or two-finger pinch zoom, and the bottom axes of all four charts follow the
 * price chart. Indicators are integer tags held in selectedIndicators; period, chart type and
 * selection carry across instances through static fields written in onPause.
 */
package com.gartador.stocktrader.ui.isl.spine.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gartador.stocktrader.data.ChartColorConfig;
import com.gartador.stocktrader.db.TradeDatabase;
import com.gartador.stocktrader.service.ServiceBootstrap;
import com.gartador.stocktrader.security.CommKeyPartA;
import com.gartador.stocktrader.security.CommKeyPartB;
import com.gartador.stocktrader.settings.SettingsBootstrap;
import com.gartador.stocktrader.ui.isl.indicator.ChartIndicators;
import com.gartador.stocktrader.ui.isl.indicator.ChartRange;
import com.gartador.stocktrader.ui.isl.utils.MessageDialog;
import com.gartador.stocktrader.ui.isl.utils.SLPopoverView;
import com.gartador.stocktrader.ui.isl.utils.ThreeButtonDialog;
import com.gartador.stocktrader.ui.quote.StockQuote;
import com.gartador.stocktrader.util.AppConfig;
import com.gartador.stocktrader.util.AppContext;
import com.gartador.stocktrader.util.CryptoFormatUtility;
import com.steema.teechart.BevelStyle;
import com.steema.teechart.DateTime;
import com.steema.teechart.Rectangle;
import com.steema.teechart.ScrollMode;
import com.steema.teechart.TChart;
import com.steema.teechart.Zoom;
import com.steema.teechart.axis.AxisLabelItem;
import com.steema.teechart.drawing.GradientDirection;
import com.steema.teechart.styles.Area;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.Candle;
import com.steema.teechart.styles.HighLow;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.PointerStyle;
import com.steema.teechart.styles.Points;
import com.steema.teechart.styles.Series;
import com.steema.teechart.tools.Annotation;
import com.stocktrader.app.R;

import hk.com.lanberel.ForegroundListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Activity that is also the touch listener of the chart overlay. Every handler here runs on the UI
 * thread except the worker runnable in reloadChartData, which only hands its results back through
 * a posted runnable.
 */
@SuppressLint("NewApi")
public class SLChartingViewController extends FragmentActivity implements View.OnTouchListener {

    /**
     * Tags of the chosen indicators, where a tag is section * 100 + position: 0 Bollinger, 1 SMA,
     * 2 EMA, 200 RSI, 201 MACD. onCreate may swap in the static savedIndicators list, and onPause
     * stores this same list object back, so both names refer to one list.
     */
    private ArrayList<Integer> selectedIndicators = new ArrayList<>();
    /**
     * Tag of the indicator whose parameter panel was opened last. The reset button reads it when
     * clicked, not when the panel was built.
     */
    int selectedGroupIndex = 0;
    /**
     * Parameter values per indicator tag, as strings in parameter order. rebuildIndicatorMenu
     * seeds them from each indicator's "current" defaults, and the plus and minus buttons edit the
     * list in place. reloadChartData passes the entries for tags 0, 1, 2, 200 and 201 to the
     * indicator calculations.
     */
    SparseArray<List<String>> indicatorParamValues = new SparseArray<>();
    /**
     * Bars for the chosen period, each a Map with "Time", "Open Price", "High Price", "Low Price",
     * "Last Price" and "Volume". When this is null or empty, most handlers return early and the
     * no-data view is shown.
     */
    private List<Object> chartData;
    /**
     * Bars of the three-year download split by ChartRange constant. Periods from one month up read
     * their slice from here instead of downloading again.
     */
    private SparseArray<List<Object>> cachedPeriodData;
    /**
     * Indicator results, each a Map holding "Begin Index" (the first bar that has a value) and
     * "Data List" (one entry per bar from there on). They are replaced together on the UI thread
     * before getData reads them.
     */
    private Map<String, Object> bollingerData;
    private Map<String, Object> smaData;
    private Map<String, Object> emaData;
    private Map<String, Object> rsiData;
    private Map<String, Object> macdData;
    /**
     * Drop-down attached to the period toggle button, listing periodLabels. Its position is the
     * same number as periodIndex.
     */
    private SLPopoverView periodPopover;
    /**
     * Lowest value drawn on the price pane across closes and visible overlay points, recomputed by
     * getData and used to size the price axis.
     */
    private double minPrice;
    private long minVolume;

    /**
     * Colour lists loaded by name in onCreate. Entries are hex strings without the leading '#',
     * which each use adds. Index 0 is the main colour, and the MACD list also uses indices 1 and
     * 2.
     */
    private List<String> bollingerBandColors;
    private List<String> expoMovAvgColors;
    private List<String> simpleMovAvgColors;
    private List<String> rsiColors;
    private List<String> macdColors;
    private List<String> scatterColors;
    private List<String> barColors;
    private List<String> ohlcColors;
    private List<String> chartWallColors;

    /**
     * Quote holder set up in onCreate.
     */
    private StockQuote stockInfo;
    /**
     * Containers whose layout weights updateOverlayVisibility rebalances. The RSI and MACD
     * containers are GONE unless their tag is selected.
     */
    private RelativeLayout priceChartContainer, volumeChartContainer, rsiChartContainer, macdChartContainer;

    /**
     * Main chart. Its bottom axis is the reference that panning and zooming copy to the other
     * three charts.
     */
    private TChart priceChart;
    private TChart volumeChart;
    private TChart rsiChart;
    private TChart macdChart;
    /**
     * Drawing-cache snapshots taken by cacheChartBitmaps. In crosshair mode they become the chart
     * backgrounds while the real series are hidden.
     */
    private Bitmap priceChartBitmap;
    private Bitmap volumeChartBitmap;
    private Bitmap rsiChartBitmap;
    private Bitmap macdChartBitmap;

    /**
     * Series order on the price chart is fixed by onCreate: 0 area, 1 close line, 2 high-low, 3
     * candle, then the overlays. selectChartType shows exactly one of indices 0 to 3 by position,
     * so inserting a series ahead of these breaks chart-type switching.
     */
    private Series areaSeries;
    private Series closeLineSeries;
    private Series candleSeries;
    private Series highLowSeries;
    private Series volumeBarSeries;
    /**
     * The three Bollinger lines. The upper and lower lines are the mid value plus and minus the
     * band offsets that getData reads.
     */
    private Line bollingerMidLine;
    private Line bollingerUpperLine;
    private Line bollingerLowerLine;
    private Series emaSeries;
    private Series smaSeries;
    private Series rsiSeries;
    private Series macdSeries, macdSignalSeries, macdHistogramSeries;
    /**
     * Crosshair parts, each a two-point Line that getData seeds. The horizontal line spans the
     * bottom axis at one y, the vertical ("Time") line spans the left axis at one x, and
     * updateCrosshair only moves those two points.
     */
    private Line priceCrosshairLine;
    private Line timeCrosshairLine;
    private Line volumeCrosshairLine;
    private Line volumeTimeCrosshairLine;
    private Line rsiCrosshairLine;
    private Line rsiTimeCrosshairLine;
    private Line macdCrosshairLine;
    private Line macdTimeCrosshairLine;
    /**
     * Floating labels with custom positions, so setLeft and setTop take pixel coordinates within
     * each chart.
     */
    private Annotation priceLabel;
    private Annotation dateLabel;
    private Annotation volumeLabel;
    private Annotation rsiLabel;
    /**
     * Texts for the RSI bands at 70 and 30. They are placed from the RSI axes only once the chart
     * has a measured width.
     */
    private Annotation overboughtLabel;
    private Annotation oversoldLabel;
    private Annotation macdLabel;
    private Line overboughtLine;
    private Line oversoldLine;
    /**
     * Single-point markers. Each starts with a dummy point at (0,0) so updateCrosshair can move
     * point 0 onto the selected bar.
     */
    private Points priceMarker;
    private Points volumeMarker;
    private Points rsiMarker;
    private Points macdMarker;

    /**
     * Indicator catalogue: section names and counts plus, per tag, a parameter Map with "title"
     * and "1 max", "1 current", "1 title" and so on up to 3. loadSections refreshes it before each
     * menu or parameter panel is built.
     */
    final ChartIndicators indicatorModel = new ChartIndicators();

    /**
     * Lookups by bar index that updateCrosshair reads. RSI and MACD hold 0 for bars before their
     * begin index, so the crosshair shows 0.000 there.
     */
    private SparseArray<Float> priceByIndexValues = new SparseArray<>();
    private SparseArray<Long> volumeByIndex = new SparseArray<>();
    private SparseArray<Double> rsiByIndex = new SparseArray<>();
    private SparseArray<Double> macdByIndex = new SparseArray<>();
    private SparseArray<Date> timeByIndex = new SparseArray<>();

    /**
     * Extra reload trigger. reloadChartData hides it for periods longer than a week.
     */
    private Button volumeButton;
    private Button clearSelectionButton;
    /**
     * periodIndex indexes periodLabels (0 one day to 6 three years). chartTypeIndex is 0 area, 1
     * line or 2 candlestick, and 3 while a zoomed candlestick view is selected.
     */
    private int periodIndex = 0, chartTypeIndex = 0;

    private String[] periodLabels = new String[]{"1 Day", "1 Week", "1 Month", "3 Months", "6 Months", "1 Year", "3 Year"};
    /**
     * Number formats. For example, 1234.5 becomes "1,234.500" in priceFormat and 1234567 becomes
     * "1,234,567" in volumeFormat.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#,##0.000"), volumeFormat = new DecimalFormat("#,##0");
    /**
     * Date patterns that getData chooses per period. The axis one labels the bottom axis and the
     * crosshair one labels the date tag.
     */
    private String axisDateFormat = "", crosshairDateFormat = "";
    /**
     * priceAxisMin and priceAxisMax are the padded full-data price bounds that limit zoom.
     * touchDownTime is in milliseconds. lastTouchChartX is the bottom-axis value under the finger
     * at the previous pan step, and 0 means not yet set.
     */
    private double maxPrice = 0, rsiMax = 0, rsiMin, macdMax = 0, macdMin, priceAxisMin, priceAxisMax = 0, touchDownTime = 0, lastTouchChartX;
    /**
     * touchDownX is the pixel where the press began and is used by the delayed crosshair.
     * pinchDistance is the previous horizontal finger gap, and 0 means no baseline yet.
     */
    private float touchDownX, pinchDistance, lastMoveX = 0;
    private long maxVolume = 0;
    /**
     * dataCount is the number of bars and the right limit of every bottom axis. No code in this
     * class assigns minVisibleIndex, so the left limit for panning and zoom stays 0.
     */
    private int dataCount = 0, minVisibleIndex;
    /**
     * pinching and panning mark a gesture that changed the view, so the snapshots are refreshed
     * when it ends. indicatorDataLoaded is set after the first three-year download and nothing
     * here clears it.
     */
    private boolean crosshairActive = false, pinching = false, panning = false, chartReadyFlag = false, indicatorDataLoaded = false;
    /**
     * True while the indicator panel is shown. onTouch then swallows every touch on the chart.
     */
    private boolean indicatorPanelOpen = false;
    private Handler periodChangeHandler = null;
    private ViewGroup chartParentGroup = null, chartArea = null;
    /**
     * Stays null, so rows are inflated with no root and attachToRoot false, and are added to their
     * parent later.
     */
    ViewGroup itemParent = null;

    private LinearLayout indicatorListLayout = null;
    private RelativeLayout chartTouchArea = null;

    private Button reloadButton = null;

    /**
     * Handler on the UI looper that delays the crosshair runnable. ACTION_UP removes the pending
     * runnable through it only when the crosshair is already shown.
     */
    private final Handler touchHandler = new Handler();
    /**
     * Long-press action, posted 200 ms after ACTION_DOWN. It points the crosshair at the press
     * position, then replaces each chart's live series with its cached bitmap, so only the
     * crosshair parts are drawn over the snapshot.
     */
    private final Runnable delayedCrosshairRunnable = new Runnable() {
        @Override
        public void run() {
            // Acts only while the press is still down and undisturbed. For example, a press at
            // t=1000 checked at t=1200 passes (200 >= 200). ACTION_UP moves touchDownTime 10
            // seconds ahead, so a runnable that fires after lift-off sees a negative difference
            // and does nothing.
            if (DateTime.getNow().getTimeInMillis() - touchDownTime >= 200 && !pinching && !panning) {
                // If a crosshair is already up, it is cleared and the live series are restored
                // first. Setting the old bitmap backgrounds' alpha to 0 keeps them from showing
                // through.
                if (crosshairActive) {
                    setCrosshairActive(false);
                    selectChartType(chartTypeIndex);
                    if (priceChart.getBackground() != null) {
                        priceChart.getBackground().setAlpha(0);
                        volumeChart.getBackground().setAlpha(0);
                        if (selectedIndicators.contains(200)) {
                            rsiChart.getBackground().setAlpha(0);
                        }
                        if (selectedIndicators.contains(201)) {
                            macdChart.getBackground().setAlpha(0);
                        }
                    }
                }
                // Moves the crosshair lines, labels and markers to the pressed bar while they are
                // still hidden. setCrosshairActive(true) at the end makes them visible.
                updateCrosshair(touchDownX);

                // setBackground exists from API 16 (Jelly Bean). Older versions take the same
                // drawable through setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    priceChart.setBackground(new BitmapDrawable(AppContext.getInstance().getMainActivity().getResources(), priceChartBitmap));
                } else {
                    priceChart.setBackgroundDrawable(new BitmapDrawable(AppContext.getInstance().getMainActivity().getResources(), priceChartBitmap));
                }
                priceChart.setVisibility(View.INVISIBLE);
                // Hides every series, including the crosshair lines and markers. The final
                // setCrosshairActive(true) shows only the crosshair parts again, so price, volume
                // and overlays now appear only through the bitmap.
                for (int i = 0; i < priceChart.getSeriesCount(); i++) {
                    priceChart.getSeries(i).setVisible(false);
                }
                // A transparent panel and back wall let the bitmap background show through the
                // chart.
                priceChart.getPanel().setColor(com.steema.teechart.drawing.Color.transparent);
                priceChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.transparent);
                priceChart.setVisibility(View.VISIBLE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    volumeChart.setBackground(new BitmapDrawable(AppContext.getInstance().getMainActivity().getResources(), volumeChartBitmap));
                } else {
                    volumeChart.setBackgroundDrawable(new BitmapDrawable(AppContext.getInstance().getMainActivity().getResources(), volumeChartBitmap));
                }
                volumeChart.setVisibility(View.INVISIBLE);
                for (int i = 0; i < volumeChart.getSeriesCount(); i++) {
                    volumeChart.getSeries(i).setVisible(false);
                }
                volumeChart.getPanel().setColor(com.steema.teechart.drawing.Color.transparent);
                volumeChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.transparent);
                volumeChart.setVisibility(View.VISIBLE);

                // The RSI and MACD charts are switched only when selected; otherwise their
                // containers are GONE.
                if (selectedIndicators.contains(200)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        rsiChart.setBackground(new BitmapDrawable(AppContext.getInstance().getMainActivity().getResources(), rsiChartBitmap));
                    } else {
                        rsiChart.setBackgroundDrawable(new BitmapDrawable(AppContext.getInstance().getMainActivity().getResources(), rsiChartBitmap));
                    }
                    for (int i = 0; i < rsiChart.getSeriesCount(); i++) {
                        rsiChart.getSeries(i).setVisible(false);
                    }
                    rsiChart.setVisibility(View.INVISIBLE);
                    rsiChart.getPanel().setColor(com.steema.teechart.drawing.Color.transparent);
                    rsiChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.transparent);
                    rsiChart.setVisibility(View.VISIBLE);
                }
                if (selectedIndicators.contains(201)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        macdChart.setBackground(new BitmapDrawable(AppContext.getInstance().getMainActivity().getResources(), macdChartBitmap));
                    } else {
                        macdChart.setBackgroundDrawable(new BitmapDrawable(AppContext.getInstance().getMainActivity().getResources(), macdChartBitmap));
                    }
                    for (int i = 0; i < macdChart.getSeriesCount(); i++) {
                        macdChart.getSeries(i).setVisible(false);
                    }
                    macdChart.setVisibility(View.INVISIBLE);
                    macdChart.getPanel().setColor(com.steema.teechart.drawing.Color.transparent);
                    macdChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.transparent);
                    macdChart.setVisibility(View.VISIBLE);
                }
                setCrosshairActive(true);
            }
        }
    };

    /**
     * -10 marks "never saved". The statics outlive the activity instance within the process, and
     * the next onCreate copies them back.
     */
    private static int savedPeriodIndex = -10, savedChartType = -10;
    /**
     * Holds the very list object used as selectedIndicators, not a copy, so later edits to either
     * are visible through both.
     */
    private static ArrayList<Integer> savedIndicators = null;

    /**
     * Tells the application it is in the foreground, if it implements ForegroundListener. A failed
     * cast or call is swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            ((ForegroundListener) getApplication()).onActivityResumed(this);
        }
        catch (Throwable e) {
            // Do not crash if error
        }
    }


    /**
     * Saves period, chart type and indicator selection into the statics for the next onCreate,
     * then reports going to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();

        this.logChartSettings();
        savedPeriodIndex = periodIndex;
        savedChartType = chartTypeIndex;
        savedIndicators = selectedIndicators;

        try {
            ((ForegroundListener) getApplication()).onBackground();
        }
        catch (Throwable e) {
            // Do not crash if error
        }
    }

    /**
     * Builds the whole screen in one pass. Null is passed to super so the framework restores no
     * saved instance state; the statics provide what is kept. Order matters: the charts and series
     * must exist before rebuildIndicatorMenu seeds parameters and before reloadChartData fills the
     * series.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        // The no-title feature has to be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.spine_information_chart);

        logChartSettings();

        // Values restored from the previous instance. Until onPause has run once, the field
        // defaults stay.
        if (savedPeriodIndex != -10) {
            periodIndex = savedPeriodIndex;
        }
        if (savedChartType != -10) {
            chartTypeIndex = savedChartType;
        }
        if (savedIndicators != null) {
            selectedIndicators = savedIndicators;
        }

        // initialize chart data structures
        stockInfo = new StockQuote();
        stockInfo.setExchCode("SGX");
        stockInfo.setStockCode("D05");

        chartData = new ArrayList<Object>();
        cachedPeriodData = new SparseArray<List<Object>>();

        // Drawing cache is enabled so getDrawingCache in cacheChartBitmaps returns a bitmap of
        // each chart.
        priceChart = new TChart(this);
        volumeChart = new TChart(this);
        rsiChart = new TChart(this);
        macdChart = new TChart(this);
        priceChart.setDrawingCacheEnabled(true);
        volumeChart.setDrawingCacheEnabled(true);
        rsiChart.setDrawingCacheEnabled(true);
        macdChart.setDrawingCacheEnabled(true);
        // Same flat look for all four charts: no border rounding, 3D, gradient, bevel, legend or
        // header. Built-in panning is off because onTouch moves the axes itself.
        priceChart.getPanel().setBorderRound(0);
        priceChart.getAspect().setView3D(false);
        priceChart.getPanel().setMarginBottom(3);
        priceChart.getPanel().setMarginRight(5);
        priceChart.getPanel().setMarginTop(3);
        priceChart.getPanel().backImageClear();
        priceChart.getPanel().getGradient().setVisible(false);
        priceChart.getPanel().setColor(com.steema.teechart.drawing.Color.TRANSPARENT);
        priceChart.getPanel().getBevel().setOuter(BevelStyle.NONE);
        priceChart.getLegend().setVisible(false);
        priceChart.getHeader().setVisible(false);
        priceChart.setEnabled(false);
        priceChart.getZoom().setZoomStyle(Zoom.ZoomStyle.INCHART);
        priceChart.getPanning().setAllow(ScrollMode.NONE);
        priceChart.getPanning().setActive(false);
        priceChart.getAxes().getLeft().getAxisPen().setColor(com.steema.teechart.drawing.Color.WHITE);
        priceChart.getAxes().getBottom().getAxisPen().setColor(com.steema.teechart.drawing.Color.WHITE);
        // The sub-charts get larger top and bottom margins than the price chart.
        volumeChart.getPanel().setBorderRound(0);
        volumeChart.getAspect().setView3D(false);
        volumeChart.getPanel().setMarginBottom(8);
        volumeChart.getPanel().setMarginRight(5);
        volumeChart.getPanel().setMarginTop(7);
        volumeChart.getPanel().backImageClear();
        volumeChart.getPanel().getGradient().setVisible(false);
        volumeChart.getPanel().setColor(com.steema.teechart.drawing.Color.TRANSPARENT);
        volumeChart.getPanel().getBevel().setOuter(BevelStyle.NONE);
        volumeChart.getLegend().setVisible(false);
        volumeChart.getHeader().setVisible(false);
        volumeChart.setEnabled(false);
        volumeChart.getZoom().setZoomStyle(Zoom.ZoomStyle.INCHART);
        volumeChart.getPanning().setAllow(ScrollMode.NONE);
        volumeChart.getPanning().setActive(false);
        volumeChart.getAxes().getLeft().getAxisPen().setColor(com.steema.teechart.drawing.Color.WHITE);
        volumeChart.getAxes().getBottom().getAxisPen().setColor(com.steema.teechart.drawing.Color.WHITE);
        rsiChart.getPanel().setBorderRound(0);
        rsiChart.getAspect().setView3D(false);
        rsiChart.getPanel().setMarginBottom(8);
        rsiChart.getPanel().setMarginRight(5);
        rsiChart.getPanel().setMarginTop(7);
        rsiChart.getPanel().backImageClear();
        rsiChart.getPanel().getGradient().setVisible(false);
        rsiChart.getPanel().setColor(com.steema.teechart.drawing.Color.TRANSPARENT);
        rsiChart.getPanel().getBevel().setOuter(BevelStyle.NONE);
        rsiChart.getLegend().setVisible(false);
        rsiChart.getHeader().setVisible(false);
        rsiChart.setEnabled(false);
        rsiChart.getZoom().setZoomStyle(Zoom.ZoomStyle.INCHART);
        rsiChart.getPanning().setAllow(ScrollMode.NONE);
        rsiChart.getPanning().setActive(false);
        rsiChart.getAxes().getLeft().getAxisPen().setColor(com.steema.teechart.drawing.Color.WHITE);
        rsiChart.getAxes().getBottom().getAxisPen().setColor(com.steema.teechart.drawing.Color.WHITE);
        macdChart.getPanel().setBorderRound(0);
        macdChart.getAspect().setView3D(false);
        macdChart.getPanel().setMarginBottom(8);
        macdChart.getPanel().setMarginRight(5);
        macdChart.getPanel().setMarginTop(7);
        macdChart.getPanel().backImageClear();
        macdChart.getPanel().getGradient().setVisible(false);
        macdChart.getPanel().setColor(com.steema.teechart.drawing.Color.TRANSPARENT);
        macdChart.getPanel().getBevel().setOuter(BevelStyle.NONE);
        macdChart.getLegend().setVisible(false);
        macdChart.getHeader().setVisible(false);
        macdChart.setEnabled(false);
        macdChart.getZoom().setZoomStyle(Zoom.ZoomStyle.INCHART);
        macdChart.getPanning().setAllow(ScrollMode.NONE);
        macdChart.getPanning().setActive(false);
        macdChart.getAxes().getLeft().getAxisPen().setColor(com.steema.teechart.drawing.Color.WHITE);
        macdChart.getAxes().getBottom().getAxisPen().setColor(com.steema.teechart.drawing.Color.WHITE);
        // The RSI band labels are created here because reloadChartData deactivates them at its
        // start.
        overboughtLabel = new Annotation(rsiChart.getChart());
        oversoldLabel = new Annotation(rsiChart.getChart());

        // Transparent overlay over the charts that routes every gesture to onTouch.
        chartTouchArea = (RelativeLayout) findViewById(R.id.chart_touch_area);
        chartTouchArea.setOnTouchListener(this);

        // Child 0 holds the charts and child 1 the no-data view; reloadChartData shows exactly one
        // of them.
        chartArea = (ViewGroup) findViewById(R.id.ftdcombiningchart2);
        indicatorListLayout = (LinearLayout) findViewById(R.id.ftdindicatorcontent1);

        priceChartContainer = (RelativeLayout) findViewById(R.id.mainchart);
        volumeChartContainer = (RelativeLayout) findViewById(R.id.volumechart);
        rsiChartContainer = (RelativeLayout) findViewById(R.id.momentumchart);
        macdChartContainer = (RelativeLayout) findViewById(R.id.diffchart);

        // Each TChart is placed in its weighted container from the layout.
        priceChartContainer.addView(priceChart);
        volumeChartContainer.addView(volumeChart);
        rsiChartContainer.addView(rsiChart);
        macdChartContainer.addView(macdChart);

        // Singletons are initialised first. The two dialog singletons are cleared and only
        // requested again after this activity is registered as the main activity, so any new
        // instances are created after that registration.
        ServiceBootstrap.init();
        SettingsBootstrap.init();
        ThreeButtonDialog.clearInstance();
        MessageDialog.clearInstance();
        AppContext.init();
        TradeDatabase.init();

        AppContext.getInstance().setMainActivity(this);
        ThreeButtonDialog.getInstance();
        MessageDialog.getInstance();

        searchInput = (EditText) findViewById(R.id.ftedsearchinput);
        reloadButton = (Button) findViewById(R.id.ftbtnreload);
        // Reload button that runs the same fetch as a period change.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadChartData();
            }
        });

        // When an "isollab" entry exists in the private "Org" directory, both that directory and
        // the files directory are cleared before the copies below.
        if (new File(AppContext.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "isollab").exists()) {
            TradeDatabase.clearDirectory(AppContext.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE));
            TradeDatabase.clearDirectory(AppContext.getInstance().getContext().getFilesDir());
        }

        // Copies "sl_v2" from a cache-directory file prepared by TradeDatabase into the "Org"
        // directory. The key parts are combined and handed to CryptoFormatUtility.encrypt before
        // the copy.
        File originalFile = TradeDatabase.prepareCachedFile("sl_v2", new File(AppContext.getInstance().getContext().getCacheDir(), "sl_v2"));
        File fileDirectory = AppContext.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE);
        File file = new File(fileDirectory.getAbsolutePath() + File.separator + "sl_v2");

        String fullPass1 = CommKeyPartB.getInstance().getComSec() + CommKeyPartA.getInstance().getComSec();
        String shortPass1 = CommKeyPartB.getInstance().getComKey() + CommKeyPartA.getInstance().getComKey();

        CryptoFormatUtility.getInstance();
        CryptoFormatUtility.encrypt(fullPass1, shortPass1);

        // A failed copy deletes any partial target. Then, if a source exists, the copy is retried
        // by path, and the source file is deleted either way.
        boolean hasError = false;
        if (!TradeDatabase.copyFile(originalFile, file)) {
            hasError = true;
        }
        if (file.exists() && hasError) {
            file.delete();
        }
        if (originalFile != null) {
            // retry the copy by path when the file copy failed
            if (hasError) {
                String originFile = originalFile.getAbsolutePath();
                String currentFile = file.getAbsolutePath();
                String fullPass = CommKeyPartB.getInstance().getComSec() + CommKeyPartA.getInstance().getComSec();
                String shortPass = CommKeyPartB.getInstance().getComKey() + CommKeyPartA.getInstance().getComKey();

                CryptoFormatUtility.getInstance();
                CryptoFormatUtility.encrypt(fullPass, shortPass);
                TradeDatabase.copyFileByPath(originFile, currentFile);
            }
            originalFile.delete();
        }

        // The same copy-and-retry sequence for "sl_tbc_v2".
        File tbcOriginalFile = TradeDatabase.prepareCachedFile("sl_tbc_v2", new File(AppContext.getInstance().getContext().getCacheDir(), "sl_tbc_v2"));
        File tbcFile = new File(AppContext.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "sl_tbc_v2");

        String fullPass2 = CommKeyPartB.getInstance().getComSec() + CommKeyPartA.getInstance().getComSec();
        String shortPass2 = CommKeyPartB.getInstance().getComKey() + CommKeyPartA.getInstance().getComKey();

        CryptoFormatUtility.getInstance();
        CryptoFormatUtility.encrypt(fullPass2, shortPass2);

        boolean tbcHasError = false;
        if (!TradeDatabase.copyFile(tbcOriginalFile, tbcFile)) {
            tbcHasError = true;
        }
        if (tbcFile.exists() && tbcHasError) {
            tbcFile.delete();
        }
        if (tbcOriginalFile != null) {
            // retry the copy by path when the file copy failed
            if (tbcHasError) {
                String originFile = tbcOriginalFile.getAbsolutePath();
                String fullPass = CommKeyPartB.getInstance().getComSec() + CommKeyPartA.getInstance().getComSec();
                String shortPass = CommKeyPartB.getInstance().getComKey() + CommKeyPartA.getInstance().getComKey();
                String currentFile = AppContext.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "sl_tbc_v2";

                CryptoFormatUtility.getInstance();
                CryptoFormatUtility.encrypt(fullPass, shortPass);
                TradeDatabase.copyFileByPath(originFile, currentFile);
            }
            tbcOriginalFile.delete();
        }

        // Moves the copied "sl_tbc_v2" from the "Org" directory to its location in the app's files
        // directory.
        TradeDatabase.moveFile(AppContext.getInstance().getContext().getDir("Org", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "sl_tbc_v2",
                AppContext.getInstance().getContext().getFileStreamPath("sl_tbc_v2").getAbsolutePath());


        // Runs after both files are in place.
        AppContext.getInstance().initialize();

        // The popover starts on the restored periodIndex.
        int prevSelectedPeriod = periodIndex;
        if (periodPopover != null) {
            prevSelectedPeriod = periodPopover.getSelectedIndex().intValue();
        }
        periodPopover = new SLPopoverView((ToggleButton) findViewById(R.id.ftbtnperiod), periodLabels, SLPopoverView.Alignment.BELOW, prevSelectedPeriod);
        // A choice only reloads when the period actually changes. The popup is dismissed first and
        // an open indicator panel is closed before the reload.
        periodPopover.setOnSelectListener(new SLPopoverView.OnSelectListener() {
            public void onItemSelected(int index) {
                periodPopover.dismissPopup();

                if (index != periodIndex) {
                    periodIndex = index;
                    // The Handler is created on the UI thread, so sendEmptyMessage queues the
                    // reload to run after this selection callback has returned.
                    periodChangeHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            if (indicatorPanelOpen) {
                                AppContext.getInstance().getMainActivity().findViewById(R.id.ftlayindicator).setVisibility(View.GONE);
                                indicatorPanelOpen = false;
                            }
                            reloadChartData();
                        }
                    };
                    periodChangeHandler.sendEmptyMessage(0);
                }
            }
        });

        ((Button) findViewById(R.id.ftbtnindicator)).setOnClickListener(new View.OnClickListener() {
            // Ignored until data has loaded. The menu is rebuilt each time so it reflects the
            // current selection and parameters; the panel visibility is toggled and the chart-type
            // picker is hidden.
            public void onClick(View v) {
                if (chartData == null || chartData.size() == 0) {
                    return;
                }

                rebuildIndicatorMenu();

                findViewById(R.id.ftlaygChart).setVisibility(View.GONE);

                if (indicatorPanelOpen) {
                    findViewById(R.id.ftlayindicator).setVisibility(View.GONE);
                    indicatorPanelOpen = false;
                } else {
                    findViewById(R.id.ftlayindicator).setVisibility(View.VISIBLE);
                    indicatorPanelOpen = true;
                }
            }
        });

        // Hides the indicator panel, then refetches the current period, but only when data is
        // already showing.
        volumeButton = ((Button) findViewById(R.id.ftbtntradevolume));
        volumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                if (indicatorPanelOpen) {
                    AppContext.getInstance().getMainActivity().findViewById(R.id.ftlayindicator).setVisibility(View.GONE);
                    indicatorPanelOpen = false;
                }
                if (chartData == null || chartData.size() == 0) {
                    return;
                }
                reloadChartData();
            }
        });


        Button closeButton = (Button) findViewById(R.id.close_model);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLChartingViewController.this.finish();
            }
        });

        // Leaves crosshair mode, drops every indicator, restores the chart-type series and hides
        // the overlays and sub-charts through updateOverlayVisibility. It then hides itself.
        clearSelectionButton = (Button) findViewById(R.id.ftbtndeselect);
        clearSelectionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The crosshair snapshots are backgrounds; alpha 0 stops them from showing under
                // the restored live series.
                if (crosshairActive && priceChart.getBackground() != null) {
                    priceChart.getBackground().setAlpha(0);
                    volumeChart.getBackground().setAlpha(0);
                    if (selectedIndicators.contains(200)) {
                        rsiChart.getBackground().setAlpha(0);
                    }
                    if (selectedIndicators.contains(201)) {
                        macdChart.getBackground().setAlpha(0);
                    }
                }
                setCrosshairActive(false);
                v.setVisibility(View.GONE);
                selectedIndicators.clear();
                selectChartType(chartTypeIndex);
                updateOverlayVisibility();
            }
        });

        ((Button) findViewById(R.id.ftadonechart)).setOnClickListener(new View.OnClickListener() {
            // Closes the indicator panel and reloads, which recomputes every indicator with the
            // edited parameters. The clear button appears when anything is selected.
            public void onClick(View v) {
                MessageDialog.getInstance().show();
                AppContext.getInstance().getMainActivity().findViewById(R.id.ftlayindicator).setVisibility(View.GONE);
                indicatorPanelOpen = false;
                if (selectedIndicators.size() > 0) {
                    clearSelectionButton.setVisibility(View.VISIBLE);
                }
                reloadChartData();
            }
        });

        ((TextView) findViewById(R.id.selectedcharttype)).setOnClickListener(new View.OnClickListener() {
            // Opens the chart-type picker above the other panels.
            public void onClick(View v) {
                findViewById(R.id.ftlaygChart).setVisibility(View.VISIBLE);
                findViewById(R.id.ftlaygChart).bringToFront();
            }
        });

        ((TextView) findViewById(R.id.selectedindicatortype)).setOnClickListener(new View.OnClickListener() {
            // Opens the indicator-type layer above the other panels.
            public void onClick(View v) {
                findViewById(R.id.ftlaygueindicator).setVisibility(View.VISIBLE);
                findViewById(R.id.ftlaygueindicator).bringToFront();
            }
        });

        // Hides the RelativeLayout three parents up from the clicked button. Each button using
        // this must sit exactly three levels below the panel it closes.
        View.OnClickListener closeBtnOnClickListener = new View.OnClickListener() {
            public void onClick(final View v) {
                ((RelativeLayout) v.getParent().getParent().getParent()).setVisibility(View.GONE);
            }
        };

        findViewById(R.id.ftbtnCannelIndicator).setOnClickListener(closeBtnOnClickListener);
        findViewById(R.id.ftbtnCannelChart).setOnClickListener(closeBtnOnClickListener);

        View.OnClickListener selectChartTypeOnClickListener = new View.OnClickListener() {
            public void onClick(final View v) {
                ViewGroup parentLayout = (ViewGroup) v.getParent().getParent();
                // Hides child 1 (the tick) of every row in the picker. Every child of the
                // grandparent must be a ViewGroup with at least two children.
                for (int i = 0; i < parentLayout.getChildCount(); i++) {
                    ViewGroup vg = (ViewGroup) parentLayout.getChildAt(i);
                    vg.getChildAt(1).setVisibility(View.GONE);
                }

                ViewGroup currentVG = (ViewGroup) v.getParent();
                currentVG.getChildAt(1).setVisibility(View.VISIBLE);

                // the chart type is the position of the button's row: Area 0, Line 1, Candlestick 2
                chartTypeIndex = parentLayout.indexOfChild(currentVG);
                // Applies the type right away; the label text is copied from the clicked button.
                selectChartType(chartTypeIndex);
                ((TextView) findViewById(getResources().getIdentifier("selectedcharttype", "id", AppContext.getInstance().getMainActivity().getPackageName()))).setText(((TextView) v).getText());
                findViewById(R.id.ftlaygChart).setVisibility(View.GONE);
                findViewById(R.id.ftlayindicator).setVisibility(View.VISIBLE);

            }
        };
        // The three buttons must sit in this row order in the layout, because their row position
        // becomes chartTypeIndex.
        findViewById(R.id.ftbtnAreaTypeChart).setOnClickListener(selectChartTypeOnClickListener);
        findViewById(R.id.ftbtnLineTypeChart).setOnClickListener(selectChartTypeOnClickListener);
        findViewById(R.id.ftbtnCandlestickChart).setOnClickListener(selectChartTypeOnClickListener);

        // Handler for the coloured "X" labels above the chart. The view's tag holds the indicator
        // code to drop, and the snapshots are refreshed because the drawn charts change.
        View.OnClickListener unloadOnClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                int indicator = Integer.valueOf(v.getTag().toString());
                selectedIndicators.remove(Integer.valueOf(indicator));
                updateOverlayVisibility();
                rebuildIndicatorMenu();
                refreshChartCache();
            }
        };

        ((Button) findViewById(R.id.ftbtnUnloadAll)).setOnClickListener(new View.OnClickListener() {
            // Walks the menu rows. Header rows have no tag and are skipped.
            public void onClick(View v) {
                for (int i = 0; i < indicatorListLayout.getChildCount(); i++) {
                    View vl = indicatorListLayout.getChildAt(i);
                    if (vl.getTag() != null) {
                        // The tag is removed before performClick. The row's own listener then sees
                        // its unload button visible, takes the deselect branch and resets the
                        // arrow and button; its remove finds nothing left.
                        if (selectedIndicators.contains(Integer.valueOf(vl.getTag().toString()))) {
                            selectedIndicators.remove(Integer.valueOf(vl.getTag().toString()));
                            vl.performClick();
                        }
                    }
                }
            }
        });

        // Both reset buttons simply close their panel through the three-parents-up listener.
        findViewById(R.id.ftbtnResetIndicator).setOnClickListener(closeBtnOnClickListener);
        findViewById(R.id.ftadonereset).setOnClickListener(closeBtnOnClickListener);

        // loadColors is static and looked up by name. Each list needs at least one entry, since
        // get(0) is used unguarded below.
        ChartColorConfig.getInstance();
        bollingerBandColors = ChartColorConfig.loadColors("SLBollingerBand");
        ChartColorConfig.getInstance();
        expoMovAvgColors = ChartColorConfig.loadColors("SLExpoMovAvg");
        ChartColorConfig.getInstance();
        simpleMovAvgColors = ChartColorConfig.loadColors("SLSimpleMovAvg");

        ChartColorConfig.getInstance();
        rsiColors = ChartColorConfig.loadColors("SLRelativeStrIndex");
        ChartColorConfig.getInstance();
        macdColors = ChartColorConfig.loadColors("SLMovingAvgConvDiverg");

        ChartColorConfig.getInstance();
        scatterColors = ChartColorConfig.loadColors("SLMainStockScatter");
        ChartColorConfig.getInstance();
        barColors = ChartColorConfig.loadColors("SLMainStockBar");
        ChartColorConfig.getInstance();
        ohlcColors = ChartColorConfig.loadColors("SLMainStockOHLC");
        ChartColorConfig.getInstance();
        chartWallColors = ChartColorConfig.loadColors("SLMainChartWall");

        // Back walls use the wall colour with no gradient. onTouch sets this colour again after a
        // tap ends crosshair mode.
        priceChart.getWalls().getBack().getGradient().setVisible(false);
        priceChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + chartWallColors.get(0))));
        volumeChart.getWalls().getBack().getGradient().setVisible(false);
        volumeChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + chartWallColors.get(0))));
        rsiChart.getWalls().getBack().getGradient().setVisible(false);
        rsiChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + chartWallColors.get(0))));
        macdChart.getWalls().getBack().getGradient().setVisible(false);
        macdChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + chartWallColors.get(0))));

        // Each label is the indicator name in its colour followed by a grey X. ftbtnUnloadSMA is
        // labelled EMA and ftbtnUnloadEMA is labelled SMA, which matches updateOverlayVisibility
        // showing ftbtnUnloadEMA for tag 1 (SMA) and ftbtnUnloadSMA for tag 2 (EMA).
        TextView tempButton = ((TextView) findViewById(R.id.ftbtnUnloadBollinger));
        tempButton.setOnClickListener(unloadOnClickListener);
        tempButton.setText(Html.fromHtml("<font color=\"#" + bollingerBandColors.get(0) + "\">Bollinger Band</font>" + "<font color=\"#C0C0C0\">X</font>&nbsp;&nbsp;&nbsp;"));
        tempButton = ((TextView) findViewById(R.id.ftbtnUnloadSMA));
        tempButton.setOnClickListener(unloadOnClickListener);
        tempButton.setText(Html.fromHtml("<font color=\"#" + expoMovAvgColors.get(0) + "\">EMA</font>" + "<font color=\"#C0C0C0\">X</font>&nbsp;&nbsp;&nbsp;"));
        tempButton = ((TextView) findViewById(R.id.ftbtnUnloadEMA));
        tempButton.setOnClickListener(unloadOnClickListener);
        tempButton.setText(Html.fromHtml("<font color=\"#" + simpleMovAvgColors.get(0) + "\">SMA</font>" + "<font color=\"#C0C0C0\">X</font>&nbsp;&nbsp;&nbsp;"));
        tempButton = ((TextView) findViewById(R.id.ftbtnUnloadRSI));
        tempButton.setOnClickListener(unloadOnClickListener);
        tempButton.setText(Html.fromHtml("<font color=\"#" + rsiColors.get(0) + "\">RSI</font>" + "<font color=\"#C0C0C0\">X</font>&nbsp;&nbsp;"));
        tempButton = ((TextView) findViewById(R.id.ftbtnUnloadMACD));
        tempButton.setOnClickListener(unloadOnClickListener);
        // The MACD label shows all three MACD colours: index 0 MACD, 1 signal, 2 difference.
        tempButton.setText(Html.fromHtml("<font color=\"#" + macdColors.get(0) + "\">MACD</font>&nbsp;&nbsp;" + "<font color=\"#" + macdColors.get(1) + "\">    Signal</font>&nbsp;&nbsp;" + "<font color=\"#" + macdColors.get(2) + "\">Difference</font>" + "<font color=\"#C0C0C0\">X</font>&nbsp;&nbsp;"));

        // Series are created by reflection, so the four checked exceptions below are caught. The
        // add order sets the indices that selectChartType and the chart-type picker rely on.
        try {
            areaSeries = Series.createNewSeries(priceChart.getChart(), Area.class, null);
            closeLineSeries = Series.createNewSeries(priceChart.getChart(), Line.class, null);
            // High and low pens are turned off on the high-low series.
            highLowSeries = Series.createNewSeries(priceChart.getChart(), HighLow.class, null);
            ((HighLow) highLowSeries).getHighPen().setVisible(false);
            ((HighLow) highLowSeries).getLowPen().setVisible(false);
            candleSeries = Series.createNewSeries(priceChart.getChart(), Candle.class, null);
            // The three Bollinger lines share colour 0, and the outer two are drawn two pixels
            // wide.
            bollingerMidLine = new Line(priceChart.getChart());
            bollingerUpperLine = new Line(priceChart.getChart());
            bollingerLowerLine = new Line(priceChart.getChart());
            bollingerMidLine.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + bollingerBandColors.get(0))));
            bollingerUpperLine.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + bollingerBandColors.get(0))));
            bollingerLowerLine.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + bollingerBandColors.get(0))));
            bollingerUpperLine.getLinePen().setWidth(2);
            bollingerLowerLine.getLinePen().setWidth(2);
            emaSeries = Series.createNewSeries(priceChart.getChart(), Line.class, null);
            emaSeries.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + expoMovAvgColors.get(0))));
            smaSeries = Series.createNewSeries(priceChart.getChart(), Line.class, null);
            smaSeries.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + simpleMovAvgColors.get(0))));
            // Each sub-chart's data series is at index 0, and the three MACD series are at 0 to 2.
            // selectChartType makes exactly those indices visible.
            volumeBarSeries = Series.createNewSeries(volumeChart.getChart(), Bar.class, null);
            rsiSeries = Series.createNewSeries(rsiChart.getChart(), Line.class, null);
            macdSeries = Series.createNewSeries(macdChart.getChart(), Line.class, null);
            macdSignalSeries = Series.createNewSeries(macdChart.getChart(), Line.class, null);
            macdHistogramSeries = Series.createNewSeries(macdChart.getChart(), Bar.class, null);

            priceChart.addSeries(areaSeries);
            priceChart.addSeries(closeLineSeries);
            priceChart.addSeries(highLowSeries);
            priceChart.addSeries(candleSeries);
            priceChart.addSeries(bollingerMidLine);
            priceChart.addSeries(bollingerUpperLine);
            priceChart.addSeries(bollingerLowerLine);
            priceChart.addSeries(smaSeries);
            priceChart.addSeries(emaSeries);
            // The overlays start hidden; updateOverlayVisibility shows them per selected tag.
            bollingerMidLine.setVisible(false);
            bollingerUpperLine.setVisible(false);
            bollingerLowerLine.setVisible(false);
            smaSeries.setVisible(false);
            emaSeries.setVisible(false);

            volumeChart.addSeries(volumeBarSeries);
            rsiChart.addSeries(rsiSeries);
            macdChart.addSeries(macdSeries);
            macdChart.addSeries(macdSignalSeries);
            macdChart.addSeries(macdHistogramSeries);
        }
        catch (InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // The price, date, volume, RSI and MACD labels share one style: 22-point white text on
        // black.
        priceLabel = new Annotation(priceChart.getChart());
        priceLabel.getShape().setCustomPosition(true);
        priceLabel.getShape().getFont().setSize(22);
        priceLabel.getShape().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
        priceLabel.getShape().getBrush().setColor(com.steema.teechart.drawing.Color.BLACK);
        dateLabel = new Annotation(priceChart.getChart());
        dateLabel.getShape().setCustomPosition(true);
        dateLabel.getShape().getFont().setSize(22);
        dateLabel.getShape().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
        dateLabel.getShape().getBrush().setColor(com.steema.teechart.drawing.Color.BLACK);
        volumeLabel = new Annotation(volumeChart.getChart());
        volumeLabel.getShape().setCustomPosition(true);
        volumeLabel.getShape().getFont().setSize(22);
        volumeLabel.getShape().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
        volumeLabel.getShape().getBrush().setColor(com.steema.teechart.drawing.Color.BLACK);
        rsiLabel = new Annotation(rsiChart.getChart());
        rsiLabel.getShape().setCustomPosition(true);
        rsiLabel.getShape().getFont().setSize(22);
        rsiLabel.getShape().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
        rsiLabel.getShape().getBrush().setColor(com.steema.teechart.drawing.Color.BLACK);
        macdLabel = new Annotation(macdChart.getChart());
        macdLabel.getShape().setCustomPosition(true);
        macdLabel.getShape().getFont().setSize(22);
        macdLabel.getShape().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
        macdLabel.getShape().getBrush().setColor(com.steema.teechart.drawing.Color.BLACK);
        // Markers are added after the data series, so they and the crosshair lines come after
        // index 8 on the price chart and do not shift the chart-type indices.
        priceMarker = new Points(priceChart.getChart());
        priceMarker.add(0.0, 0.0);
        priceMarker.getPointer().setStyle(PointerStyle.CIRCLE);
        priceMarker.getPointer().getBrush().setColor(com.steema.teechart.drawing.Color.RED);
        priceMarker.getPointer().setHorizSize(5);
        priceMarker.getPointer().setVertSize(5);
        priceChart.addSeries(priceMarker);
        volumeMarker = new Points(volumeChart.getChart());
        volumeMarker.add(0.0, 0.0);
        volumeMarker.getPointer().setStyle(PointerStyle.RECTANGLE);
        volumeMarker.getPointer().getBrush().setColor(com.steema.teechart.drawing.Color.RED);
        volumeMarker.getPointer().setHorizSize(5);
        volumeMarker.getPointer().setVertSize(5);
        volumeChart.addSeries(volumeMarker);
        rsiMarker = new Points(rsiChart.getChart());
        rsiMarker.add(0.0, 0.0);
        rsiMarker.getPointer().setStyle(PointerStyle.RECTANGLE);
        rsiMarker.getPointer().getBrush().setColor(com.steema.teechart.drawing.Color.RED);
        rsiMarker.getPointer().setHorizSize(5);
        rsiMarker.getPointer().setVertSize(5);
        rsiChart.addSeries(rsiMarker);
        macdMarker = new Points(macdChart.getChart());
        macdMarker.add(0.0, 0.0);
        macdMarker.getPointer().setStyle(PointerStyle.RECTANGLE);
        macdMarker.getPointer().getBrush().setColor(com.steema.teechart.drawing.Color.RED);
        macdMarker.getPointer().setHorizSize(5);
        macdMarker.getPointer().setVertSize(5);
        macdChart.addSeries(macdMarker);
        // Crosshair lines start empty. getData adds their two points, and updateCrosshair only
        // edits points 0 and 1.
        priceCrosshairLine = new Line(priceChart.getChart());
        priceCrosshairLine.getLinePen().setWidth(1);
        priceCrosshairLine.getBrush().setColor(com.steema.teechart.drawing.Color.WHITE);
        priceChart.addSeries(priceCrosshairLine);
        timeCrosshairLine = new Line(priceChart.getChart());
        timeCrosshairLine.getLinePen().setWidth(1);
        timeCrosshairLine.getBrush().setColor(com.steema.teechart.drawing.Color.WHITE);
        priceChart.addSeries(timeCrosshairLine);
        volumeCrosshairLine = new Line(volumeChart.getChart());
        volumeCrosshairLine.getLinePen().setWidth(1);
        volumeCrosshairLine.getBrush().setColor(com.steema.teechart.drawing.Color.WHITE);
        volumeChart.addSeries(volumeCrosshairLine);
        volumeTimeCrosshairLine = new Line(volumeChart.getChart());
        volumeTimeCrosshairLine.getLinePen().setWidth(1);
        volumeTimeCrosshairLine.getBrush().setColor(com.steema.teechart.drawing.Color.WHITE);
        volumeChart.addSeries(volumeTimeCrosshairLine);
        rsiCrosshairLine = new Line(rsiChart.getChart());
        rsiCrosshairLine.getLinePen().setWidth(1);
        rsiCrosshairLine.getBrush().setColor(com.steema.teechart.drawing.Color.WHITE);
        rsiChart.addSeries(rsiCrosshairLine);
        rsiTimeCrosshairLine = new Line(rsiChart.getChart());
        rsiTimeCrosshairLine.getLinePen().setWidth(1);
        rsiTimeCrosshairLine.getBrush().setColor(com.steema.teechart.drawing.Color.WHITE);
        rsiChart.addSeries(rsiTimeCrosshairLine);
        macdCrosshairLine = new Line(macdChart.getChart());
        macdCrosshairLine.getLinePen().setWidth(1);
        macdCrosshairLine.getBrush().setColor(com.steema.teechart.drawing.Color.WHITE);
        macdChart.addSeries(macdCrosshairLine);
        macdTimeCrosshairLine = new Line(macdChart.getChart());
        macdTimeCrosshairLine.getLinePen().setWidth(1);
        macdTimeCrosshairLine.getBrush().setColor(com.steema.teechart.drawing.Color.WHITE);
        macdChart.addSeries(macdTimeCrosshairLine);
        // Band texts for RSI 70 and 30 in the same green and red as the band lines, with a
        // transparent shape so only the text shows.
        overboughtLabel.setText("Overbought (RSI:" + 70 + ")");
        overboughtLabel.getShape().getFont().setSize(22);
        overboughtLabel.getShape().getFont().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#409708")));
        overboughtLabel.getShape().setCustomPosition(true);
        overboughtLabel.getShape().setTransparent(true);
        oversoldLabel.setText("Oversold (RSI:" + 30 + ")");
        oversoldLabel.getShape().getFont().setSize(22);
        oversoldLabel.getShape().getFont().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#BC0C00")));
        oversoldLabel.getShape().setCustomPosition(true);
        oversoldLabel.getShape().setTransparent(true);
        overboughtLabel.setActive(false);
        oversoldLabel.setActive(false);
        // The band lines get their two points and are attached to rsiChart in getData.
        overboughtLine = new Line(rsiChart.getChart());
        overboughtLine.getLinePen().setWidth(1);
        overboughtLine.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#409708")));
        oversoldLine = new Line(rsiChart.getChart());
        oversoldLine.getLinePen().setWidth(1);
        oversoldLine.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#BC0C00")));

        // Every crosshair element starts hidden and empty until a long press.
        priceLabel.setText("");
        priceLabel.setTop(0);
        priceLabel.setLeft(0);
        dateLabel.setText("");
        dateLabel.setLeft(0);
        volumeLabel.setText("");
        volumeLabel.setTop(0);
        volumeLabel.setLeft(0);
        rsiLabel.setText("");
        rsiLabel.setTop(0);
        rsiLabel.setLeft(0);
        macdLabel.setText("");
        macdLabel.setTop(0);
        macdLabel.setLeft(0);
        priceCrosshairLine.setVisible(false);
        timeCrosshairLine.setVisible(false);
        volumeCrosshairLine.setVisible(false);
        volumeTimeCrosshairLine.setVisible(false);
        rsiCrosshairLine.setVisible(false);
        rsiTimeCrosshairLine.setVisible(false);
        macdCrosshairLine.setVisible(false);
        macdTimeCrosshairLine.setVisible(false);
        priceLabel.setActive(false);
        dateLabel.setActive(false);
        volumeLabel.setActive(false);
        rsiLabel.setActive(false);
        macdLabel.setActive(false);
        priceMarker.setVisible(false);
        volumeMarker.setVisible(false);
        rsiMarker.setVisible(false);
        macdMarker.setVisible(false);

        // Seeds indicatorParamValues with defaults before reloadChartData reads them for the
        // indicator calculations.
        rebuildIndicatorMenu();

        // Restores the saved chart type by clicking its picker button, which also sets the label
        // and tick. That click shows the indicator panel, so it is hidden again.
        if (savedChartType != -10) {
            if (savedChartType == 0) {
                findViewById(R.id.ftbtnAreaTypeChart).performClick();
            } else if (savedChartType == 1) {
                findViewById(R.id.ftbtnLineTypeChart).performClick();
            } else if (savedChartType == 2) {
                findViewById(R.id.ftbtnCandlestickChart).performClick();
            }
            findViewById(R.id.ftlayindicator).setVisibility(View.GONE);
        }

        // First data load; the chart stays blank until the worker's results are posted back.
        reloadChartData();

        // Restored indicators mean the clear button is needed from the start.
        if (selectedIndicators != null) {
            if (selectedIndicators.size() > 0) {
                clearSelectionButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.stockInfo == null) {
            this.stockInfo = new StockQuote();
        } else {
            this.stockInfo = new StockQuote(this.stockInfo);
        }
    }

    private void logChartSettings() {
        new StringBuilder("slchartSetting saveChartSetting 1 ").append(savedPeriodIndex).append(" ").append(savedChartType);
        new StringBuilder("slchartSetting saveChartSetting 2 ").append(periodIndex).append(" ").append(chartTypeIndex);
    }

    /**
     * Backgrounds are detached before the bitmaps are recycled, so no view is left drawing a
     * recycled bitmap. Each field is then set to null.
     */
    public final void releaseChartBitmaps() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            priceChart.setBackground((Drawable) null);
            volumeChart.setBackground((Drawable) null);
            rsiChart.setBackground((Drawable) null);
            macdChart.setBackground((Drawable) null);
        } else {
            priceChart.setBackgroundDrawable(null);
            volumeChart.setBackgroundDrawable(null);
            rsiChart.setBackgroundDrawable(null);
            macdChart.setBackgroundDrawable(null);
        }

        if (priceChartBitmap != null) {
            if (!priceChartBitmap.isRecycled()) {
                priceChartBitmap.recycle();
            }
            priceChartBitmap = null;
            if (!volumeChartBitmap.isRecycled()) {
                volumeChartBitmap.recycle();
            }
            volumeChartBitmap = null;
        }

        if (rsiChartBitmap != null) {
            if (!rsiChartBitmap.isRecycled()) {
                rsiChartBitmap.recycle();
            }
            rsiChartBitmap = null;
        }

        if (macdChartBitmap != null) {
            if (!macdChartBitmap.isRecycled()) {
                macdChartBitmap.recycle();
            }
            macdChartBitmap = null;
        }
    }

    /**
     * Each cache is destroyed first so getDrawingCache renders a fresh bitmap of the chart as
     * currently drawn. This relies on setDrawingCacheEnabled(true) from onCreate.
     */
    public final void cacheChartBitmaps() {
        priceChart.destroyDrawingCache();
        priceChartBitmap = priceChart.getDrawingCache();
        volumeChart.destroyDrawingCache();
        volumeChartBitmap = volumeChart.getDrawingCache();
        rsiChart.destroyDrawingCache();
        rsiChartBitmap = rsiChart.getDrawingCache();
        macdChart.destroyDrawingCache();
        macdChartBitmap = macdChart.getDrawingCache();
    }

    /**
     * Posts the snapshot swap to the calling thread's looper so it runs after the current UI work
     * returns instead of inside it. The caller's thread must have a looper.
     */
    public final void refreshChartCache() {
        final Handler h = new Handler();
        h.post(new Runnable() {

            public void run() {
                releaseChartBitmaps();
                cacheChartBitmaps();
            }
        });
    }

    private EditText searchInput = null;

    /**
     * Shows the progress dialog, leaves crosshair mode, then fetches on the worker handler.
     * Periods 0 and 1 download every time; periods 2 to 6 take a slice of the cached three-year
     * data. Results are posted back to the UI handler, which assigns all fields, redraws and
     * dismisses the dialog.
     */
    public final void reloadChartData() {
        AppContext.getInstance().setMainActivity(this);
        MessageDialog.getInstance().show();

        // The band labels are hidden during the reload; updateOverlayVisibility reactivates them
        // if RSI is still selected.
        overboughtLabel.setActive(false);
        oversoldLabel.setActive(false);

        // A stale crosshair and its snapshot backgrounds are cleared before the series are
        // replaced.
        if (crosshairActive) {
            setCrosshairActive(false);
            selectChartType(chartTypeIndex);
            if (priceChart.getBackground() != null) {
                priceChart.getBackground().setAlpha(0);
                volumeChart.getBackground().setAlpha(0);
                if (selectedIndicators.contains(200)) {
                    rsiChart.getBackground().setAlpha(0);
                }
                if (selectedIndicators.contains(201)) {
                    macdChart.getBackground().setAlpha(0);
                }
            }
        }

        // Only local variables are written on the worker. The fields are assigned in the UI
        // runnable, so getData always sees bars and indicators from the same fetch.
        AppContext.getHandlerWorker().post(new Runnable() {
            public void run() {
                int range = -1;
                List<Object> newData = null;
                // The one-day and one-week views each have their own download range.
                if (periodIndex == 0) {
                    range = ChartRange.INTRADAY;
                    searchInput.getText().toString();
                    AppConfig.Feed.RealTime.getValue().intValue();
                    String line = ChartIndicators.downloadChart(range);
                    newData = ChartIndicators.parseCsvPrices(line, range);
                } else if (periodIndex == 1) {
                    range = ChartRange.FIVE_DAYS;
                    searchInput.getText().toString();
                    AppConfig.Feed.RealTime.getValue().intValue();
                    String line = ChartIndicators.downloadChart(range);
                    newData = ChartIndicators.parseCsvPrices(line, range);
                } else {
                    // longer periods are cut out of the three year data, which is fetched once
                    if (!indicatorDataLoaded || cachedPeriodData == null || cachedPeriodData.size() == 0) {
                        searchInput.getText().toString();
                        range = ChartRange.THREE_YEARS;
                        AppConfig.Feed.RealTime.getValue().intValue();
                        String fetchDataString = ChartIndicators.downloadChart(range);
                        newData = ChartIndicators.parseCsvPrices(fetchDataString, ChartRange.THREE_YEARS);
                        // The three-year bars are split into per-range lists once and reused for
                        // every later switch among periods 2 to 6.
                        cachedPeriodData = ChartIndicators.splitByRange(newData);
                        indicatorDataLoaded = true;
                    }
                    // For example, periodIndex 4 selects SIX_MONTHS, so the six-month slice is
                    // read from the cache.
                    if (periodIndex == 2) {
                        range = ChartRange.ONE_MONTH;
                    } else if (periodIndex == 3) {
                        range = ChartRange.THREE_MONTHS;
                    } else if (periodIndex == 4) {
                        range = ChartRange.SIX_MONTHS;
                    } else if (periodIndex == 5) {
                        range = ChartRange.ONE_YEAR;
                    } else if (periodIndex == 6) {
                        range = ChartRange.THREE_YEARS;
                    }
                    // A range missing from the split yields null, which leads to the no-data view.
                    newData = cachedPeriodData.get(range);
                }
                final List<Object> loadedData = newData;
                Map<String, Object> newBollinger = null, newSma = null, newEma = null, newRsi = null, newMacd = null;
                // All five indicators are computed over the same bars. The parameter lists come
                // from indicatorParamValues by tag, and those entries are filled by
                // rebuildIndicatorMenu.
                if (loadedData != null) {
                    newBollinger = ChartIndicators.bollingerBands(loadedData, indicatorParamValues.get(0));
                    newSma = ChartIndicators.simpleMovingAverage(loadedData, indicatorParamValues.get(1));
                    newEma = ChartIndicators.exponentialMovingAverage(loadedData, indicatorParamValues.get(2));
                    newRsi = ChartIndicators.rsi(loadedData, indicatorParamValues.get(200));
                    newMacd = ChartIndicators.macd(loadedData, indicatorParamValues.get(201));
                }
                final Map<String, Object> loadedBollinger = newBollinger, loadedSma = newSma, loadedEma = newEma, loadedRsi = newRsi, loadedMacd = newMacd;
                // Back on the UI thread, the fields are replaced together before any drawing code
                // reads them.
                AppContext.getHandlerUI().post(new Runnable() {
                    public void run() {
                        chartData = loadedData;
                        bollingerData = loadedBollinger;
                        smaData = loadedSma;
                        emaData = loadedEma;
                        rsiData = loadedRsi;
                        macdData = loadedMacd;
                        // The volume/refresh button appears only for one day and one week.
                        if (periodIndex > 1) {
                            volumeButton.setVisibility(View.INVISIBLE);
                        } else {
                            volumeButton.setVisibility(View.VISIBLE);
                        }
                        // getData sets a new full bottom-axis range, so selectChartType runs after
                        // it and picks the high-low or candle series for the unzoomed view.
                        getData();

                        selectChartType(chartTypeIndex);

                        // An empty or missing result swaps the charts for the no-data view instead
                        // of drawing empty axes.
                        if (chartData == null || chartData.size() == 0) {
                            chartArea.getChildAt(0).setVisibility(View.INVISIBLE);
                            chartArea.getChildAt(1).setVisibility(View.VISIBLE);
                        } else {
                            updateOverlayVisibility();
                            chartArea.getChildAt(0).setVisibility(View.VISIBLE);
                            chartArea.getChildAt(1).setVisibility(View.INVISIBLE);
                        }

                        // Snapshots are retaken so the next long press shows the new data.
                        refreshChartCache();
                        MessageDialog.getInstance().dismiss();
                    }
                });
            }
        });
    }

    /**
     * Hides price series 0 to 3 and shows the one for the chosen type. It also re-shows the
     * sub-chart series and RSI bands that crosshair mode hid. Overlays are left to
     * updateOverlayVisibility.
     */
    public final void selectChartType(int newChartTypeIndex) {
        for (int i = 0; i < 4; i++) {
            priceChart.getSeries(i).setVisible(false);
        }

        chartTypeIndex = newChartTypeIndex;
        // Candlestick shows the high-low series (2) at full view and real candles (3) when zoomed
        // in. For example, 100 bars with 40 in view gives 0.4 < 0.7, so type 2 is drawn as 3.
        int displayType = (isZoomedIn() && newChartTypeIndex == 2) ? 3 : newChartTypeIndex;
        // onTouch can store 3 as chartTypeIndex. If the view is later unzoomed and 3 is passed
        // back in, this maps it to the high-low series again.
        if (displayType == 3 && !isZoomedIn()) {
            displayType = 2;
        }

        // Indices 0 to 3 are area, close line, high-low and candle, in the order they were added
        // in onCreate.
        priceChart.getSeries(displayType).setVisible(true);
        volumeChart.getSeries(0).setVisible(true);
        rsiChart.getSeries(0).setVisible(true);
        overboughtLine.setVisible(true);
        oversoldLine.setVisible(true);
        for (int i = 0; i < 3; i++) {
            macdChart.getSeries(i).setVisible(true);
        }
    }

    /**
     * Applies selectedIndicators to the screen: the overlay series and their X labels, the RSI and
     * MACD containers, and the container weights. It first brings forward the strip holding the X
     * labels.
     */
    public final void updateOverlayVisibility() {
        ((RelativeLayout) AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadBollinger).getParent()).setVisibility(View.VISIBLE);
        ((RelativeLayout) AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadBollinger).getParent()).bringToFront();

        // Tag 0 shows all three Bollinger lines and the Bollinger X label.
        if (selectedIndicators.contains(0)) {
            bollingerMidLine.setVisible(true);
            bollingerUpperLine.setVisible(true);
            bollingerLowerLine.setVisible(true);

            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadBollinger).setVisibility(View.VISIBLE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadBollinger).bringToFront();
        } else {
            bollingerMidLine.setVisible(false);
            bollingerUpperLine.setVisible(false);
            bollingerLowerLine.setVisible(false);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadBollinger).setVisibility(View.GONE);
        }

        // Tag 1 is the SMA series; its label is the view with id ftbtnUnloadEMA, which onCreate
        // titled SMA.
        if (selectedIndicators.contains(1)) {
            smaSeries.setVisible(true);

            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadEMA).setVisibility(View.VISIBLE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadEMA).bringToFront();
        } else {
            smaSeries.setVisible(false);

            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadEMA).setVisibility(View.GONE);
        }

        // Tag 2 is the EMA series; its label is the view with id ftbtnUnloadSMA, which onCreate
        // titled EMA.
        if (selectedIndicators.contains(2)) {
            emaSeries.setVisible(true);

            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadSMA).setVisibility(View.VISIBLE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadSMA).bringToFront();
        } else {
            emaSeries.setVisible(false);

            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadSMA).setVisibility(View.GONE);
        }

        if (selectedIndicators.contains(200)) {
            rsiChartContainer.setVisibility(View.VISIBLE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadRSI).setVisibility(View.VISIBLE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadRSI).bringToFront();
            // Label placement is posted so it runs after the layout pass. While the label width
            // still reads 0, the labels are parked off-screen at x=10000.
            Handler oh = new Handler();
            oh.post(new Runnable() {
                public void run() {
                    overboughtLabel.setActive(true);
                    oversoldLabel.setActive(true);

                    if (overboughtLabel.getWidth() == 0) {
                        overboughtLabel.setLeft(10000);
                        oversoldLabel.setLeft(10000);
                    } else {
                        // Right-aligns both labels to the last x of the RSI plot. The overbought
                        // label sits just above the y of 70 and the oversold label starts just
                        // below the y of 30.
                        overboughtLabel.setLeft(rsiChart.getAxes().getBottom().calcXPosValue(rsiChart.getAxes().getBottom().getMaximum()) - overboughtLabel.getWidth());
                        overboughtLabel.setTop(rsiChart.getAxes().getLeft().calcYPosValue(Double.valueOf(70.0)) - overboughtLabel.getHeight());
                        oversoldLabel.setLeft(rsiChart.getAxes().getBottom().calcXPosValue(rsiChart.getAxes().getBottom().getMaximum()) - oversoldLabel.getWidth());
                        oversoldLabel.setTop(rsiChart.getAxes().getLeft().calcYPosValue(Double.valueOf(30.0)));

                        overboughtLabel.setActive(true);
                        oversoldLabel.setActive(true);
                    }
                }
            });
        } else {
            rsiChartContainer.setVisibility(View.GONE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadRSI).setVisibility(View.GONE);
        }
        if (selectedIndicators.contains(201)) {
            macdChartContainer.setVisibility(View.VISIBLE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadMACD).setVisibility(View.VISIBLE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadMACD).bringToFront();
        } else {
            macdChartContainer.setVisibility(View.GONE);
            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadMACD).setVisibility(View.GONE);
        }

        // The weights always add up to 1.0. With no sub-charts price and volume get 0.75 and 0.25.
        // With one, 0.5 + 0.125 + 0.375 (the other pane is GONE). With both, 0.5 + 0.125 + 0.1875
        // + 0.1875.
        LinearLayout.LayoutParams lpChart = (LinearLayout.LayoutParams) priceChartContainer.getLayoutParams();
        LinearLayout.LayoutParams lpVolume = (LinearLayout.LayoutParams) volumeChartContainer.getLayoutParams();
        LinearLayout.LayoutParams lpRSI = (LinearLayout.LayoutParams) rsiChartContainer.getLayoutParams();
        LinearLayout.LayoutParams lpMACD = (LinearLayout.LayoutParams) macdChartContainer.getLayoutParams();

        if (!selectedIndicators.contains(200) && !selectedIndicators.contains(201)) {
            lpChart.weight = 0.75f;
            lpVolume.weight = 0.25f;
        } else {
            lpChart.weight = 0.5f;
            lpVolume.weight = 0.125f;
            if (selectedIndicators.contains(200) && selectedIndicators.contains(201)) {
                lpRSI.weight = 0.1875f;
                lpMACD.weight = 0.1875f;
            } else {
                lpRSI.weight = 0.375f;
                lpMACD.weight = 0.375f;
            }
        }
        priceChartContainer.setLayoutParams(lpChart);
        volumeChartContainer.setLayoutParams(lpVolume);
        rsiChartContainer.setLayoutParams(lpRSI);
        macdChartContainer.setLayoutParams(lpMACD);
    }

    /**
     * On a configuration change the activity stays and its views are re-laid out. Crosshair mode
     * is dropped, and after 3000 ms the RSI band labels are re-placed and the snapshots retaken.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MessageDialog.getInstance().show();
        super.onConfigurationChanged(newConfig);
        if (crosshairActive) {
            setCrosshairActive(false);
            selectChartType(chartTypeIndex);
            if (priceChart.getBackground() != null) {
                priceChart.getBackground().setAlpha(0);
                volumeChart.getBackground().setAlpha(0);
                if (selectedIndicators.contains(200)) {
                    rsiChart.getBackground().setAlpha(0);
                }
                if (selectedIndicators.contains(201)) {
                    macdChart.getBackground().setAlpha(0);
                }
            }
        }
        Handler mh = new Handler();
        mh.postDelayed(new Runnable() {
            public void run() {
                // A zero pixel position for the axis maximum means the RSI chart has no size yet,
                // so the labels are left where they are.
                if (rsiChart.getAxes().getBottom().calcXPosValue(rsiChart.getAxes().getBottom().getMaximum()) != 0) {
                    overboughtLabel.setLeft(rsiChart.getAxes().getBottom().calcXPosValue(rsiChart.getAxes().getBottom().getMaximum()) - overboughtLabel.getWidth());
                    overboughtLabel.setTop(rsiChart.getAxes().getLeft().calcYPosValue(Double.valueOf(70.0)) - overboughtLabel.getHeight());
                    overboughtLabel.setActive(true);
                    oversoldLabel.setLeft(rsiChart.getAxes().getBottom().calcXPosValue(rsiChart.getAxes().getBottom().getMaximum()) - oversoldLabel.getWidth());
                    oversoldLabel.setTop(rsiChart.getAxes().getLeft().calcYPosValue(Double.valueOf(30.0)));
                    oversoldLabel.setActive(true);
                }
                refreshChartCache();
                MessageDialog.getInstance().dismiss();
            }
        }, 3000);
    }

    /**
     * Rebuilds every series and lookup table from chartData and the indicator maps, then sets the
     * axis ranges, custom labels and colours. Each series is cleared first, so with no data every
     * chart is left empty. Any exception ends the rebuild quietly with whatever was filled so far.
     */
    public void getData() {
        try {
            areaSeries.clear();
            closeLineSeries.clear();
            highLowSeries.clear();
            highLowSeries.clear();
            highLowSeries.clear();
            candleSeries.clear();
            bollingerMidLine.clear();
            bollingerUpperLine.clear();
            bollingerLowerLine.clear();
            emaSeries.clear();
            smaSeries.clear();
            volumeBarSeries.clear();
            rsiSeries.clear();
            macdSeries.clear();
            macdSignalSeries.clear();
            macdHistogramSeries.clear();
            priceCrosshairLine.clear();
            timeCrosshairLine.clear();
            volumeCrosshairLine.clear();
            volumeTimeCrosshairLine.clear();
            rsiCrosshairLine.clear();
            rsiTimeCrosshairLine.clear();
            macdCrosshairLine.clear();
            macdTimeCrosshairLine.clear();
            // The index lookups are cleared with the series so updateCrosshair never reads bars
            // from an earlier period.
            priceByIndexValues.clear();
            volumeByIndex.clear();
            rsiByIndex.clear();
            macdByIndex.clear();
            timeByIndex.clear();
            if (chartData != null && chartData.size() != 0) {
                // Intraday uses times throughout. One week labels the axis by day but shows times
                // on the crosshair. One and three months use full dates, and longer periods label
                // the axis by month.
                if (periodIndex == 0) {
                    axisDateFormat = "hh:mm";
                    crosshairDateFormat = "hh:mm";
                } else if (periodIndex == 1) {
                    axisDateFormat = "MMM-dd";
                    crosshairDateFormat = "hh:mm";
                } else if (periodIndex == 2 || periodIndex == 3) {
                    axisDateFormat = "dd-MM-yyyy";
                    crosshairDateFormat = "dd-MM-yyyy";
                } else {
                    axisDateFormat = "MMM-yy";
                    crosshairDateFormat = "dd-MM-yyyy";
                }
                // Each indicator list starts at its "Begin Index". Entry k belongs to bar
                // beginIndex + k, for example SMA begin 19 with 81 values covers bars 19 to 99 of
                // 100.
                boolean firstPoint = true;
                int bollingerIndex = Integer.valueOf(bollingerData.get("Begin Index").toString());
                List bollingerList = (List) bollingerData.get("Data List");
                int smaIndex = Integer.valueOf(smaData.get("Begin Index").toString());
                List smaValues = (List) smaData.get("Data List");
                int emaIndex = Integer.valueOf(emaData.get("Begin Index").toString());
                List emaValues = (List) emaData.get("Data List");
                int rsiIndex = Integer.valueOf(rsiData.get("Begin Index").toString());
                List rsiValues = (List) rsiData.get("Data List");
                int macdIndex = Integer.valueOf(macdData.get("Begin Index").toString());
                List macdLines = (List) macdData.get("Data List");

                // One pass adds every series point and also widens the price, volume and MACD
                // ranges as it goes.
                for (int i = 0; i < chartData.size(); i++) {
                    Map bar = (Map) chartData.get(i);

                    Date d = (Date) bar.get("Time");
                    DateTime.getNow().setTime(d);

                    // Prices go through toString, so any stored type whose text parses as a float
                    // works. Volume must be a Long, or the cast throws and the rebuild stops.
                    float open = Float.parseFloat(bar.get("Open Price").toString());
                    float high = Float.parseFloat(bar.get("High Price").toString());
                    float low = Float.parseFloat(bar.get("Low Price").toString());
                    float close = Float.parseFloat(bar.get("Last Price").toString());
                    Long volume = (Long) bar.get("Volume");

                    // The first bar seeds the running minimum and maximum, so the ranges never
                    // start from 0.
                    if (firstPoint) {
                        minPrice = close;
                        maxPrice = close;
                        minVolume = volume;
                        maxVolume = volume;
                        firstPoint = false;
                    }
                    minPrice = Math.min(minPrice, close);
                    maxPrice = Math.max(maxPrice, close);

                    // The x value is the bar index, not the time, so bars are evenly spaced
                    // whatever gaps exist between their times. The formatted time is only the
                    // point label.
                    areaSeries.add(i, close, DateFormat.format(axisDateFormat, d).toString());
                    closeLineSeries.add(i, close, DateFormat.format(axisDateFormat, d).toString());
                    // Bollinger Band
                    if (i >= bollingerIndex && i - bollingerIndex < bollingerList.size()) {
                        // The band values are read as distances from the mid band: upper = mid +
                        // "Upper Band", lower = mid - "Low Band".
                        Map bollingerBand = (Map) bollingerList.get(i - bollingerIndex);
                        double lowBand = (Double) bollingerBand.get("Low Band");
                        double midBand = (Double) bollingerBand.get("Mid Band");
                        double upperBand = (Double) bollingerBand.get("Upper Band");
                        bollingerMidLine.add(i, midBand, DateFormat.format(axisDateFormat, d).toString());
                        bollingerUpperLine.add(i, midBand + upperBand, DateFormat.format(axisDateFormat, d).toString());
                        bollingerLowerLine.add(i, midBand - lowBand, DateFormat.format(axisDateFormat, d).toString());

                        // The bands widen the price range so the axis fits them as well as the
                        // closes.
                        minPrice = Math.min(minPrice, Math.min(midBand - lowBand, close));
                        maxPrice = Math.max(maxPrice, Math.max(midBand + upperBand, close));
                    }
                    // SMA
                    if (i >= smaIndex && i - smaIndex < smaValues.size()) {
                        // SMA and EMA values also widen the price range.
                        smaSeries.add(i, ((Double) smaValues.get(i - smaIndex)).doubleValue(), DateFormat.format(axisDateFormat, d).toString());
                        minPrice = Math.min(minPrice, ((Double) smaValues.get(i - smaIndex)).doubleValue());
                        maxPrice = Math.max(maxPrice, ((Double) smaValues.get(i - smaIndex)).doubleValue());
                    }
                    // EMA
                    if (i >= emaIndex && i - emaIndex < emaValues.size()) {
                        emaSeries.add(i, ((Double) emaValues.get(i - emaIndex)).doubleValue(), DateFormat.format(axisDateFormat, d).toString());
                        minPrice = Math.min(minPrice, ((Double) emaValues.get(i - emaIndex)).doubleValue());
                        maxPrice = Math.max(maxPrice, ((Double) emaValues.get(i - emaIndex)).doubleValue());
                    }
                    ((Candle) candleSeries).add((double) i, (double) open, (double) high, (double) low, (double) close);
                    ((HighLow) highLowSeries).Add(i, high, low);
                    // Every bar gets a candle, a high-low point and a volume bar, regardless of
                    // indicators.
                    volumeBarSeries.add(i, volume.longValue(), DateFormat.format(axisDateFormat, d).toString());

                    minVolume = Math.min(minVolume, volume.longValue());
                    maxVolume = Math.max(maxVolume, volume.longValue());

                    // RSI
                    if (i >= rsiIndex && i - rsiIndex < rsiValues.size()) {
                        // RSI has its own 0 to 100 axis, so it does not widen any range.
                        rsiSeries.add(i, ((Double) rsiValues.get(i - rsiIndex)).doubleValue());
                        rsiByIndex.put(i, (Double) rsiValues.get(i - rsiIndex));
                        rsiMax = rsiMin = (Double) rsiValues.get(i - rsiIndex);
                        rsiMax = Math.max(rsiMax, ((Double) rsiValues.get(i - rsiIndex)).doubleValue());
                        rsiMin = Math.min(rsiMin, ((Double) rsiValues.get(i - rsiIndex)).doubleValue());
                    } else {
                        // Bars without an RSI value map to 0 for the crosshair.
                        rsiByIndex.put(i, 0d);
                    }

                    // MACD
                    if (i >= macdIndex && i - macdIndex < macdLines.size()) {
                        Map macdBar = (Map) macdLines.get(i - macdIndex);

                        double macd = (Double) macdBar.get("MACD");
                        double macdSignal = (Double) macdBar.get("MACD Signal");
                        double macdHist = (Double) macdBar.get("MACD Hist");
                        // The first MACD bar resets the range. The MACD, signal and difference
                        // values all widen it, so the axis covers all three series.
                        if (i == macdIndex) {
                            macdMax = macd;
                            macdMin = macd;
                        }
                        if (macd < macdMin) {
                            macdMin = macd;
                        }
                        if (macd > macdMax) {
                            macdMax = macd;
                        }
                        if (macdSignal < macdMin) {
                            macdMin = macdSignal;
                        }
                        if (macdSignal > macdMax) {
                            macdMax = macdSignal;
                        }
                        if (macdHist < macdMin) {
                            macdMin = macdHist;
                        }
                        if (macdHist > macdMax) {
                            macdMax = macdHist;
                        }

                        macdSeries.add(i, macd);
                        macdSignalSeries.add(i, macdSignal);
                        macdHistogramSeries.add(i, macdHist);
                        macdByIndex.put(i, macd);
                    } else {
                        macdByIndex.put(i, 0d);
                    }

                    // Close, volume and time are stored by bar index for crosshair lookups.
                    priceByIndexValues.put(i, close);
                    volumeByIndex.put(i, volume);
                    timeByIndex.put(i, d);
                }

                dataCount = chartData.size();

                ((Area) areaSeries).getAreaLines().setVisible(false);
                ((Area) areaSeries).getGradient().setVisible(true);
                ((Area) areaSeries).getGradient().setDirection(GradientDirection.VERTICAL);
                ((Area) areaSeries).getGradient().setStartColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + scatterColors.get(0))));
                ((Area) areaSeries).getGradient().setEndColor(com.steema.teechart.drawing.Color.BLACK);
                ((Area) areaSeries).setTransparency(90);
                ((Area) areaSeries).getLinePen().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + scatterColors.get(0))));

                // 1% padding on each side. For example, closes from 10 to 12 give an axis of 9.9
                // to 12.12. These padded bounds also limit pinch zoom.
                priceAxisMin = minPrice * 0.99;
                priceAxisMax = maxPrice * 1.01;
                priceChart.getAxes().getLeft().setMinMax(priceAxisMin, priceAxisMax);
                // The bottom axis runs 0 to dataCount, so the last bar (dataCount - 1) leaves one
                // slot of room on the right.
                priceChart.getAxes().getBottom().setMinMax(0, dataCount);
                // The horizontal crosshair line spans the whole bottom axis at the axis minimum,
                // and the vertical one spans the left axis at x = minimum. updateCrosshair moves
                // only their y or x.
                priceCrosshairLine.add(priceChart.getAxes().getBottom().getMinimum(), priceChart.getAxes().getLeft().getMinimum());
                priceCrosshairLine.add(priceChart.getAxes().getBottom().getMaximum(), priceChart.getAxes().getLeft().getMinimum());
                timeCrosshairLine.add(priceChart.getAxes().getBottom().getMinimum(), priceChart.getAxes().getLeft().getMinimum());
                timeCrosshairLine.add(priceChart.getAxes().getBottom().getMinimum(), priceChart.getAxes().getLeft().getMaximum());

                ((HighLow) highLowSeries).setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + ohlcColors.get(0))));
                ((Candle) candleSeries).setUpCloseColor(com.steema.teechart.drawing.Color.GREEN);
                ((Candle) candleSeries).setDownCloseColor(com.steema.teechart.drawing.Color.RED);
                ((Candle) candleSeries).getPen().setColor(com.steema.teechart.drawing.Color.RED);
                ((Candle) candleSeries).setCandleWidth(8);

                // Needs dataCount, timeByIndex and the price axis range set just above.
                updateAxisLabels();

                volumeBarSeries.getMarks().setVisible(false);
                ((Bar) volumeBarSeries).getPen().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + barColors.get(0))));
                ((Bar) volumeBarSeries).setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + barColors.get(0))));
                ((Bar) volumeBarSeries).setBarWidthPercent(20);

                // Volume axis with 5% padding and custom labels at the minimum, midpoint and
                // maximum. For example, volumes 1000 to 9000 give an axis of 950 to 9450 and
                // labels 950, 5200 and 9450.
                volumeChart.getAxes().getLeft().setAutomatic(false);
                long axisMinVolume = (long) (minVolume * 0.95);
                long axisMaxVolume = (long) (maxVolume * 1.05);
                volumeChart.getAxes().getLeft().setMinMax(axisMinVolume, axisMaxVolume);
                volumeChart.getAxes().getLeft().getLabels().getItems().clear();
                for (int i = 0; i < 2; i++) {
                    double position = (axisMaxVolume - axisMinVolume) * i / 2L + axisMinVolume;
                    AxisLabelItem item = volumeChart.getAxes().getLeft().getLabels().getItems().add(position, volumeFormat.format(position));
                    item.getFont().setSize(22);
                    item.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
                }
                AxisLabelItem maxLabel = volumeChart.getAxes().getLeft().getLabels().getItems().add(axisMaxVolume, volumeFormat.format(axisMaxVolume));
                maxLabel.getFont().setSize(22);
                maxLabel.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);

                // The volume bottom axis is kept hidden but follows the same 0 to dataCount range,
                // so its bars line up under the price bars.
                volumeChart.getAxes().getBottom().setAutomatic(false);
                volumeChart.getAxes().getBottom().setMinMax(0, dataCount);
                volumeChart.getAxes().getBottom().setVisible(false);
                // The volume crosshair lines start at the lowest volume value and the axis
                // minimum; updateCrosshair moves them.
                volumeCrosshairLine.add(volumeChart.getAxes().getBottom().getMinimum(), volumeBarSeries.getYValues().getMinimum());
                volumeCrosshairLine.add(volumeChart.getAxes().getBottom().getMaximum(), volumeBarSeries.getYValues().getMinimum());
                volumeTimeCrosshairLine.add(volumeChart.getAxes().getBottom().getMinXValue(), volumeChart.getAxes().getLeft().getMinimum());
                volumeTimeCrosshairLine.add(volumeChart.getAxes().getBottom().getMinXValue(), volumeChart.getAxes().getLeft().getMaximum());

                ((Line) rsiSeries).setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + rsiColors.get(0))));
                // RSI uses a fixed 0 to 100 axis with labels every 20 (0, 20, … 100), printed as
                // whole numbers.
                rsiChart.getAxes().getLeft().setAutomatic(false);
                rsiChart.getAxes().getLeft().getLabels().getItems().clear();
                rsiChart.getAxes().getLeft().setMinMax(0, 100);
                for (int i = 0; i <= 5; i++) {
                    double position = (i) * 20;
                    AxisLabelItem item = rsiChart.getAxes().getLeft().getLabels().getItems().add(position, volumeFormat.format(position));
                    item.getFont().setSize(22);
                    item.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
                }
                rsiChart.getAxes().getBottom().setAutomatic(false);
                rsiChart.getAxes().getBottom().setMinMax(0, dataCount);
                rsiChart.getAxes().getBottom().setVisible(false);
                rsiCrosshairLine.add(rsiChart.getAxes().getBottom().getMinimum(), rsiSeries.getYValues().getMinimum());
                rsiCrosshairLine.add(rsiChart.getAxes().getBottom().getMaximum(), rsiSeries.getYValues().getMinimum());
                rsiTimeCrosshairLine.add(rsiChart.getAxes().getBottom().getMinXValue(), rsiChart.getAxes().getLeft().getMinimum());
                rsiTimeCrosshairLine.add(rsiChart.getAxes().getBottom().getMinXValue(), rsiChart.getAxes().getLeft().getMaximum());
                // The band lines at 70 and 30 span the full bottom axis and are attached to the
                // RSI chart here.
                overboughtLine.add(rsiChart.getAxes().getBottom().getMinimum(), Double.valueOf(70.0).doubleValue());
                overboughtLine.add(rsiChart.getAxes().getBottom().getMaximum(), Double.valueOf(70.0).doubleValue());
                oversoldLine.add(rsiChart.getAxes().getBottom().getMinimum(), Double.valueOf(30.0).doubleValue());
                oversoldLine.add(rsiChart.getAxes().getBottom().getMaximum(), Double.valueOf(30.0).doubleValue());
                rsiChart.addSeries(overboughtLine);
                rsiChart.addSeries(oversoldLine);

                macdSeries.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + macdColors.get(0))));
                macdSignalSeries.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + macdColors.get(1))));
                macdHistogramSeries.setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + macdColors.get(2))));
                macdHistogramSeries.getMarks().setVisible(false);
                ((Bar) macdHistogramSeries).setBarWidthPercent(50);

                // The MACD axis has no padding, from the lowest to the highest of the three
                // series. Five labels sit at quarters; for example -0.4 to 0.4 gives -0.400,
                // -0.200, 0.000, 0.200 and 0.400.
                macdChart.getAxes().getLeft().setAutomatic(false);
                macdChart.getAxes().getLeft().setMinMax(macdMin, macdMax);
                macdChart.getAxes().getLeft().getLabels().getItems().clear();
                for (int i = 0; i <= 4; i++) {
                    double position = macdMin + (macdMax - macdMin) * i / 4.0;
                    AxisLabelItem item = macdChart.getAxes().getLeft().getLabels().getItems().add(position, priceFormat.format(position));
                    item.getFont().setSize(22);
                    item.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
                }
                macdChart.getAxes().getBottom().setAutomatic(false);
                macdChart.getAxes().getBottom().setMinMax(0, dataCount);
                macdChart.getAxes().getBottom().setVisible(false);
                macdCrosshairLine.add(macdChart.getAxes().getBottom().getMinimum(), macdSeries.getYValues().getMinimum());
                macdCrosshairLine.add(macdChart.getAxes().getBottom().getMaximum(), macdSeries.getYValues().getMinimum());
                macdTimeCrosshairLine.add(macdChart.getAxes().getBottom().getMinXValue(), macdChart.getAxes().getLeft().getMinimum());
                macdTimeCrosshairLine.add(macdChart.getAxes().getBottom().getMinXValue(), macdChart.getAxes().getLeft().getMaximum());

                // All four left axes get the same label width, so the plot areas start at the same
                // x and the shared bottom range lines up across charts.
                priceChart.getAxes().getLeft().getLabels().setCustomSize(70);
                volumeChart.getAxes().getLeft().getLabels().setCustomSize(70);
                rsiChart.getAxes().getLeft().getLabels().setCustomSize(70);
                macdChart.getAxes().getLeft().getLabels().setCustomSize(70);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles every gesture on the overlay. A hold of 200 ms shows the crosshair, and a short tap
     * under 150 ms hides it. One finger pans or moves an active crosshair, and two fingers
     * pinch-zoom. Bottom-axis changes are copied to all four charts.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops parent views from taking over the gesture mid-move; ACTION_UP releases this.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        try {
            // With the indicator panel open, touches are consumed and nothing moves. With no data,
            // the event is passed on.
            if (indicatorPanelOpen) {
                return true;
            } else if (chartData == null || chartData.size() == 0) {
                return false;
            }
            if (event != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The long-press crosshair is scheduled only when no crosshair is shown;
                        // an active one is moved directly on ACTION_MOVE.
                        if (!crosshairActive) {
                            touchHandler.postDelayed(delayedCrosshairRunnable, 200);
                        }
                        // Press time and position for the long-press check and the first pan step.
                        touchDownTime = DateTime.getNow().getTimeInMillis();
                        lastTouchChartX = priceChart.getAxes().getBottom().internalCalcPosPoint((int) event.getX());
                        touchDownX = event.getX();
                        break;
                    // End of a gesture: the pinch and pan baselines are reset, and a visible
                    // crosshair gets its clear button.
                    case MotionEvent.ACTION_UP:
                        pinchDistance = 0;
                        lastTouchChartX = 0;
                        if (crosshairActive) {
                            clearSelectionButton.setVisibility(View.VISIBLE);
                        }
                        // a short tap hides the crosshair
                        if (DateTime.getNow().getTimeInMillis() - touchDownTime < 150) {
                            // For a tap of under 150 ms, crosshair mode is fully undone: snapshot
                            // backgrounds hidden, pending long press dropped, chart type, overlays
                            // and wall colours restored.
                            if (crosshairActive) {
                                if (priceChart.getBackground() != null) {
                                    priceChart.getBackground().setAlpha(0);
                                    volumeChart.getBackground().setAlpha(0);
                                    if (selectedIndicators.contains(200)) {
                                        rsiChart.getBackground().setAlpha(0);
                                    }
                                    if (selectedIndicators.contains(201)) {
                                        macdChart.getBackground().setAlpha(0);
                                    }
                                }
                                touchHandler.removeCallbacks(delayedCrosshairRunnable);
                            }
                            setCrosshairActive(false);
                            clearSelectionButton.setVisibility(View.GONE);
                            selectChartType(chartTypeIndex);
                            updateOverlayVisibility();
                            priceChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + chartWallColors.get(0))));
                            volumeChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + chartWallColors.get(0))));
                            rsiChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + chartWallColors.get(0))));
                            macdChart.getWalls().getBack().setColor(com.steema.teechart.drawing.Color.fromArgb(com.steema.teechart.drawing.Color.parseColor("#" + chartWallColors.get(0))));
                        }
                        // A finished pinch or pan changed the view, so the snapshots are retaken
                        // for the next crosshair.
                        if (pinching) {
                            pinching = false;
                            refreshChartCache();
                        }
                        if (panning) {
                            panning = false;
                            refreshChartCache();
                        }
                        // Pushes the press time 10 s ahead so a long-press runnable that is still
                        // pending fails its 200 ms check.
                        touchDownTime = DateTime.getNow().getTimeInMillis() + 10000;
                        lastMoveX = 0;
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Two fingers mean pinch zoom. The crosshair is dropped and the live
                        // series restored before the axes change.
                        if (event.getPointerCount() > 1) {
                            // pinch zoom
                            setCrosshairActive(false);
                            pinching = true;
                            if (priceChart.getBackground() != null) {
                                priceChart.getBackground().setAlpha(0);
                                volumeChart.getBackground().setAlpha(0);
                                if (selectedIndicators.contains(200)) {
                                    rsiChart.getBackground().setAlpha(0);
                                }
                                if (selectedIndicators.contains(201)) {
                                    macdChart.getBackground().setAlpha(0);
                                }
                            }
                            selectChartType(chartTypeIndex);
                            // The zoom follows only the absolute horizontal gap between the two
                            // fingers.
                            float dx = event.getX(1) - event.getX(0) > 0 ? event.getX(1) - event.getX(0) : event.getX(0) - event.getX(1);
                            // The first pinch move only records the baseline gap.
                            if (pinchDistance == 0) {
                                pinchDistance = dx;
                                return false;
                            }
                            // Positive when the fingers spread. Width shrinks by that many pixels,
                            // so for example a plot of 800 px with a 40 px spread zooms into a 760
                            // px rectangle from the left edge, and a negative value zooms out.
                            float scrollDistance = (dx - pinchDistance);
                            pinchDistance = dx;

                            // The zoom rectangle is the current plot area in pixels: left at the
                            // axis minimum, top at the price maximum, full height.
                            int x = priceChart.getAxes().getBottom().calcXPosValue(priceChart.getAxes().getBottom().getMinimum());
                            int y = priceChart.getAxes().getLeft().calcYPosValue(priceChart.getAxes().getLeft().getMaximum());
                            int height = priceChart.getAxes().getLeft().calcYPosValue(priceChart.getAxes().getLeft().getMinimum()) - priceChart.getAxes().getLeft().calcYPosValue(priceChart.getAxes().getLeft().getMaximum());
                            int width = priceChart.getAxes().getBottom().calcXPosValue(priceChart.getAxes().getBottom().getMaximum()) - priceChart.getAxes().getBottom().calcXPosValue(priceChart.getAxes().getBottom().getMinimum()) - (int) scrollDistance;
                            Rectangle rect = new Rectangle(x, y, width, height);

                            priceChart.getZoom().zoomRect(rect);
                            // The other three charts copy the new price bottom range so their bars
                            // stay aligned.
                            volumeChart.getAxes().getBottom().setMinMax(priceChart.getAxes().getBottom().getMinimum(), priceChart.getAxes().getBottom().getMaximum());
                            rsiChart.getAxes().getBottom().setMinMax(priceChart.getAxes().getBottom().getMinimum(), priceChart.getAxes().getBottom().getMaximum());
                            macdChart.getAxes().getBottom().setMinMax(priceChart.getAxes().getBottom().getMinimum(), priceChart.getAxes().getBottom().getMaximum());
                            // Candlestick mode switches between real candles when zoomed in and
                            // the high-low series when not.
                            if (chartTypeIndex > 1) {
                                if (isZoomedIn()) {
                                    selectChartType(3);
                                } else {
                                    selectChartType(2);
                                }
                            }
                            // Zoom is kept inside [minVisibleIndex, dataCount] horizontally and
                            // the padded price range vertically.
                            if (priceChart.getAxes().getBottom().getMinimum() < minVisibleIndex) {
                                priceChart.getAxes().getBottom().setMinimum(minVisibleIndex);
                                volumeChart.getAxes().getBottom().setMinimum(minVisibleIndex);
                                rsiChart.getAxes().getBottom().setMinimum(minVisibleIndex);
                                macdChart.getAxes().getBottom().setMinimum(minVisibleIndex);
                            }
                            if (priceChart.getAxes().getBottom().getMaximum() > dataCount) {
                                priceChart.getAxes().getBottom().setMaximum(dataCount);
                                volumeChart.getAxes().getBottom().setMaximum(dataCount);
                                rsiChart.getAxes().getBottom().setMaximum(dataCount);
                                macdChart.getAxes().getBottom().setMaximum(dataCount);
                            }
                            if (priceChart.getAxes().getLeft().getMinimum() < priceAxisMin) {
                                priceChart.getAxes().getLeft().setMinimum(priceAxisMin);
                            }
                            if (priceChart.getAxes().getLeft().getMaximum() > priceAxisMax) {
                                priceChart.getAxes().getLeft().setMaximum(priceAxisMax);
                            }

                            updateAxisLabels();
                        } else {
                            // With a crosshair shown, one finger moves it to the bar under the
                            // finger instead of panning.
                            if (crosshairActive) {
                                setCrosshairActive(true);
                                updateCrosshair(event.getX());
                                return false;
                            } else {
                                // The first move only records the position. Later moves pan only
                                // after more than 3 px of travel.
                                if (lastMoveX == 0) {
                                    lastMoveX = event.getX();
                                    return true;
                                } else {
                                    // pan the charts
                                    if (event.getX() - lastMoveX > 3 || event.getX() - lastMoveX < -3) {
                                        lastMoveX = event.getX();
                                        panning = true;

                                        // Sets the pan anchor in axis units if the press did not
                                        // provide one.
                                        if (lastTouchChartX == 0) {
                                            lastTouchChartX = priceChart.getAxes().getBottom().internalCalcPosPoint((int) event.getX());
                                            return true;
                                        }
                                        // The finger's travel is converted to bottom-axis units
                                        // (bars), and the range is shifted the opposite way. For
                                        // example, dragging right by 5 bars moves min and max down
                                        // by 5, bringing earlier bars into view.
                                        double chartX = priceChart.getAxes().getBottom().internalCalcPosPoint((int) event.getX());
                                        priceChart.getAxes().getLeft().internalCalcPosPoint((int) event.getY());

                                        double distance = chartX - lastTouchChartX;
                                        lastTouchChartX = chartX;

                                        double newMin = priceChart.getAxes().getBottom().getMinimum() - distance;
                                        double newMax = priceChart.getAxes().getBottom().getMaximum() - distance;

                                        // At an edge only that bound is pinned and the other keeps
                                        // its value, so the view stops instead of sliding past the
                                        // data.
                                        if (newMin < minVisibleIndex) {
                                            priceChart.getAxes().getBottom().setMinimum(minVisibleIndex);
                                            volumeChart.getAxes().getBottom().setMinimum(minVisibleIndex);
                                            rsiChart.getAxes().getBottom().setMinimum(minVisibleIndex);
                                            macdChart.getAxes().getBottom().setMinimum(minVisibleIndex);
                                        } else if (newMax > dataCount) {
                                            priceChart.getAxes().getBottom().setMaximum(dataCount);
                                            volumeChart.getAxes().getBottom().setMaximum(dataCount);
                                            rsiChart.getAxes().getBottom().setMaximum(dataCount);
                                            macdChart.getAxes().getBottom().setMaximum(dataCount);
                                        } else {
                                            priceChart.getAxes().getBottom().setMinimum(newMin);
                                            priceChart.getAxes().getBottom().setMaximum(newMax);
                                            volumeChart.getAxes().getBottom().setMinimum(newMin);
                                            volumeChart.getAxes().getBottom().setMaximum(newMax);
                                            rsiChart.getAxes().getBottom().setMinimum(newMin);
                                            rsiChart.getAxes().getBottom().setMaximum(newMax);
                                            macdChart.getAxes().getBottom().setMinimum(newMin);
                                            macdChart.getAxes().getBottom().setMaximum(newMax);
                                        }

                                        updateAxisLabels();
                                    }
                                }
                            }
                        }
                        break;
                    // A cancelled gesture resets the pan and pinch state without retaking
                    // snapshots. A cancel within 150 ms of the press also hides the crosshair.
                    case MotionEvent.ACTION_CANCEL:
                        pinchDistance = 0;
                        lastTouchChartX = 0;
                        if (DateTime.getNow().getTimeInMillis() - touchDownTime < 150) {
                            setCrosshairActive(false);
                            clearSelectionButton.setVisibility(View.GONE);
                        }
                        pinching = false;
                        panning = false;
                        lastMoveX = 0;
                        if (crosshairActive) {
                            clearSelectionButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            // Any failure while handling the event consumes it.
            return true;
        }
        return false;
    }

    /**
     * Sets the flag in every case, but only toggles the crosshair lines, labels and markers when
     * data is loaded.
     */
    private void setCrosshairActive(boolean b) {
        crosshairActive = b;
        if (chartData == null || chartData.size() == 0) {
            return;
        }
        priceCrosshairLine.setVisible(b);
        timeCrosshairLine.setVisible(b);
        volumeCrosshairLine.setVisible(b);
        volumeTimeCrosshairLine.setVisible(b);
        rsiCrosshairLine.setVisible(b);
        rsiTimeCrosshairLine.setVisible(b);
        macdCrosshairLine.setVisible(b);
        macdTimeCrosshairLine.setVisible(b);
        priceLabel.setActive(b);
        dateLabel.setActive(b);
        volumeLabel.setActive(b);
        rsiLabel.setActive(b);
        macdLabel.setActive(b);
        priceMarker.setVisible(b);
        volumeMarker.setVisible(b);
        rsiMarker.setVisible(b);
        macdMarker.setVisible(b);
    }

    /**
     * Points every crosshair part at the bar under pixel touchX. The pixel is converted to a
     * bottom-axis value and truncated to a bar index, which looks up close, volume, RSI, MACD and
     * time.
     */
    private void updateCrosshair(float touchX) {
        if (chartData.size() == 0) {
            return;
        }
        int n = (int) priceChart.getAxes().getBottom().internalCalcPosPoint((int) touchX);
        float yValue = 0;
        long y2Value = 0;
        double r1Value = 0, m1Value = 0;
        Date d = new Date();
        // Outside the data (a negative index or dataCount and above), the values stay 0 and the
        // date is now.
        if (priceByIndexValues.indexOfKey(n) >= 0) {
            yValue = priceByIndexValues.get(n);
            y2Value = volumeByIndex.get(n);
            r1Value = rsiByIndex.get(n);
            m1Value = macdByIndex.get(n);
            d = timeByIndex.get(n);
        }
        // Only y moves on the horizontal lines and only x moves on the vertical lines; the other
        // ends keep their full-axis span from getData.
        priceCrosshairLine.getPoint(0).setY(yValue);
        priceCrosshairLine.getPoint(1).setY(yValue);
        timeCrosshairLine.getPoint(0).setX(n);
        timeCrosshairLine.getPoint(1).setX(n);
        priceLabel.setText(priceFormat.format(yValue));
        // A label not yet measured reads height and width 0, so fixed offsets are used: 15 px up
        // and x=10. Otherwise the label is centred on the value and right-aligned to x=90; for
        // example a 60 px label starts at 30.
        if (priceLabel.getHeight() == 0) {
            priceLabel.setTop(priceChart.getAxes().getLeft().calcYPosValue(yValue) - 15);
        } else {
            priceLabel.setTop(priceChart.getAxes().getLeft().calcYPosValue(yValue) - (priceLabel.getHeight() / 2));
        }
        if (priceLabel.getWidth() == 0) {
            priceLabel.setLeft(10);
        } else {
            priceLabel.setLeft(90 - priceLabel.getWidth());
        }
        // The date label sits at the bottom of the price plot, centred on the bar's x (35 px left
        // of it before the label is measured).
        dateLabel.setText(DateFormat.format(crosshairDateFormat, d).toString());
        dateLabel.setTop(priceChart.getAxes().getLeft().calcYPosValue(priceChart.getAxes().getLeft().getMinimum()));
        if (dateLabel.getWidth() == 0) {
            dateLabel.setLeft(priceChart.getAxes().getBottom().calcXPosValue(n) - 35);
        } else {
            dateLabel.setLeft(priceChart.getAxes().getBottom().calcXPosValue(n) - (dateLabel.getWidth() / 2));
        }
        // The markers move to the same bar and value as the crosshair lines.
        priceMarker.getPoint(0).setX(n);
        priceMarker.getPoint(0).setY(yValue);
        volumeMarker.getPoint(0).setX(n);
        volumeMarker.getPoint(0).setY(y2Value);
        volumeCrosshairLine.getPoint(0).setY(y2Value);
        volumeCrosshairLine.getPoint(1).setY(y2Value);
        volumeTimeCrosshairLine.getPoint(0).setX(n);
        volumeTimeCrosshairLine.getPoint(1).setX(n);
        volumeLabel.setText(volumeFormat.format(y2Value));
        if (volumeLabel.getHeight() == 0) {
            volumeLabel.setTop(volumeChart.getAxes().getLeft().calcYPosValue(y2Value) - 15);
        } else {
            volumeLabel.setTop(volumeChart.getAxes().getLeft().calcYPosValue(y2Value) - (volumeLabel.getHeight() / 2));
        }
        if (volumeLabel.getWidth() == 0) {
            volumeLabel.setLeft(10);
        } else {
            volumeLabel.setLeft(90 - volumeLabel.getWidth());
        }
        // RSI and MACD follow the same pattern of moving lines, labels and markers.
        rsiCrosshairLine.getPoint(0).setY(r1Value);
        rsiCrosshairLine.getPoint(1).setY(r1Value);
        rsiTimeCrosshairLine.getPoint(0).setX(n);
        rsiTimeCrosshairLine.getPoint(1).setX(n);
        rsiLabel.setText(priceFormat.format(r1Value));
        if (rsiLabel.getHeight() == 0) {
            rsiLabel.setTop(rsiChart.getAxes().getLeft().calcYPosValue(r1Value) - 15);
        } else {
            rsiLabel.setTop(rsiChart.getAxes().getLeft().calcYPosValue(r1Value) - (rsiLabel.getHeight() / 2));
        }
        if (rsiLabel.getWidth() == 0) {
            rsiLabel.setLeft(10);
        } else {
            rsiLabel.setLeft(90 - rsiLabel.getWidth());
        }
        rsiMarker.getPoint(0).setX(n);
        rsiMarker.getPoint(0).setY(r1Value);
        macdMarker.getPoint(0).setX(n);
        macdMarker.getPoint(0).setY(m1Value);
        macdCrosshairLine.getPoint(0).setY(m1Value);
        macdCrosshairLine.getPoint(1).setY(m1Value);
        macdTimeCrosshairLine.getPoint(0).setX(n);
        macdTimeCrosshairLine.getPoint(1).setX(n);
        macdLabel.setText(priceFormat.format(m1Value));
        if (macdLabel.getHeight() == 0) {
            macdLabel.setTop(macdChart.getAxes().getLeft().calcYPosValue(m1Value) - 15);
        } else {
            macdLabel.setTop(macdChart.getAxes().getLeft().calcYPosValue(m1Value) - (macdLabel.getHeight() / 2));
        }
        if (macdLabel.getWidth() == 0) {
            macdLabel.setLeft(10);
        } else {
            macdLabel.setLeft(90 - macdLabel.getWidth());
        }
    }

    // more labels are drawn the further the chart is zoomed in
    private void updateAxisLabels() {
        // xRatio is the visible share of all bars and yRatio the visible share of the padded price
        // range. For example, 20 of 100 bars gives 0.2, so 16 date labels are spread over the
        // whole data. Bottom labels are spaced by data, not by view, so zooming in brings more of
        // them into view. dataCount must be above 0.
        double xRatio = (priceChart.getAxes().getBottom().getMaximum() - priceChart.getAxes().getBottom().getMinimum()) / dataCount;
        double yRatio = (priceChart.getAxes().getLeft().getMaximum() - priceChart.getAxes().getLeft().getMinimum()) / (priceAxisMax - priceAxisMin);
        int xLabelCount;
        if (xRatio < 0.25) {
            xLabelCount = 16;
        } else if (xRatio < 0.5) {
            xLabelCount = 8;
        } else {
            xLabelCount = 4;
        }
        int yLabelCount;
        if (yRatio < 0.5) {
            yLabelCount = 8;
        } else {
            yLabelCount = 4;
        }
        // Price labels start at the visible minimum in equal steps, plus one at the visible
        // maximum. For example 4 labels on 10 to 12 give 10, 10.5, 11, 11.5 and 12.
        priceChart.getAxes().getLeft().getLabels().getItems().clear();
        for (int i = 0; i < yLabelCount; i++) {
            double position = priceChart.getAxes().getLeft().getMinimum()
                    + (priceChart.getAxes().getLeft().getMaximum() - priceChart.getAxes().getLeft().getMinimum()) * i / yLabelCount;
            AxisLabelItem item = priceChart.getAxes().getLeft().getLabels().getItems().add(position, priceFormat.format(position));
            item.getFont().setSize(22);
            item.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
        }
        AxisLabelItem maxPriceLabel = priceChart.getAxes().getLeft().getLabels().getItems()
                .add(priceChart.getAxes().getLeft().getMaximum(), priceFormat.format(priceChart.getAxes().getLeft().getMaximum()));
        maxPriceLabel.getFont().setSize(22);
        maxPriceLabel.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
        // Automatic scaling is turned off on the bottom axis so it shows only these custom date
        // labels.
        priceChart.getAxes().getBottom().setAutomatic(false);
        priceChart.getAxes().getBottom().getLabels().getItems().clear();
        for (int i = 0; i < xLabelCount; i++) {
            // Integer division. For example, 100 bars with 8 labels puts them at bars 0, 12, 25,
            // 37, 50, 62, 75 and 87.
            int index = dataCount * i / xLabelCount;
            Date date = new Date();
            if (timeByIndex.indexOfKey(index) >= 0) {
                date = timeByIndex.get(index);
            }
            AxisLabelItem item = priceChart.getAxes().getBottom().getLabels().getItems()
                    .add((double) index, DateFormat.format(axisDateFormat, date).toString());
            item.getFont().setSize(22);
            item.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
        }
        // A final label at dataCount shows the last bar's time.
        AxisLabelItem lastDateLabel = priceChart.getAxes().getBottom().getLabels().getItems()
                .add((double) dataCount, DateFormat.format(axisDateFormat, timeByIndex.get(dataCount - 1)).toString());
        lastDateLabel.getFont().setSize(22);
        lastDateLabel.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
    }

    /**
     * Zoomed in means less than 70% of the bars are visible. getData sets the full range 0 to
     * dataCount, giving 1.0, which is not zoomed.
     */
    private boolean isZoomedIn() {
        double range = priceChart.getAxes().getBottom().getMaximum() - priceChart.getAxes().getBottom().getMinimum();
        return range / dataCount < 0.7;
    }

    /**
     * Rebuilds the indicator list from indicatorModel: a heading per non-empty section, then one
     * row per indicator tagged with its code. Row states come from selectedIndicators. Defaults
     * are put into indicatorParamValues for any tag that has none yet.
     */
    final void rebuildIndicatorMenu() {
        MessageDialog.getInstance().show();
        indicatorModel.loadSections();
        // The clear and every add below are posted to the same UI looper with no delay. They run
        // in order, so the old rows go before the new ones are added.
        AppContext.getHandlerUI().post(new Runnable() {
            public void run() {
                indicatorListLayout.removeAllViews();
            }
        });

        LayoutInflater inflater = (LayoutInflater) AppContext.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int section = 0; section < indicatorModel.sectionCount; section++) {

            final int count = indicatorModel.sectionNums.get(section).intValue();
            String text = indicatorModel.sectionNames.get(section);
            // Sections with no indicators get no heading, but the row loop below then runs zero
            // times.
            if (count > 0) {
                final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.spine_information_chart_listitem_indicator_layout, itemParent, false);
                TextView textView = (TextView) v.findViewById(R.id.heading);
                textView.setText(text);
                AppContext.getHandlerUI().post(new Runnable() {
                    public void run() {
                        indicatorListLayout.addView(v);
                    }
                });
            }
            for (int indicator = 0; indicator < count; indicator++) {
                final RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.spine_information_chart_listitem_indicator_content, itemParent, false);

                final ImageView indicatorLoadButton = (ImageView) v.findViewById(R.id.ftfasticon);
                final Button indicatorUnloadButton = (Button) v.findViewById(R.id.ftbtnunloadindicator);
                // the tag is the section times 100 plus the position in the section
                int tag = section * 100 + indicator;
                // The tag is read back by the row click, the unload button (through its parent)
                // and the unload-all loop.
                v.setTag(Integer.valueOf(tag));
                // The unload-all button appears as soon as anything is selected; it may be missing
                // from the current layout, so it is checked for null.
                if (selectedIndicators.size() > 0) {
                    if (AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadAll) != null) {
                        AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadAll).setVisibility(View.VISIBLE);
                    }
                }
                // Selected rows show the up arrow and their unload button; row clicks use that
                // button's visibility as the selection state.
                if (selectedIndicators.contains(tag)) {
                    indicatorLoadButton.setImageResource(R.drawable.ftarrowup);
                    indicatorUnloadButton.setVisibility(View.VISIBLE);
                }
                // Indicators without parameters keep the layout's default title and detail text.
                if (indicatorModel.indicatorParams.indexOfKey(tag) >= 0) {
                    Map params = (Map) indicatorModel.indicatorParams.get(tag);
                    ((TextView) v.findViewById(R.id.ftfastitemtxt)).setText(params.get("title").toString());
                    List<String> values = new ArrayList<String>();
                    String buttonText = "(";
                    // Lists each parameter whose max is non-zero, using the stored value or the
                    // default. For example, defaults 20 and 2 give "(20,2)". A bare "(" becomes
                    // empty text.
                    for (int j = 1; j <= 3; j++) {
                        if (Integer.valueOf(params.get(String.valueOf(j) + " max").toString()).intValue() != 0) {
                            if (indicatorParamValues.indexOfKey(tag) < 0) {
                                buttonText += params.get(String.valueOf(j) + " current").toString() + ",";
                                values.add(params.get(String.valueOf(j) + " current").toString());
                            } else {
                                buttonText += indicatorParamValues.get(tag).get(j - 1) + ",";
                            }
                        }
                    }
                    // Defaults are stored only for tags that have no values yet, so earlier edits
                    // survive a rebuild.
                    if (indicatorParamValues.indexOfKey(tag) < 0) {
                        indicatorParamValues.put(tag, values);
                    }
                    if (buttonText.length() == 1) {
                        buttonText = "";
                    } else {
                        buttonText = buttonText.substring(0, buttonText.length() - 1) + ")";
                    }
                    ((TextView) v.findViewById(R.id.ftfastitemdetails)).setText(buttonText);
                }

                // Toggles selection only. Charts do not change until Done runs reloadChartData,
                // except that choosing RSI (tag 200) shows its pane and places the band labels at
                // once.
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (indicatorUnloadButton.getVisibility() == View.GONE) {
                            indicatorLoadButton.setImageResource(R.drawable.ftarrowup);
                            indicatorUnloadButton.setVisibility(View.VISIBLE);
                            selectedIndicators.add(Integer.valueOf(v.getTag().toString()));
                            // Same deferred label placement as in updateOverlayVisibility, with
                            // the off-screen fallback while the labels are unmeasured.
                            if (v.getTag().toString().equals("200")) { //RSI
                                Handler h1 = new Handler();
                                h1.post(new Runnable() {
                                    public void run() {
                                        rsiChartContainer.setVisibility(View.VISIBLE);
                                        AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadRSI).setVisibility(View.VISIBLE);
                                        AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadRSI).bringToFront();
                                        overboughtLabel.setActive(true);
                                        oversoldLabel.setActive(true);
                                        if (overboughtLabel.getWidth() == 0) {
                                            overboughtLabel.setLeft(10000);
                                            oversoldLabel.setLeft(10000);
                                        } else {
                                            overboughtLabel.setLeft(rsiChart.getAxes().getBottom().calcXPosValue(rsiChart.getAxes().getBottom().getMaximum()) - overboughtLabel.getWidth());
                                            overboughtLabel.setTop(rsiChart.getAxes().getLeft().calcYPosValue(Double.valueOf(70.0)) - overboughtLabel.getHeight());
                                            oversoldLabel.setLeft(rsiChart.getAxes().getBottom().calcXPosValue(rsiChart.getAxes().getBottom().getMaximum()) - oversoldLabel.getWidth());
                                            oversoldLabel.setTop(rsiChart.getAxes().getLeft().calcYPosValue(Double.valueOf(30.0)));

                                            overboughtLabel.setActive(true);
                                            oversoldLabel.setActive(true);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Deselecting resets the arrow and hides the unload button, which is
                            // what marks the row as unselected.
                            indicatorLoadButton.setImageResource(R.drawable.ftarrowdown);
                            indicatorUnloadButton.setVisibility(View.GONE);
                            selectedIndicators.remove(Integer.valueOf(v.getTag().toString()));
                        }
                        if (selectedIndicators.size() > 0) {
                            AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnUnloadAll).setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Opens the parameter editor for this row's indicator; the row (its parent)
                // carries the tag.
                indicatorUnloadButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        int groupIndex = Integer.valueOf(((RelativeLayout) view.getParent()).getTag().toString());
                        selectedGroupIndex = groupIndex;
                        showIndicatorParams(groupIndex);
                    }
                });

                AppContext.getHandlerUI().post(new Runnable() {
                    public void run() {
                        indicatorListLayout.addView(v);
                    }
                });
            }
        }
        MessageDialog.getInstance().dismiss();

    }

    /**
     * Builds the parameter editor for one tag: a header, then a plus/minus row per parameter
     * editing indicatorParamValues in place. Reset and set buttons both close the panel and
     * rebuild the menu. The tag must already have values from rebuildIndicatorMenu.
     */
    void showIndicatorParams(final int groupIndex) {
        MessageDialog.getInstance().show();
        indicatorModel.loadSections();
        AppContext.getInstance().getMainActivity().findViewById(R.id.ftlayindicatorparam).setVisibility(View.VISIBLE);
        AppContext.getInstance().getMainActivity().findViewById(R.id.ftlayindicatorparam).bringToFront();

        LinearLayout indicatorParamList = (LinearLayout) AppContext.getInstance().getMainActivity().findViewById(R.id.ftlayindicatorparamlist);
        indicatorParamList.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) AppContext.getInstance().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout headerLayout = (RelativeLayout) inflater.inflate(R.layout.spine_information_chart_listitem_indicator_layout, itemParent, false);
        final Map params = (Map) indicatorModel.indicatorParams.get(groupIndex);

        ((TextView) headerLayout.findViewById(R.id.heading)).setText(params.get("title").toString());
        indicatorParamList.addView(headerLayout);
        int paramCount = 0;
        // Counts only the leading parameters with a non-zero max and stops at the first zero.
        for (int j = 1; j <= 3; j++) {
            if (Integer.valueOf(params.get(String.valueOf(j) + " max").toString()).intValue() != 0) {
                paramCount = paramCount + 1;
            } else {
                break;
            }
        }
        for (int j = 0; j < paramCount; j++) {
            RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.spine_information_chart_listitem_indicator_numberpick, itemParent, false);
            final ImageButton imageButtonMinus = (ImageButton) layout.findViewById(R.id.ftbtnminus);
            final ImageButton imageButtonPlus = (ImageButton) layout.findViewById(R.id.ftbtnplus);
            final TextView textView = (TextView) layout.findViewById(R.id.ftvaltxt);
            ((TextView) layout.findViewById(R.id.ftacctxt)).setText(params.get(String.valueOf(j + 1) + " title").toString());
            TextView value = ((TextView) layout.findViewById(R.id.ftvaltxt));
            // Shows the current stored value. Each button's tag is the parameter position, which
            // the click handlers use as the list index.
            value.setText(indicatorParamValues.get(groupIndex).get(j));
            imageButtonMinus.setTag(Integer.valueOf(j));
            imageButtonPlus.setTag(Integer.valueOf(j));
            imageButtonMinus.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    List<String> values = indicatorParamValues.get(groupIndex);
                    int value = Integer.valueOf(values.get((Integer) v.getTag()));
                    // Values never go below 2. For example, 3 becomes 2, and at 2 the click does
                    // nothing.
                    if (value > 2) {
                        value = value - 1;
                        values.set((Integer) v.getTag(), String.valueOf(value));
                        indicatorParamValues.put(groupIndex, values);
                        textView.setText(indicatorParamValues.get(groupIndex).get((Integer) v.getTag()));
                    }
                }
            });
            imageButtonPlus.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    List<String> values = indicatorParamValues.get(groupIndex);
                    int value = Integer.valueOf(values.get((Integer) v.getTag()));
                    // Values never go above that parameter's "max". For example, with max 50, 49
                    // becomes 50, and at 50 the click does nothing.
                    if (value < Integer.valueOf(params.get(String.valueOf((Integer) v.getTag() + 1) + " max").toString())) {
                        value = value + 1;
                        values.set((Integer) v.getTag(), String.valueOf(value));
                        indicatorParamValues.put(groupIndex, values);
                        textView.setText(indicatorParamValues.get(groupIndex).get((Integer) v.getTag()));
                    }
                }
            });
            indicatorParamList.addView(layout);
        }

        ((Button) AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnResetAllIndicatorData)).setOnClickListener(new View.OnClickListener() {

            // Puts the defaults back for the indicator last opened, then clicks set so the panel
            // closes and the menu shows the default values.
            public void onClick(View v) {
                Map currentParams = (Map) indicatorModel.indicatorParams.get(selectedGroupIndex);
                List<String> currentValues = new ArrayList<String>();
                for (int j = 1; j <= 3; j++) {
                    if (Integer.valueOf(currentParams.get(String.valueOf(j) + " max").toString()).intValue() != 0) {
                        currentValues.add(currentParams.get(String.valueOf(j) + " current").toString());
                    }
                }
                indicatorParamValues.put(selectedGroupIndex, currentValues);
                ((Button) AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnSetAllIndicatorParam)).performClick();
            }
        });

        ((Button) AppContext.getInstance().getMainActivity().findViewById(R.id.ftbtnSetAllIndicatorParam)).setOnClickListener(new View.OnClickListener() {

            // Closes the editor and rebuilds the menu so the row shows the edited values. The
            // charts use them at the next reloadChartData.
            public void onClick(View v) {
                AppContext.getInstance().getMainActivity().findViewById(R.id.ftlayindicatorparam).setVisibility(View.GONE);
                rebuildIndicatorMenu();
            }
        });
        MessageDialog.getInstance().dismiss();
    }

}
