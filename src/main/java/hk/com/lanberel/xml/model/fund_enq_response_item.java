/*
 * Binds one fund product "item" element to public string fields. Since required and strict are
 * false, missing elements leave fields null and extra elements are ignored. Unlike the trade
 * enquiry items, it has no base class and no order flag.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(required = false, value = DefaultType.FIELD)
@Root(name = "item", strict = false)
public class fund_enq_response_item {

    public String product_id;

    public String product_code;

    public String exchange_code;

    public String product_name;

    /* xml response currency */
    public String ccy;

    public String broker_id;

    public String min_sub_amount;

    public String is_allow_intra_switch;

    public String dividend_class;

    public String min_sub_initamount;

    public String broker_name;

    /* xml response order quantity */
    public String qty;

    public String fund_house_id;

}
