/*
 * Holds one position from portfolio_response.product_pos, mapped from a "product" element with
 * unknown children ignored.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "product", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_response_product {
	
	public String product_code;
	
	public String exchange_code;
	
	public String product_name;
	
	public String ccy;
	
	public String product_group;
	
	/**
	 * Quantities, prices and P/L stay as unparsed text; since every element is optional, any of
	 * them may be null.
	 */
	public String qty;
	
	public String today_buy;
	
	public String today_sell;

	public String today_trade_net_qty;
	
	public String prev_qty;
	
	public String uncleared_qty;
	
	public String odd_lot_qty;
	
	public String loan_counter_limit;

	public String avail_qty;

	public String avail_sell_qty;
	
	public String os_sell_qty;
	
	public String avg_cost;
	
	public String pl;
	
	public String mv;
	
	public String loan_percent;
	
	public String price;
	
	public String rate;
	
	public String contract_month;
	
}
