/*
 * Maps a Simple XML "item" element of a client fund trade enquiry onto optional public string
 * fields, on top of the inherited order fields. Because strict is false, unknown elements are
 * ignored.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(required = false, value = DefaultType.FIELD)
@Root(name = "item", strict = false)
public class clientfundtrade_enq_response_item extends order_response_order {

    public String product_id;

    public String fund_name;

    public String trade_Date;

    public String order_amount;

    public String order_ccy;

    public String broker_id;

    public String broker_name;

    public String updated_by;

    public String create_by;

    public String create_date;

    public String is_unamended;

    public String channel;

    public String fee_rate;

    public String order_statua;

    public clientfundtrade_enq_response_item() {
        super();
        // Each instance is marked as a fund order when it is constructed, before the library fills
        // the fields from the XML.
        this.setFundOrder(true);
    }
}
