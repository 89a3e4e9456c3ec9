/*
 * Holds a paired H-share and A-share quote that Jackson fills from the JsonProperty keys. The two
 * name setters trim whitespace. The string getters return "" in place of null. deriveRMBToHKD
 * recovers an exchange rate from the two prices and the premium. rateRMBToHKD is stored only
 * through its own setter and is never read back in this class.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.HashMap;

public class AHStock {
    @JsonProperty("hname")
    private String hName;
    @JsonProperty("aname")
    private String aName;
    @JsonProperty("hlast")
    public double hNominal;
    @JsonProperty("alast")
    public double aNominal;
    @JsonProperty("hchgpct")
    public double hChangePer;
    @JsonProperty("achgpct")
    public double aChangePer;
    @JsonProperty("premium")
    public double premium;
    @JsonProperty("hsymbol")
    private String hCode;
    @JsonProperty("asymbol")
    private String aCode;
    @JsonProperty("s_refsymbol")
    private String s_refsymbol;
    @JsonProperty("response")
    public String response;

    public double rateRMBToHKD;

    public String getFormatedNameString() {
        try {
            // Yields the H code and the reference symbol, then CRLF, then the H name. For example,
            // "00939", "601939" and "CCB" give "00939/601939\r\nCCB". A null field prints as
            // "null" here, because %s does not go through the getters.
            String str = String.format("%s/%s\r\n%s", hCode, s_refsymbol, hName);
            return str;
        } catch (Throwable t) {
            return gethName();
        }
    }

    public String gethCode() {
        return hCode == null ? "" : hCode;
    }

    public void sethCode(String hCode) {
        this.hCode = hCode;
    }

    public String gethName() {
        return hName == null ? "" : hName;
    }

    /**
     * Jackson routes the "hname" key through this setter, so incoming names are trimmed. A null is
     * stored as is, and gethName later reads it back as "".
     */
    @JsonSetter("hname")
    public void sethName(String hName) {
        if(hName != null) {
            this.hName = hName.trim();
        } else {
            this.hName = hName;
        }
    }

    public String getaCode() {
        return aCode == null ? "" : aCode;
    }

    public void setaCode(String aCode) {
        this.aCode = aCode;
    }

    public String getaName() {
        return aName == null ? "" : aName;
    }

    @JsonSetter("aname")
    public void setaName(String aName) {
        if(aName != null) {
            this.aName = aName.trim();
        } else {
            this.aName = aName;
        }
    }

    public void setRateRMBToHKD(double rateRMBToHKD)
    {
        this.rateRMBToHKD=rateRMBToHKD;
    }

    /**
     * Derives the RMB to HKD rate from the H price, the A price and the premium; -1 if it cannot be computed.
     */
    public double deriveRMBToHKD()
    {
        double rate=-1;
        try{
            // Treats the premium as a percentage of the A price converted into HKD. For example, H
            // 9.0, A 8.0 and premium 12.5 give 9 / (8 × 1.125) = 1.0.
            rate=hNominal/(aNominal*(premium/100+1));
        }catch (Throwable t){
        }
        return rate;
    }

    public void updateQuoteFromPriceDictLiteWithHPrice(HashMap<Integer, String> priceDictForA, HashMap<Integer, String> priceDicForH)
    {
    }
}
