/*
 * Carries one order or trade notification bound from a message element. It has the same order
 * fields as order_response_order, plus product_group_names and minus trades.
 * initWithNotificationData and merge copy every field except product_group_names into an order.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Default(value = DefaultType.FIELD, required = false)
@Root(name = "message", strict = false)
public class order_trade_notification_response extends XMLApiResponseMessage {

	public String reference;
	public String reference1;
	public String updated_time;
	public String create_time;
	public String price;
	public String qty;
	public String outstand_qty;
	public String exec_qty;
	public String exec_price;
	public String order_status;
	public String order_sub_status;
	public String order_no;
	public String reject_reason;
	public String last_order_action_code;
	public String bs_flag;
	public String client_acc_code;
	public String exchange_code;
	public String product_code;
	public String order_type;
	public String input_channel;
	public String cr_action_code;
	public String hold_release_condition;
	public String last_history_id;
	public String order_validity;
	public String order_expiry_date;
	public String ccy;
	public String last_release_condition;
	public String product_group;
	public String contract_month;
	public String product_group_names;
	public String t1_session;
	public String exec_amt;
	public String last_timestamp;

	public order_trade_notification_response() {
		super();
	}

	/**
	 * Only builds a local description string. It throws nothing and changes no state.
	 */
	@Override
	public void validate() {
		String text = "XMLApiResponseMessage " + this.getClass();
	}

}
