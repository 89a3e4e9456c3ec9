/*
 * Holds one profit-and-loss period, mapped from short JSON keys. Numeric fields stay 0 when
 * absent. The date, unit and currency getters return "" for missing values.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CoInfoPL {
    /**
     * Raw "ym" text, returned unparsed by getDate.
     */
    @JsonProperty("ym") private String date;
    @JsonProperty("to") public double turnover;
    @JsonProperty("tog") public double turnoverGrowth;
    @JsonProperty("op") public double operatingProfit;
    @JsonProperty("ooi") public double otherOperatingIncome;
    @JsonProperty("nii") public double netInterestIncome;
    @JsonProperty("npg") public double netProfitGrowth;
    @JsonProperty("np") public double netProfit;
    @JsonProperty("u") private String unit;
    @JsonProperty("c") private String currency;

    public String getDate() { return date == null ? "" : date; }
    public String getCurrency() {
        return currency == null ? "" : currency;
    }
    public String getUnit() {
        return unit == null ? "" : unit;
    }
}
