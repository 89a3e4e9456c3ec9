/*
 * Holds a profit-and-loss response: Stock's identity, the rows under "plrl" and a statement type
 * under "plt". setStock copies identity from another Stock, and getStock returns this object.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Company P/L
 */
public class CoInfoPLs extends Stock{
    @JsonProperty("plt") private String type;
    /**
     * Starts empty so getList never returns null when the key is missing.
     */
    @JsonProperty("plrl") private List<CoInfoPL> list = new ArrayList<>();
    public List<CoInfoPL> getList() {
        return list;
    }
    public Stock getStock() {
        return this;
    }
    public boolean isBank() {
        // True only for the exact code "B"; a null type is treated as non-bank.
        return (type!=null) ? (type.equals("B")) : false;
    }
    public void setStock(Stock stock) {
        super.copyFrom(stock);
    }
}
