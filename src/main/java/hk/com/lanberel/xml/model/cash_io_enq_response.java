/*
 * Maps the cash movement records of a cash in/out enquiry and splits them by the sign of each
 * amount. Simple XML fills the inline cash list, and a missing list stays null. getCashIOList
 * always returns a list, even when the response had no records.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class cash_io_enq_response extends XMLApiResponseMessage {

    /**
     * Picks which records getCashIOList returns: positive amounts, negative amounts, or all of
     * them.
     */
    public static enum FundIOType {
        DEPOSIT, WITHDRAWAL, DEPOSITWITHDRAWAL
    }

    @ElementList(inline = true, required = false)
    public List<cash_io_enq_response_cash> cash = null;

    @Override
    public void validate() {
        if(cash == null) {
            return;
        }
        new StringBuilder("XMLApiResponseMessage cash ").append(this.getClass().toString()).append(" : ").append(cash.size());
    }

    //Filter Data by Deposit and WithDraw
    public ArrayList<cash_io_enq_response_cash> getCashIOList(FundIOType key) {
        ArrayList<cash_io_enq_response_cash> array = null;
        if(cash == null){
            array = new ArrayList<>();
        } else {
            // Amounts are parsed with AppUtil.parseDoubleSafe; a record whose amount parses to
            // exactly zero falls into neither filtered list but does appear under
            // DEPOSITWITHDRAWAL.
            switch (key) {
                case DEPOSIT:
                    array = new ArrayList<>();
                    for(cash_io_enq_response_cash s : cash) {
                        if (AppUtil.parseDoubleSafe(s.amount) > 0)
                            array.add(s);
                    }
                    break;
                case WITHDRAWAL:
                    array = new ArrayList<>();
                    for (cash_io_enq_response_cash s : cash) {
                        if (AppUtil.parseDoubleSafe(s.amount) < 0)
                            array.add(s);
                    }
                    break;
                case DEPOSITWITHDRAWAL:
                    // Returns the response's own list rather than a new one, so a caller that
                    // modifies it changes this response.
                    array = (ArrayList)this.cash;
                    break;
                default:
                    array = (ArrayList)this.cash;
            }
        }
        return array;
    }
}
