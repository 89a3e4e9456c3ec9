package hk.lanberel.ketradepro.marketinfo.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/** An industry of the filter: its code and the label shown in the spinner. */
public class Industry {
    @JsonProperty("ic") private String code;
    @JsonProperty("in") private String name;

    public String getCode() {
        return code == null ? "" : code;
    }

    @Override
    public String toString() {
        return name == null ? "" : name;
    }
}
