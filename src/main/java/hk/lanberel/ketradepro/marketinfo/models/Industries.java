/*
 * Reads the JSON object whose "inl" array holds the industries; with no such key the list stays
 * empty.
 */
package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Industries {
    @JsonProperty("inl") private List<Industry> industries = new ArrayList<>();

    public List<Industry> getIndustries() {
        return industries;
    }
}
