/*
 * Holds one mapping record of two exchange codes and two product codes read from a JSON object. It
 * converts a product code in either direction by comparing the padded input with one code and
 * returning the other. The fields start as empty strings and are reset to them on any JSON error.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.TradeHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class HKSHMappingEntry {
    public String ec1;
    public String ec2;
    public String pc1;
    public String pc2;

    private void initDefault() {
        this.ec1 = "";
        this.ec2 = "";
        this.pc1 = "";
        this.pc2 = "";
    }

    private HKSHMappingEntry() {
        initDefault();
    }

    /**
     * Pads the input with TradeHelper and returns pc1 only when pc2 equals the padded value
     * exactly. Returns null when there is no match or when anything throws.
     */
    public String getHKEXProductCodeFromSHAProductCode(String productCode) {
        try {
            String padded = TradeHelper.getInstance().padToFiveDigits(productCode);
            System.out.println("ahShareToggleImageView shaProductCode 2 |" + pc2 + "||" + padded + "|");
            if (pc2.equals(padded)) {
                System.out.println("ahShareToggleImageView shaProductCode 1 |" + pc2 + "||" + padded + "|");
                return pc1;
            }
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * The reverse lookup: matches the padded input against pc1 and returns pc2.
     */
    public String getSHAProductCodeFromHKEXProductCode(String productCode) {
        try {
            String padded = TradeHelper.getInstance().padToFiveDigits(productCode);
            System.out.println("ahShareToggleImageView hkexProductCode 2 |" + pc1 + "||" + padded + "|");
            if (pc1.equals(padded)) {
                System.out.println("ahShareToggleImageView hkexProductCode 1 |" + pc1 + "||" + padded + "|");
                return pc2;
            }
        } catch (Throwable t) {
        }

        return null;
    }

    /**
     * If any of the four keys is missing, the JSONException handler resets all four fields to
     * empty strings, discarding values already read.
     */
    public static HKSHMappingEntry newInstance(JSONObject json) {
        HKSHMappingEntry entry = new HKSHMappingEntry();
        try {
            entry.ec1 = json.getString("ec1");
            entry.ec2 = json.getString("ec2");
            entry.pc1 = json.getString("pc1");
            entry.pc2 = json.getString("pc2");
            System.out.println("HKSHMappingEntry : " + entry.pc1 + " " + entry.pc2);
        } catch (JSONException e) {
            System.out.println("HKSHMappingEntry : " + e);
            e.printStackTrace();
            System.out.println("HKSHMappingEntry : " + entry.pc1 + " " + entry.pc2);
            entry.initDefault();
        }

        return entry;
    }
}
