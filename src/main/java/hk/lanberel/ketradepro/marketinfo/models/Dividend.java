/*
 * Holds one dividend entry from JSON, with getters that turn raw values into display text. Dates
 * arrive as yyyyMMdd and are shown as yyyy/MM/dd via DateUtils. The amount is prefixed with its
 * currency. The type code is mapped to a localised Android string resource.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;

import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.DateUtils;

/**
 * Dividend
 */
public class Dividend {
    @JsonProperty("pc") private String stockCode;
    @JsonProperty("pn") private String stockName;
    @JsonProperty("dr") public double rate;
    @JsonProperty("dc") private String currency;
    @JsonProperty("pd") private String payable;
    @JsonProperty("bdf") private String bookCloseFrom;
    @JsonProperty("bdt") private String bookCloseTo;
    @JsonProperty("ad") private String announceDate;
    @JsonProperty("yed") private String yearEndDate;
    @JsonProperty("dp") private String dividendPeriod;
    @JsonProperty("dt") private String dividendType;
    @JsonProperty("di") private String dividendInformation;
    @JsonProperty("ed") private String exDate;
    @JsonProperty("ec") private String exchangeCode;

    public String getStockCode() { return stockCode == null ? "" : stockCode; }
    public String getStockName() { return stockName == null ? "" : stockName; }
    /**
     * Uses three decimals after the currency. For example, "HKD" and 1.5 give "HKD 1.500"; a
     * missing currency leaves a leading space.
     */
    public String getD() { return String.format("%s %.3f", getCurrency(), rate); }
    public String getCurrency() { return currency == null ? "" : currency; }
    public String getPayable() {
        // A null payable returns "" before any parsing. getAnnounce and getYearEnded pass the raw
        // value straight to DateUtils.parse instead.
        return payable == null ? "" : DateUtils.format4(DateUtils.parse(payable, "yyyyMMdd"), "yyyy/MM/dd");
    }
    public String getBookClose() {
        // When the start is missing and format4 yields "", it becomes "--". The end is appended
        // after " - " only when present, so a missing start with an end gives "-- - " followed by
        // the end.
        String bf = DateUtils.format4(DateUtils.parse(bookCloseFrom, "yyyyMMdd"), "yyyy/MM/dd");
        String bt = DateUtils.format4(DateUtils.parse(bookCloseTo, "yyyyMMdd"), "yyyy/MM/dd");
        if (bf.equals("")) bf = "--";
        if (!bt.equals("")) {
            bf += " - ";
            bf += bt;
        }
        return bf;
    }
    public String getAnnounce() {
        return DateUtils.format4(DateUtils.parse(announceDate, "yyyyMMdd"), "yyyy/MM/dd");
    }
    public String getYearEnded() {
        return DateUtils.format4(DateUtils.parse(yearEndDate, "yyyyMMdd"), "yyyy/MM/dd");
    }
    public String getEvent() { return dividendPeriod == null ? "" : dividendPeriod; }

    public String getType() {
        return getCATypeString(dividendType);
    }
    /**
     * The code is lower-cased to build a key of the form ca_type_<code>; for example, "FD" looks
     * up "ca_type_fd". A null code makes toLowerCase throw, so the null itself is returned.
     */
    public String getCATypeString(String ca_type) {
        String ca_type_str;
        try {
            ca_type_str = ca_type.toLowerCase();
        } catch (Exception e) {
            return ca_type;
        }
        try {
            String key = String.format("ca_type_%s", ca_type_str);
            Context context = AndroidUtils.getGlobalContext();
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws
            // Resources.NotFoundException. A null global context also throws here, and both cases
            // end in the catch below.
            ca_type_str = context.getString(AndroidUtils.getGlobalContext().getResources().getIdentifier(key, "string", context.getPackageName()));
        } catch (Exception e) {
            // No string resource found; keep the lower-cased type.
        }
        return ca_type_str;
    }

    public String getParticular() { return dividendInformation == null ? "" : dividendInformation; }
    /**
     * Only a null ex-date is short-circuited to ""; any other value is reformatted like the other
     * dates.
     */
    public String getEXDate() { return exDate == null ? "" : DateUtils.format4(DateUtils.parse(exDate, "yyyyMMdd"), "yyyy/MM/dd"); }
}
