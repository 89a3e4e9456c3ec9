/*
 * Holds the base identity of a market item: code, name, type, market, sub-type, status and the A/H
 * flags. Jackson fills it through several key aliases (s_symbol, pc, pn, pt, cpt, ec) and a name
 * key configured in AppSettings. copyFrom copies identity between objects, and the CoInfo and
 * Quote subclasses call it from setStock. The code and name getters replace null with "" in place.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

import hk.lanberel.ketradepro.marketinfo.AppSettings;

/**
 * Stock
 */
public class Stock {

    /**
     * Set from "pt" by setStockType_special: 3 for "W", 4 for "C", otherwise 2. CoInfoRelates.sort
     * also overwrites it.
     */
    public int type;
    public boolean isSHHK, isSZHK;

    private boolean isAShare=false, isHShare=false;
    public int market;
    private String exchange_code;

    private String itemSubType;
    /**
     * Matches "P" or "put" in any case; a null sub-type is neither put nor call.
     */
    public boolean isItemSubType_P() { return (itemSubType!=null && (itemSubType.equalsIgnoreCase("P") || itemSubType.equalsIgnoreCase("put"))); }
    public boolean isItemSubType_C() { return (itemSubType!=null && (itemSubType.equalsIgnoreCase("C") || itemSubType.equalsIgnoreCase("call"))); }

    @JsonProperty("s_symbol")
    private String code;
    private String name;
    private String status;

    public String getCode() {
        if (code == null) code = "";
        return code;
    }
    public void setCode(String code) { this.code = code; }
    public String getName() {
        if (name == null) name = "";
        return name;
    }
    @SuppressWarnings("unused")
    public void setName(String name) {
        // Trims non-null names; a stored null is turned into "" by getName.
        if(name != null) {this.name = name.trim();} else { this.name = name; }
    }

    /**
     * Copies code, name, isSHHK, isSZHK, market, type and itemSubType; isAShare, isHShare,
     * exchange_code and status keep this object's values. The argument must be non-null.
     */
    public void copyFrom(Stock stock) {
        this.code = stock.code;
        this.name = stock.name;
		this.isSHHK = stock.isSHHK;
		this.isSZHK = stock.isSZHK;
		this.market = stock.market;
        this.type = stock.type;
        this.itemSubType = stock.itemSubType;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) { this.status = status;}
    public boolean isSuspended() {
        // Only a status of exactly "S" counts as suspended; null is not suspended.
        return Status.SUSPEND.equals(status);
    }

    @SuppressWarnings("unused")
    @JsonSetter("ec")
    private void setMarket_special(String market) {
        // Only "HKEX" sets market to 1; any other value leaves market unchanged.
        if (market!=null && market.equals("HKEX")) this.market = 1;
    }

    @SuppressWarnings("unused")
    @JsonSetter("pc")
    private void setCode_special(String code) {
        // The "pc" code is stored untrimmed through setCode, while "pn" goes through the trimming
        // setName.
        this.setCode(code);
    }

    @SuppressWarnings("unused")
    @JsonSetter("pn")
    private void setName_special(String name) {
        this.setName(name);
    }

    @SuppressWarnings("unused")
    @JsonSetter("pt")
    private void setStockType_special(String st) {
        // For example, "W" gives 3 and "C" gives 4, while null or any other code gives 2.
        if (st != null) {
            if (st.equals("W")) this.type = 3;
            else if (st.equals("C")) this.type = 4;
            else this.type = 2;
        } else {
            this.type = 2;
        }
    }

    @SuppressWarnings("unused")
    @JsonSetter("cpt")
    private void setSubType_special(String st) {
        this.itemSubType = st;
    }

    @JsonAnySetter
    @SuppressWarnings("unused")
    public void set(String key, Object value) {
        // Every unknown JSON key lands here, and only the key named by AppSettings sets the name.
        // The value is cast to String, so a non-string JSON value under that key throws
        // ClassCastException; all other keys are dropped without error.
        if (key != null && key.equals(AppSettings.getInstance().getNameFieldKey())) {
            this.setName((String) value);
        }
    }

    public static class Status {
        /**
         * Status codes compared against the status field; isSuspended checks SUSPEND.
         */
        public static final String SUSPEND = "S";
        public static final String ACTIVE = "A";
    }

    public boolean isAShare() {
		return isAShare;
	}

	public void setAShare(boolean isAShare) {
		this.isAShare = isAShare;
	}

	public boolean isHShare() {
		return isHShare;
	}

	public void setHShare(boolean isHShare) {
		this.isHShare = isHShare;
	}

    public String getExchangeCode() {
        return exchange_code;
    }

    public void setExchangeCode(String exchange_code) {
        this.exchange_code = exchange_code;
    }
}
