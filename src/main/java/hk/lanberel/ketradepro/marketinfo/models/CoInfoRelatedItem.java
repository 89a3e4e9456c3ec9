/*
 * Holds two three-entry string columns filled by position from the constructor. Arguments are
 * stored as passed, so entries may be null.
 */
package hk.lanberel.ketradepro.marketinfo.models;

public class CoInfoRelatedItem {
    /**
     * Both arrays always have length 3.
     */
    public String[] leftItems = new String[3];
    public String[] rightItems = new String[3];
    public CoInfoRelatedItem(String l0, String l1, String l2, String r0, String r1, String r2) {
        leftItems[0] = l0;
        leftItems[1] = l1;
        leftItems[2] = l2;
        rightItems[0] = r0;
        rightItems[1] = r1;
        rightItems[2] = r2;
    }
}
