package hk.lanberel.ketradepro.marketinfo.fragments;

/** A search result row of three columns. */
public class TripleColumnItem {
    public String first;
    public String second;
    public String third;

    public TripleColumnItem(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
