/*
 * Fetches gzip-compressed CSV price history over HTTP, turns it into one map per bar, cuts those
 * maps into trailing month ranges, and runs TA-Lib indicators over the Last Price values. Price
 * data flows downloadChart → parseCsvPrices → splitByRange. Each indicator method then takes one
 * such list plus string parameters and returns a map with "Begin Index", "NBE" and "Data List".
 * loadSections is the only instance method: it rebuilds the public section lists and indicator
 * parameter maps from the chart_tech_section and chart_tech tables, so those fields stay null
 * until it has run. One TA-Lib Core is shared by all indicator methods.
 */
package com.gartador.stocktrader.ui.isl.indicator;

import android.database.Cursor;
import android.util.SparseArray;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.MInteger;

import com.gartador.stocktrader.db.TradeDatabase;

import hk.com.lanberel.ChartUrlBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class ChartIndicators {
    /**
     * Single TA-Lib calculator reused by every static indicator method below.
     */
    private static Core calculator = new Core();
    /**
     * Section names indexed by section number, parallel to sectionNums; a section with no readable
     * row gets an empty name.
     */
    public ArrayList<String> sectionNames;
    /**
     * Number of indicators in each section, indexed by section number; loadSections reads it back
     * to know how many chart_tech rows to fetch for that section.
     */
    public ArrayList<Integer> sectionNums;
    /**
     * Parameter maps per indicator, e.g. section 2 position 5 is stored under key 205; positions
     * with no chart_tech row have no entry.
     */
    public SparseArray<Object> indicatorParams;
    /**
     * Highest section number in chart_tech_section plus one, or 0 when that value cannot be read.
     */
    public int sectionCount = 0;

    /**
     * Returns the decompressed response body as text, or an empty string when the response has no
     * entity or any step throws, so callers cannot tell a failed download from an empty one.
     */
    public static String downloadChart(int time_range) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            new StringBuilder("----- chart getURL 1 : ").append(ChartUrlBuilder.getDefault().getChartFormatedURL()).append(" ").append(time_range);
            // The builder's format string must accept time_range as its argument; otherwise
            // String.format throws and the method falls through to the empty-string return.
            String duration = String.format(ChartUrlBuilder.getDefault().getChartFormatedURL(), time_range);
            HttpResponse response = httpclient.execute(new HttpGet(duration));
            HttpEntity entity = response.getEntity();
            // The body is treated as gzip data; a plain body makes GZIPInputStream throw, which
            // also ends in the empty-string return.
            if (entity != null)
                return gunzip(EntityUtils.toByteArray(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the whole gzip stream 32 bytes at a time and decodes each chunk with the platform
     * default charset, joining the pieces into one string.
     */
    private static String gunzip(byte[] gzip) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(gzip);
        GZIPInputStream zis = new GZIPInputStream(bais, 32);
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[32];
        int count = 0;
        // read returns -1 only at end of stream; shorter reads are normal, and only count bytes of
        // the buffer are appended.
        while ((count = zis.read(buf)) != -1) {
            sb.append(new String(buf, 0, count));
        }
        zis.close();
        bais.close();
        return sb.toString();
    }

    /**
     * Turns CSV text into one map per data row, in row order, keyed Time, Open Price, High Price,
     * Low Price, Last Price and Volume. Returns null when the text has at most one line (header
     * only) or when any date fails to parse.
     */
    public static List<Object> parseCsvPrices(String prices, int time_range) {
        List<Object> list = new ArrayList<Object>();
        String[] lines = prices.split("\n");
        if (lines.length <= 1)
            return null;
        SimpleDateFormat dateFormatWithTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // the first line is the CSV header
        for (int x = 1; x < lines.length; x++) {
            Map<String, Object> map = new HashMap<String, Object>();
            String[] parts = lines[x].split(",");
            // Intraday and five-day data carry a time of day, so their first column is parsed with
            // the seconds pattern; every other range uses the date-only pattern.
            if (time_range == ChartRange.INTRADAY || time_range == ChartRange.FIVE_DAYS) {
                try {
                    Date d = dateFormatWithTime.parse(parts[0]);
                    map.put("Time", d);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    Date d = dateFormat.parse(parts[0]);
                    map.put("Time", d);
                } catch (ParseException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // Columns 1 to 5 must be present and numeric; a bad number throws
            // NumberFormatException and a short row throws ArrayIndexOutOfBoundsException, and
            // neither is caught here.
            map.put("Open Price", Float.valueOf(parts[1]));
            map.put("High Price", Float.valueOf(parts[2]));
            map.put("Low Price", Float.valueOf(parts[3]));
            map.put("Last Price", Float.valueOf(parts[4]));
            // Volume is parsed as a double and then truncated, so "1500.7" becomes 1500.
            map.put("Volume", (long) Double.parseDouble(parts[5]));
            list.add(map);
        }
        return list;
    }

    /**
     * Builds a trailing slice of prices for each month-based ChartRange, measured back from the
     * date of the last entry, so entries must be in ascending date order. A null list gives an
     * empty SparseArray, while an empty list makes prices.get(-1) throw.
     */
    public static SparseArray<List<Object>> splitByRange(List<Object> prices) {
        SparseArray<List<Object>> ranges;
        if (prices == null) {
            ranges = new SparseArray<List<Object>>();
        } else {
            int startIdx6M = 0, startIdx1M = 0, startIdx1Y = 0, startIdx3Y = 0, startIdx3M = 0;
            Date latestDate = (Date) ((Map) prices.get(prices.size() - 1)).get("Time");
            // Formatting to year,month,day and splitting on commas yields calendar fields in the
            // default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy,MM,dd", Locale.ENGLISH);
            String lastTradingDay = dateFormat.format(latestDate);
            String[] parts = lastTradingDay.split(",");
            int latestYear = Integer.valueOf(parts[0]);
            int latestMonth = Integer.valueOf(parts[1]);
            int latestDay = Integer.valueOf(parts[2]);
            // for each range, find the last entry lying at least that many months before the latest one
            for (int x = 0; x < prices.size(); x++) {
                String x_day = dateFormat.format(((Map) prices.get(x)).get("Time"));
                String[] x_parts = x_day.split(",");
                int xYear = Integer.valueOf(x_parts[0]);
                int xMonth = Integer.valueOf(x_parts[1]);
                int xDay = Integer.valueOf(x_parts[2]);

                // Counts whole calendar months and ignores days; e.g. latest in month 3 and an
                // entry in month 12 of the year before gives (1) * 12 + 3 - 12 = 3.
                int numOfMonth = (latestYear - xYear) * 12 + latestMonth - xMonth;
                // When the month gap equals the range, the day decides. With latest day 15, an
                // entry exactly 3 months back on day 15 counts and one on day 20 does not. Each
                // match overwrites the index, so a slice starts at the newest entry that is at
                // least that old; if nothing matches, the index stays 0 and the slice is the whole
                // list.
                if (numOfMonth > 12 || (numOfMonth == 12 && xDay <= latestDay))
                    startIdx1Y = x;
                if (numOfMonth > 6 || (numOfMonth == 6 && xDay <= latestDay))
                    startIdx6M = x;
                if (numOfMonth > 3 || (numOfMonth == 3 && xDay <= latestDay))
                    startIdx3M = x;
                if (numOfMonth > 1 || (numOfMonth == 1 && xDay <= latestDay))
                    startIdx1M = x;
            }
            ranges = new SparseArray<List<Object>>();
            // Each slice is copied into a new ArrayList, so it is not a view backed by prices.
            ranges.put(ChartRange.ONE_MONTH, new ArrayList<Object>(prices.subList(startIdx1M, prices.size())));
            ranges.put(ChartRange.THREE_MONTHS, new ArrayList<Object>(prices.subList(startIdx3M, prices.size())));
            ranges.put(ChartRange.SIX_MONTHS, new ArrayList<Object>(prices.subList(startIdx6M, prices.size())));
            ranges.put(ChartRange.ONE_YEAR, new ArrayList<Object>(prices.subList(startIdx1Y, prices.size())));
            // The three-year entry is the whole input list, not filtered by date.
            ranges.put(ChartRange.THREE_YEARS, new ArrayList<Object>(prices));
        }
        return ranges;
    }

    /**
     * Replaces all four public fields with data read from TradeDatabase on the calling thread.
     */
    public final void loadSections() {
        sectionCount = 0;
        // Adding 1 to MAX(section) gives the count only when sections are numbered from 0; numbers
        // with no row get placeholders below.
        Cursor cursorSectionCount = TradeDatabase.getInstance().rawQuery("SELECT MAX(section) AS COUNT FROM chart_tech_section");
        if (cursorSectionCount != null && cursorSectionCount.getCount() > 0) {
            cursorSectionCount.moveToFirst();
            try {
                sectionCount = cursorSectionCount.getInt(cursorSectionCount.getColumnIndex("COUNT")) + 1;
            } catch (Exception e2) {
                // A read failure leaves zero sections rather than a partial count.
                sectionCount = 0;
            }
        }
        if (cursorSectionCount != null) {
            cursorSectionCount.close();
            cursorSectionCount = null;
        }
        sectionNums = new ArrayList<Integer>();
        sectionNames = new ArrayList<String>();
        indicatorParams = new SparseArray<Object>();
        // Exactly one entry is added to sectionNums and to sectionNames for each x, which keeps
        // both lists aligned with section numbers so that sectionNums.get(x) below reads this
        // section.
        for (int x = 0; x < sectionCount; x++) {
            Cursor cursorSection = TradeDatabase.getInstance().rawQuery("SELECT num, name FROM chart_tech_section where section = ?", new String[]{String.valueOf(x)});
            if (cursorSection != null && cursorSection.getCount() > 0) {
                cursorSection.moveToFirst();
                try {
                    sectionNums.add(cursorSection.getInt(cursorSection.getColumnIndex("num")));
                    sectionNames.add(cursorSection.getString(cursorSection.getColumnIndexOrThrow("name")));
                } catch (Exception e2) {
                    sectionNums.add(0);
                    sectionNames.add("");
                }
            } else {
                sectionNums.add(0);
                sectionNames.add("");
            }
            if (cursorSection != null) {
                cursorSection.close();
                cursorSection = null;
            }
            // Indicator rows have ids of the form section-position, e.g. "1-0" and "1-1"; a
            // section whose num is 0 loads nothing.
            for (int y = 0; y < Integer.valueOf(sectionNums.get(x).toString()); y++) {
                Cursor cur = TradeDatabase.getInstance().rawQuery("SELECT * FROM chart_tech WHERE id=?", new String[]{String.valueOf(x) + "-" + String.valueOf(y)});
                if (cur != null && cur.getCount() > 0) {
                    cur.moveToFirst();
                    Map<String, Object> map;
                    map = new HashMap<String, Object>();
                    map.put("type", cur.getString(cur.getColumnIndex("type")));
                    map.put("title", cur.getString(cur.getColumnIndex("title")));
                    map.put("1 max", cur.getInt(cur.getColumnIndex("sl_1_max")));
                    map.put("2 max", cur.getInt(cur.getColumnIndex("sl_2_max")));
                    map.put("3 max", cur.getInt(cur.getColumnIndex("sl_3_max")));
                    map.put("1 init", cur.getInt(cur.getColumnIndex("sl_1_init")));
                    map.put("2 init", cur.getInt(cur.getColumnIndex("sl_2_init")));
                    map.put("3 init", cur.getInt(cur.getColumnIndex("sl_3_init")));
                    map.put("1 title", cur.getString(cur.getColumnIndex("sl_1_title")));
                    map.put("2 title", cur.getString(cur.getColumnIndex("sl_2_title")));
                    map.put("3 title", cur.getString(cur.getColumnIndex("sl_3_title")));
                    // The current slider values are stored apart from the init values, and both
                    // start at sl_N_init.
                    map.put("1 current", cur.getInt(cur.getColumnIndex("sl_1_init")));
                    map.put("2 current", cur.getInt(cur.getColumnIndex("sl_2_init")));
                    map.put("3 current", cur.getInt(cur.getColumnIndex("sl_3_init")));
                    // keyed by section * 100 + position within the section
                    indicatorParams.put(x * 100 + y, map);
                }
                if (cur != null)
                    cur.close();
            }
        }
        if (cursorSectionCount != null) {
            cursorSectionCount.close();
        }
    }

    /**
     * Bollinger Bands with an SMA middle band over Last Price. pms[0] is the period, pms[1] is
     * passed as the upper deviation multiplier and pms[2] as the lower one. Output entry x belongs
     * to input bar Begin Index + x; e.g. period 20 on 100 bars gives Begin Index 19 and NBE 81.
     */
    public static Map<String, Object> bollingerBands(List<Object> prices, List<String> pms) {
        int max = Integer.valueOf(pms.get(0));
        double inner = Double.valueOf(pms.get(1));
        double outer = Double.valueOf(pms.get(2));
        float[] p = new float[prices.size()];
        for (int x = 0; x < prices.size(); x++)
            p[x] = Float.valueOf(((Map) prices.get(x)).get("Last Price").toString());
        MInteger begin = new MInteger();
        MInteger nbe = new MInteger();
        double[] upper = new double[prices.size()];
        double[] mid = new double[prices.size()];
        double[] lower = new double[prices.size()];
        // Output arrays are sized to the input, and only the first nbe.value entries of each are
        // copied into the result.
        calculator.bbands(0, prices.size() - 1, p, max, inner, outer, MAType.Sma, begin, nbe, upper, mid, lower);
        List<Object> list = new ArrayList<Object>();
        // upper and lower bands are stored as distances from the middle band
        for (int x = 0; x < nbe.value; x++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("Upper Band", upper[x] - mid[x]);
            map.put("Mid Band", mid[x]);
            map.put("Low Band", mid[x] - lower[x]);
            list.add(map);
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Begin Index", begin.value);
        m.put("NBE", nbe.value);
        m.put("Data List", list);
        return m;
    }

    /**
     * RSI over Last Price with period pms[0]. Data List holds NBE doubles, and the first one
     * belongs to bar Begin Index, so a chart must shift them by that many bars.
     */
    public static Map<String, Object> rsi(List<Object> prices, List<String> pms) {
        int max = Integer.valueOf(pms.get(0));
        float[] p = new float[prices.size()];
        for (int x = 0; x < prices.size(); x++)
            p[x] = Float.valueOf(((Map) prices.get(x)).get("Last Price").toString());
        MInteger begin = new MInteger();
        MInteger nbe = new MInteger();
        double[] rsi = new double[prices.size()];
        calculator.rsi(0, prices.size() - 1, p, max, begin, nbe, rsi);
        List<Object> list = new ArrayList<Object>();
        for (int x = 0; x < nbe.value; x++) {
            list.add(rsi[x]);
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Begin Index", begin.value);
        m.put("NBE", nbe.value);
        m.put("Data List", list);
        return m;
    }

    public static Map<String, Object> simpleMovingAverage(List<Object> prices, List<String> pms) {
        return movingAverage(prices, pms, MAType.Sma);
    }

    public static Map<String, Object> exponentialMovingAverage(List<Object> prices, List<String> pms) {
        return movingAverage(prices, pms, MAType.Ema);
    }

    /**
     * Shared body of the SMA and EMA wrappers, with period pms[0]; e.g. SMA with period 5 on 30
     * bars gives Begin Index 4 and NBE 26.
     */
    private static Map<String, Object> movingAverage(List<Object> prices, List<String> pms, MAType type) {
        int max = Integer.valueOf(pms.get(0));
        float[] p = new float[prices.size()];
        for (int x = 0; x < prices.size(); x++)
            p[x] = Float.valueOf(((Map) prices.get(x)).get("Last Price").toString());
        MInteger begin = new MInteger();
        MInteger nbe = new MInteger();
        double[] average = new double[prices.size()];
        calculator.movingAverage(0, prices.size() - 1, p, max, type, begin, nbe, average);
        List<Object> list = new ArrayList<Object>();
        for (int x = 0; x < nbe.value; x++) {
            list.add(average[x]);
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Begin Index", begin.value);
        m.put("NBE", nbe.value);
        m.put("Data List", list);
        return m;
    }

    /**
     * Momentum with period pms[0]: each close minus the close that many bars earlier. The first
     * pms[0] bars have no value, so Begin Index equals the period.
     */
    public static Map<String, Object> momentum(List<Object> prices, List<String> pms) {
        int max = Integer.valueOf(pms.get(0));
        float[] p = new float[prices.size()];
        for (int x = 0; x < prices.size(); x++)
            p[x] = Float.valueOf(((Map) prices.get(x)).get("Last Price").toString());
        MInteger begin = new MInteger();
        MInteger nbe = new MInteger();
        double[] mom = new double[prices.size()];
        calculator.mom(0, prices.size() - 1, p, max, begin, nbe, mom);
        List<Object> list = new ArrayList<Object>();
        for (int x = 0; x < nbe.value; x++) {
            list.add(mom[x]);
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Begin Index", begin.value);
        m.put("NBE", nbe.value);
        m.put("Data List", list);
        return m;
    }

    /**
     * Rate of change with period pms[0], returned in the same Begin Index/NBE/Data List shape as
     * the other single-series indicators.
     */
    public static Map<String, Object> rateOfChange(List<Object> prices, List<String> pms) {
        int max = Integer.valueOf(pms.get(0));
        float[] p = new float[prices.size()];
        for (int x = 0; x < prices.size(); x++)
            p[x] = Float.valueOf(((Map) prices.get(x)).get("Last Price").toString());
        MInteger begin = new MInteger();
        MInteger nbe = new MInteger();
        double[] roc = new double[prices.size()];
        calculator.roc(0, prices.size() - 1, p, max, begin, nbe, roc);
        List<Object> list = new ArrayList<Object>();
        for (int x = 0; x < nbe.value; x++) {
            list.add(roc[x]);
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Begin Index", begin.value);
        m.put("NBE", nbe.value);
        m.put("Data List", list);
        return m;
    }

    /**
     * pms[0], pms[1] and pms[2] are passed to TA-Lib as the fast, slow and signal periods, in that
     * order.
     */
    public static Map<String, Object> macd(List<Object> prices, List<String> pms) {
        int max = Integer.valueOf(pms.get(0));
        int min = Integer.valueOf(pms.get(1));
        int signal = Integer.valueOf(pms.get(2));
        float[] p = new float[prices.size()];
        for (int x = 0; x < prices.size(); x++)
            p[x] = Float.valueOf(((Map) prices.get(x)).get("Last Price").toString());
        MInteger begin = new MInteger();
        MInteger nbe = new MInteger();
        double[] macd = new double[prices.size()];
        double[] macdSignal = new double[prices.size()];
        double[] macdHist = new double[prices.size()];
        // Each result map holds all three series for one index, taken from the first nbe.value entries
        // of the three arrays.
        calculator.macd(0, prices.size() - 1, p, max, min, signal, begin, nbe, macd, macdSignal, macdHist);
        List<Object> list = new ArrayList<Object>();
        for (int x = 0; x < nbe.value; x++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("MACD", macd[x]);
            map.put("MACD Signal", macdSignal[x]);
            map.put("MACD Hist", macdHist[x]);
            list.add(map);
        }
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("Begin Index", begin.value);
        m.put("NBE", nbe.value);
        m.put("Data List", list);
        return m;
    }
}
