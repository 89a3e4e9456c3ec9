package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One quantity that can be applied for in an IPO; id contains "exchange:product", amount is what it costs.
 * Serializable because the whole ipo_master_enq_response travels in the IPO form's intent.
 */
@Root(name = "ipo_qty", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class ipo_master_enq_response_ipo_qty implements java.io.Serializable {

    public String id;
    public String qty;
    public String amount;
}
