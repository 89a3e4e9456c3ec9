/*
 * Holds a dividend-history response: Stock's identity plus the Dividend rows under "drl". setStock
 * copies identity from another Stock into this object.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Company Dividends
 */
public class CoInfoDividends extends Stock{
    /**
     * Begins empty, so getList gives an empty list when "drl" is missing.
     */
    @JsonProperty("drl")
    private List<Dividend> list = new ArrayList<>();
    public List<Dividend> getList(){
        return this.list;
    }
    public Stock getStock() {
        return this;
    }

    public void setStock(Stock stock) {
        super.copyFrom(stock);
    }
}
