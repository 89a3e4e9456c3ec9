/*
 * One trade fill, bound from a trade element inside an order's trades list. Every field is an
 * optional string that stays null when its element is absent.
 */
package hk.com.lanberel.xml.model;

import java.io.Serializable;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(value = DefaultType.FIELD, required = false)
@Root(name = "trade", strict = false)
public class order_response_trade implements Serializable {

	/**
	 * Fixed so that trades serialized inside an order stay readable.
	 */
	private static final long serialVersionUID = 8892449601513362512L;
	public String trade_id;
	public String exch_trade_ref;
	public String charge;
	public String price;
	public String create_time;
	public String bs_flag;
	public String qty;
	public String exchange_code;
	public String product_code;
	public String trade_date;

}
