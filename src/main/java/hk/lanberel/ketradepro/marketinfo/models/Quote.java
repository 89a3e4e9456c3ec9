/*
 * Holds a stock's quote snapshot. It inherits identity from Stock and receives the last, previous
 * close, high, low, open and timestamp from JSON. Order-book depth and other metrics live in
 * public fields that other code fills. calculate() rebuilds change, percent change and market cap
 * from nominal, close and isc. Volume, turnover and market cap are kept as strings, and their
 * getters store "" on first read when null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import android.util.Pair;

import com.fasterxml.jackson.annotation.JsonProperty;

import hk.lanberel.ketradepro.marketinfo.MarketInfoEnums;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;

import java.util.HashMap;

/**
 * Have Stock object and get/set method, uses to get Nominal, chg, vol, val etc...
 * And the "String" type financial information
 */
public class Quote extends Stock {

    /**
     * Groups two QuoteField values as a left and right pair.
     */
    static public class PropertyPair extends Pair<MarketInfoEnums.QuoteField, MarketInfoEnums.QuoteField> {
        public PropertyPair (MarketInfoEnums.QuoteField l, MarketInfoEnums.QuoteField r) {
            super(l, r);
        }
    }

    public boolean isRealTime;

    @JsonProperty("l_prev") public double close;
    @JsonProperty("l_vol") private String volume;
    @JsonProperty("l_value") private String turnover;
    @JsonProperty("l_last") public double nominal;
    @JsonProperty("l_chgpct") public double changePer;
    @JsonProperty("l_change") public double change;
    @JsonProperty("l_day_high") public double high;
    @JsonProperty("l_day_low") public double low;
    @JsonProperty("l_day_open") public double open;
    @JsonProperty("l_timestamp") public String date;

    public double callPrice, e_price;
    /**
     * Depth arrays are fixed at 11 slots, so valid levels are 0 through 10.
     */
    public double askPrices[] = new double[11];
    public double bidPrices[] = new double[11];
    public String askVolumes[] = new String[11];
    public String bidVolumes[] = new String[11];
    public int askBrokers[] = new int[11];
    public int bidBrokers[] = new int[11];

    public double i_v;
    public double p_e;
    public double egRatio;
    public double week52High;
    public double week52Low;
    public double month1High;
    public double month1Low;
    public double yield;
    public double spreadUp, spreadDown;
    public int lot;

    public int daysToExp;
    /**
     * Used by calculate as the multiplier for market cap; while it stays 0, market cap is not
     * recomputed.
     */
    public long isc = 0;

    private String marketCap;
    @JsonProperty("response") public String response;
    public String command;

    public boolean isQuoteLocal = false;

    /**
     * Overwrites any deserialized change and changePer values.
     */
    public void calculate() {
        change = nominal - close;
        // A zero close gives 0 instead of dividing by zero. For example, close 10 and nominal 10.5
        // give change 0.5 and changePer 5.
        changePer = close == 0 ? 0 : change/close * 100;
        // Forces the sign of changePer to follow change, even when close is negative and the
        // division would flip it.
        if (change > 0) {
            changePer = Math.abs(changePer);
        } else if (change < 0){
            changePer = -Math.abs(changePer);
        }
        // Runs only when both isc and nominal are positive. For example, isc 1000000 and nominal
        // 2.5 pass 2500000.0 to formatAbbreviated; otherwise the previous market cap stays.
        if (isc > 0 && nominal > 0) setMarketCap(FormatUtils.formatAbbreviated(isc * nominal));
    }

    public Quote(){}
    /**
     * Only isRealTime is carried over; a null argument gives a Quote with default fields.
     */
    public Quote(Quote other) {
        if (other != null) {
            this.isRealTime = other.isRealTime;
        }
    }

    public Stock getStock() {
        return this;
    }
    public void setStock(Stock stock) {
        // Copies identity fields from another Stock through copyFrom, leaving price data
        // untouched.
        super.copyFrom(stock);
    }

    public String getVolume() {
        // Replaces null with "" in the field itself, so later reads and direct field users see a
        // non-null value.
        if (volume == null) volume = "";
        return volume;
    }
    public void setVolume(String volume) { this.volume = volume; }
    public String getTurnover() {
        if (turnover == null) turnover = "";
        return turnover;
    }
    public void setTurnover(String turnover) {
        this.turnover = turnover;
    }
    public String getMarketCap() {
        if (marketCap == null) marketCap = "";
        return marketCap;
    }
    public void setMarketCap(String mkCap) {
        this.marketCap = mkCap;
    }

    /**
     * The index must be within 0..10 or the array access throws; an empty slot reads as "".
     */
    public String bidVolumeAt(int i) { return bidVolumes[i] == null ? "" : bidVolumes[i]; }
    public String askVolumeAt(int i) { return askVolumes[i] == null ? "" : askVolumes[i]; }

    public void updateQuoteFromPriceDictLite(HashMap<Integer, String> priceDict) {
    }

}
