/*
 * Holds a company balance-sheet response. It inherits the stock identity from Stock and carries
 * the period rows from "bsrl" and a statement type from "bst". setStock copies identity fields in
 * from another Stock, and getStock hands back this same object.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Company Balance
 */
public class CoInfoBalances extends Stock {
    @JsonProperty("bst") private String type;
    /**
     * Starts empty, so getList returns an empty list when the key is absent.
     */
    @JsonProperty("bsrl")  private List<CoInfoBalance> list = new ArrayList<>();
    public List<CoInfoBalance> getList() {
        return list;
    }
    public Stock getStock() {
        return this;
    }
    public boolean isBank() {
        // Only an exact "B" counts as a bank; null or any other code gives false.
        return (type!=null) ? (type.equals("B")) : false;
    }
    public void setStock(Stock stock) {
        super.copyFrom(stock);
    }
}
