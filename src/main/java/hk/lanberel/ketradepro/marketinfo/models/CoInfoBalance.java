/*
 * Holds one balance-sheet period of a company, mapped from short JSON keys. Numeric items stay 0
 * when their key is absent. The date, unit and currency getters turn a missing value into "".
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CoInfoBalance {
    /**
     * Stays the raw "ym" string; nothing here parses it.
     */
    @JsonProperty("ym")  private String date;
    @JsonProperty("ta")  public double totalAssets;
    @JsonProperty("fa")  public double fixedAssets;
    @JsonProperty("coh") public double cashOnHand;
    @JsonProperty("lf")  public double liquidFunds;
    @JsonProperty("ca")  public double currentAssets;
    @JsonProperty("e")   public double equity;
    @JsonProperty("l")   public double loans;
    @JsonProperty("d")   public double deposits;
    @JsonProperty("cl")  public double currentLiabilities;
    @JsonProperty("ltd") public double longTermDebt;
    @JsonProperty("ol")  public double otherLiabilities;
    @JsonProperty("u")   private String unit;
    @JsonProperty("c")   private String currency;

    public String getDate() { return date == null ? "" : date; }
    public String getCurrency() {
        return currency == null ? "" : currency;
    }
    public String getUnit() {
        return unit == null ? "" : unit;
    }

}
