package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/** A page of dividend announcements of all companies. */
public class Dividends {
    @JsonProperty("drl") private List<Dividend> list = new ArrayList<>();

    public List<Dividend> getList() {
        return list;
    }
}
