package hk.lanberel.ketradepro.marketinfo.fragments;

/** A search result row shown as "code - name"; value is the result's third field. */
public class CodeName {
    public String code;
    public String name;
    public String value;

    public CodeName(String code, String name, String value) {
        this.code = code;
        this.name = name;
        this.value = value;
    }
}
