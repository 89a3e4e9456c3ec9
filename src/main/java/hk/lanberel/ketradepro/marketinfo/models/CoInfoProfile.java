/*
 * A company profile read from JSON: the fields of Stock plus five short-keyed strings, each
 * exposed through a getter that turns null into an empty string.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/** A company profile: the stock plus its chairman, shares issued, industry, date (yyyyMMdd) and text. */
public class CoInfoProfile extends Stock {
    @JsonProperty("ch") private String chairman;
    @JsonProperty("si") private String shareIssued;
    @JsonProperty("ind") private String industry;
    @JsonProperty("d") private String date;
    @JsonProperty("p") private String profile;

    /**
     * Returns this same object viewed as its Stock part, not a copy.
     */
    public Stock getStock() {
        return this;
    }

    public String getChaireman() {
        return chairman == null ? "" : chairman;
    }

    public String getShareIssued() {
        return shareIssued == null ? "" : shareIssued;
    }

    public String getIndustry() {
        return industry == null ? "" : industry;
    }

    public String getDate() {
        return date == null ? "" : date;
    }

    public String getProfile() {
        return profile == null ? "" : profile;
    }
}
