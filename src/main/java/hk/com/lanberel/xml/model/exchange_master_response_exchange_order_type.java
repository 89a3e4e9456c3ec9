package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One order type of an exchange; only internet_enabled "Y" ones are offered, default_order_type "Y" goes first.
 */
@Root(name = "order_type", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_master_response_exchange_order_type {

    public String ordertype;
    public String internet_enabled;
    public String default_order_type;

    /**
     * The entry used when an exchange offers no order type: "PL", the code the order type labels
     * fall back to.
     */
    public static exchange_master_response_exchange_order_type getDefault() {
        exchange_master_response_exchange_order_type o = new exchange_master_response_exchange_order_type();
        o.ordertype = "PL";
        o.internet_enabled = "Y";
        o.default_order_type = "Y";
        return o;
    }
}
