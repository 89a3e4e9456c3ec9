/*
 * Holds one three-column grid row: a label and two values, given either as text or as doubles. The
 * doubles are turned into text by FormatUtils.formatWithMaxDigits. Every constructor sets all
 * three colours to the palette's highlightColor, and callers can override them through the public
 * fields. The text getters turn null into "".
 */
package hk.lanberel.ketradepro.marketinfo.models;

import hk.lanberel.ketradepro.marketinfo.ColorPalette;
import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;

public class CoInfoGridSheetItem {
    private String col0_Text;
    private String col1_Text;
    private String col2_Text;

    /**
     * These colours are public and start as the highlight colour; the row owner may change them
     * after construction.
     */
    public int col0_TextColor;
    public int col1_TextColor;
    public int col2_TextColor;

    public String getCol0_Text() {
        return col0_Text == null ? "" : col0_Text;
    }
    public String getCol1_Text() {
        return col1_Text == null ? "" : col1_Text;
    }
    public String getCol2_Text() {
        return col2_Text == null ? "" : col2_Text;
    }

    public CoInfoGridSheetItem(String col0_Text, String col1_Text, String col2_Text) {
        this.col0_Text = col0_Text;
        this.col1_Text = col1_Text;
        this.col2_Text = col2_Text;

        // A chained assignment reads the palette once and gives all three columns the same colour.
        // The ColorPalette singleton must be available before any row is built.
        this.col2_TextColor = this.col1_TextColor = this.col0_TextColor =
                ColorPalette.getInstance().highlightColor;
    }

    /**
     * Behaves like the four-argument constructor with digits 0, with both values going through
     * formatWithMaxDigits.
     */
    public CoInfoGridSheetItem(String col0_Text, double dCol1, double dCol2) {
        this.col0_Text = col0_Text;
        this.col1_Text = FormatUtils.formatWithMaxDigits(dCol1, 0);
        this.col2_Text = FormatUtils.formatWithMaxDigits(dCol2, 0);

        this.col2_TextColor = this.col1_TextColor = this.col0_TextColor =
                ColorPalette.getInstance().highlightColor;
    }

    public CoInfoGridSheetItem(String col0_Text, double dCol1, double dCol2, int digits) {
        this.col0_Text = col0_Text;
        // Both value columns share the same digit limit; only the label column is stored
        // unformatted.
        this.col1_Text = FormatUtils.formatWithMaxDigits(dCol1, digits);
        this.col2_Text = FormatUtils.formatWithMaxDigits(dCol2, digits);

        this.col2_TextColor = this.col1_TextColor = this.col0_TextColor =
                ColorPalette.getInstance().highlightColor;
    }
}
