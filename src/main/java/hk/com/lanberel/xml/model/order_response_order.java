/*
 * Represents one order bound from an order element, with its trades as a nested list, and keeps it
 * current from order trade notifications. copyFrom copies every bound field from another order,
 * including trades. merge applies a notification only when isSameOrder finds equal non-null order
 * numbers. The fundOrder and bondOrder flags change only through their setters, and no copy path
 * touches them.
 */
package hk.com.lanberel.xml.model;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Fields bind to elements of the same name; any element that is missing leaves its field null.
 */
@Default(value = DefaultType.FIELD, required = false)
@Root(name = "order", strict = false)
public class order_response_order implements Serializable {

	/**
	 * Fixed so that serialized orders stay readable while the class shape stays compatible.
	 * Changing it makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = -2395735367590741238L;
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
	public String t1_session;
	public String exec_amt;
	public String last_timestamp;

	/**
	 * With inline = false the trade elements sit inside their own wrapper element, which Simple
	 * names after the field by default.
	 */
	@ElementList(inline = false, required = false)
	public List<order_response_trade> trades;

	/**
	 * Both flags stay false unless a setter changes them.
	 */
	private boolean fundOrder = false;
	private boolean bondOrder = false;

	public void setFundOrder(boolean fundOrder) {
		this.fundOrder = fundOrder;
	}

	public void setBondOrder(boolean bondOrder) {
		this.bondOrder = bondOrder;
	}

	public boolean isFundOrder() {
		return fundOrder;
	}

	public boolean isBondOrder() {
		return bondOrder;
	}

	/**
	 * Copies references rather than deep copies. trades becomes the same list object as the
	 * source's, so a change to one list shows in both. A null argument throws.
	 */
	public void copyFrom(order_response_order object) {
		this.reference = object.reference;
		this.reference1 = object.reference1;
		this.updated_time = object.updated_time;
		this.create_time = object.create_time;
		this.price = object.price;
		this.qty = object.qty;
		this.outstand_qty = object.outstand_qty;
		this.exec_qty = object.exec_qty;
		this.exec_price = object.exec_price;
		this.order_status = object.order_status;
		this.order_sub_status = object.order_sub_status;
		this.order_no = object.order_no;
		this.reject_reason = object.reject_reason;
		this.last_order_action_code = object.last_order_action_code;
		this.bs_flag = object.bs_flag;
		this.client_acc_code = object.client_acc_code;
		this.exchange_code = object.exchange_code;
		this.product_code = object.product_code;
		this.order_type = object.order_type;
		this.input_channel = object.input_channel;
		this.cr_action_code = object.cr_action_code;
		this.hold_release_condition = object.hold_release_condition;
		this.last_history_id = object.last_history_id;
		this.order_validity = object.order_validity;
		this.order_expiry_date = object.order_expiry_date;
		this.ccy = object.ccy;
		this.last_release_condition = object.last_release_condition;
		this.product_group = object.product_group;
		this.contract_month = object.contract_month;
		this.t1_session = object.t1_session;
		this.exec_amt = object.exec_amt;
		this.last_timestamp = object.last_timestamp;
		this.trades = object.trades;
	}

	/**
	 * Builds a new order entirely from a notification. trades stays null and both type flags stay
	 * false.
	 */
	public static order_response_order initWithNotificationData(order_trade_notification_response object) {
		order_response_order order = new order_response_order();
		order.overwriteWithNotificationData(object);
		return order;
	}

	/**
	 * Overwrites each shared field even when the notification holds null, so a sparse notification
	 * clears those fields. It leaves trades, the two flags and the notification's
	 * product_group_names untouched.
	 */
	private void overwriteWithNotificationData(order_trade_notification_response object) {
		this.reference = object.reference;
		this.reference1 = object.reference1;
		this.updated_time = object.updated_time;
		this.create_time = object.create_time;
		this.price = object.price;
		this.qty = object.qty;
		this.outstand_qty = object.outstand_qty;
		this.exec_qty = object.exec_qty;
		this.exec_price = object.exec_price;
		this.order_status = object.order_status;
		this.order_sub_status = object.order_sub_status;
		this.order_no = object.order_no;
		this.reject_reason = object.reject_reason;
		this.last_order_action_code = object.last_order_action_code;
		this.bs_flag = object.bs_flag;
		this.client_acc_code = object.client_acc_code;
		this.exchange_code = object.exchange_code;
		this.product_code = object.product_code;
		this.order_type = object.order_type;
		this.input_channel = object.input_channel;
		this.cr_action_code = object.cr_action_code;
		this.hold_release_condition = object.hold_release_condition;
		this.last_history_id = object.last_history_id;
		this.order_validity = object.order_validity;
		this.order_expiry_date = object.order_expiry_date;
		this.ccy = object.ccy;
		this.last_release_condition = object.last_release_condition;
		this.product_group = object.product_group;
		this.contract_month = object.contract_month;
		this.t1_session = object.t1_session;
		this.exec_amt = object.exec_amt;
		this.last_timestamp = object.last_timestamp;

	}

	/**
	 * A false result means the notification was not applied and this order is unchanged.
	 */
	public boolean merge(order_trade_notification_response object) {
		boolean merged = false;
		if (this.isSameOrder(object)) {
			this.overwriteWithNotificationData(object);
			merged = true;
		}
		return merged;
	}

	/**
	 * Orders are matched by order_no alone, using exact equals. If either side's order_no is null
	 * the result is false, even when both are null.
	 */
	public boolean isSameOrder(order_trade_notification_response object) {
		boolean isSameOrder = false;
		if (this.order_no != null && object.order_no != null) {
			if (this.order_no.equals(object.order_no)) {
				isSameOrder = true;
			}
		}
		return isSameOrder;
	}
}
