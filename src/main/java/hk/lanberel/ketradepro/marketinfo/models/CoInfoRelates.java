/*
 * Holds a related-stocks response with the stocks under "prl". sort(type) splits their codes into
 * arr0 (non-put) and arr1 (put), and getLeft and getRight read those columns by index. getLeft and
 * getRight only see results after sort has run; before that both lists are empty.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class CoInfoRelates extends Stock {
    @JsonProperty("prl")
    private List<Stock> list = new ArrayList<>();

    public ArrayList<String> arr0 = new ArrayList<>();
    public ArrayList<String> arr1 = new ArrayList<>();

    public List<Stock> getList(){
        return this.list;
    }
    public Stock getStock() {
        return this;
    }

    public void setStock(Stock stock) {
        super.copyFrom(stock);
    }

    public void sort(int type) {
        // Clearing first lets sort be called repeatedly without duplicating codes.
        arr0.clear(); arr1.clear();
        if (list != null) {
            for (Stock s : list) {
                // Overwrites each related stock's type with the caller's value, replacing whatever
                // was deserialized.
                s.type = type;
                // Put sub-types ("P" or "put", in any case) go to the right column; calls, null
                // and any other sub-type go left. For example, sub-types C, P and null give two
                // left codes and one right code.
                if (s.isItemSubType_P()) {
                    arr1.add(s.getCode());
                } else {
                    arr0.add(s.getCode());
                }
            }
        }
    }

    public String getLeft(int x) {
        // An out-of-range index yields "" so a caller can walk rows up to the longer column's
        // size.
        if (x<0 || x>=arr0.size()) return "";
        return arr0.get(x);
    }

    public String getRight(int x) {
        if (x<0 || x>=arr1.size()) return "";
        return arr1.get(x);
    }
}
