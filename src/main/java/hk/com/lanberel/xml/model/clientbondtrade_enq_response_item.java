/*
 * Maps a Simple XML "item" element of a client bond trade enquiry onto optional public string
 * fields, on top of the inherited order fields. Elements with no matching field are skipped.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(required = false, value = DefaultType.FIELD)
@Root(name = "item", strict = false)
public class clientbondtrade_enq_response_item extends order_response_order {
    public String tran_id;
    public String bond_issuer_name;

	public String name;
	public String updated_user;
	
	public String product_id;
	public String trade_date;
	public String trade_price_client;
	public String trade_amt_client;
	
	public clientbondtrade_enq_response_item() {
		super();
		// Each instance is marked as a bond order through the inherited flag when it is
		// constructed.
		this.setBondOrder(true);
	}
}
