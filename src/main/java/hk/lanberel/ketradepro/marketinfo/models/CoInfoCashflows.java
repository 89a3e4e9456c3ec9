/*
 * Holds a cash-flow response: Stock's identity plus the period rows under "cfrl". setStock copies
 * identity from another Stock, and getStock returns this object.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Company Cashflow
 */
public class CoInfoCashflows extends Stock {
    /**
     * Initialised empty, so a response without "cfrl" still gives a usable list.
     */
    @JsonProperty("cfrl")
    private List<CoInfoCashflow> list = new ArrayList<>();
    public List<CoInfoCashflow> getList() {
        return list;
    }
    public Stock getStock() {
        return this;
    }
    public void setStock(Stock stock) {
        super.copyFrom(stock);
    }
}
