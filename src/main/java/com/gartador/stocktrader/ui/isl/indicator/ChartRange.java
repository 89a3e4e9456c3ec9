/*
 * Integer codes naming chart time spans; each month-based code equals the span's length in months.
 */
package com.gartador.stocktrader.ui.isl.indicator;

public final class ChartRange {
    public static int INTRADAY = 0;
    public static int FIVE_DAYS = 5;
    public static int ONE_MONTH = 1;
    public static int THREE_MONTHS = 3;
    public static int SIX_MONTHS = 6;
    public static int ONE_YEAR = 12;
    public static int THREE_YEARS = 36;
}
