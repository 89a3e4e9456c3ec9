/*
 * Holds one period of per-share and profit figures, keyed by short JSON names. Doubles stay 0 when
 * missing, and the date and currency getters return "" instead of null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CoInfoCashflow {
    /**
     * Kept as the raw "ym" text, with no date parsing.
     */
    @JsonProperty("ym") private String date;
    @JsonProperty("epsg") public double epsGrowth;
    @JsonProperty("dps") public double dividendPerShare;
    @JsonProperty("dp") public double dividendPayout;
    @JsonProperty("eps") public double earningsPerShare;
    @JsonProperty("npg") public double netProfitGrowth;
    @JsonProperty("np") public double netProfit;
    @JsonProperty("pe") public double peRatio;
    @JsonProperty("y") public double yield;
    @JsonProperty("nav") public double nav;
    @JsonProperty("c") private String currency;

    public String getDate() { return date == null ? "" : date; }
    public String getCurrency() { return currency == null ? "" : currency; }
}
