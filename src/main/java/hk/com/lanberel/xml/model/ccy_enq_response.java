/*
 * Maps the currency list of a currency enquiry and derives the base currency and a display order
 * from it. The base is the entry flagged "Y", and the display order puts that currency first. A
 * missing list leaves the field null, which both methods handle.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class ccy_enq_response extends XMLApiResponseMessage {

    @ElementList(inline = true, required = false)
    public List<ccy_enq_response_currency> currency;

    @Override
    public void validate() {
        if(currency == null) {
            return;
        }
        new StringBuilder("XMLApiResponseMessage ").append(this.getClass().toString()).append(" : ").append(currency.size());
    }

    /**
     * Takes the first entry flagged "Y" that has a non-null code. It falls back to "HKD" when none
     * is flagged or the list is null.
     */
    public String getBaseCCY() {
        if (currency != null) {
            for (ccy_enq_response_currency obj : currency) {
                if ("Y".equals(obj.base_ccy) && obj.ccy != null)
                    return obj.ccy;
            }
        }
        return "HKD"; //default value
    }

    // Base currency first, then the others in their original order
    public String[] getCCYForDisplay() {
        String baseCCY = getBaseCCY();
        ArrayList<String> currencyHeader = new ArrayList<>();
        if (currency != null) {
            for (ccy_enq_response_currency obj : currency) {
                // Each match is inserted at the front, so [USD, HKD(base), EUR] becomes [HKD, USD,
                // EUR]. The fallback "HKD" is also moved first when present, and entries with a
                // null code are kept as null.
                if (baseCCY.equals(obj.ccy)) {
                    currencyHeader.add(0, obj.ccy);
                } else {
                    currencyHeader.add(obj.ccy);
                }
            }
        }
        return currencyHeader.toArray(new String[currencyHeader.size()]);
    }


}
