/*
 * Bond trade detail response bound from a "message" root, holding order, product, price and audit
 * fields as plain strings. toKeyValueList turns these fields into an ordered list of form rows
 * with labels looked up through the application context. Null or empty fields are skipped, so the
 * number of rows varies. Hidden rows at the end carry the buy/sell flag, the order action and the
 * product id.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class bondtradedetails_enq_response extends XMLApiResponseMessage {
	public String order_no;
	public String trade_date;
	public String create_time;
	public String updated_time;
	public String create_user;
	public String updated_user;

	public String bond_issuer_name;
	public String product_code;
	public String product_id;
	public String name;


	public String ccy;

	/**
	 * Only "B" or "S" enables the amount, quantity and price rows below.
	 */
	public String bs_flag;
	public String trade_price_client;
	public String qty;
	public String trade_amt_client;
	public String input_channel;

	public String orderStatus;


	public bondtradedetails_enq_response() {
		super();
	}

	/**
	 * Rows follow the order of the checks below. An orderAction of "1" makes quantity and price
	 * editable "input" rows, and any other value gives read-only text rows. orderAction must be
	 * non-null whenever bs_flag is B or S and a quantity or price is present, because equals is
	 * called on it. The later null check only guards the hidden order-action row.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String orderAction) {
		ArrayList<KeyValueInputListEntryModel> rtn = new ArrayList<KeyValueInputListEntryModel>();

		if (this.order_no != null && this.order_no.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("order_no", "text", this.order_no, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_order_no), this.order_no));
		}
		if (this.trade_date != null && this.trade_date.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("trade_Date", "text", this.trade_date, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_trade_date), this.trade_date));
		}
		if (this.bond_issuer_name != null && this.bond_issuer_name.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("bond_issuer_name", "text", this.bond_issuer_name, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_bond_issuer_name), this.bond_issuer_name));
		}
		if (this.name != null && this.name.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("name", "text", this.name, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_bond_name), this.name));

		}
		if (this.product_code != null && this.product_code.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("product_code", "text", this.product_code, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_product_code), this.product_code));
		}

		if (this.ccy != null && this.ccy.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("ccy", "text", this.ccy, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_ccy), this.ccy));
		}

		if (this.bs_flag != null && this.bs_flag.length() > 0 && (this.bs_flag.equals("B") || this.bs_flag.equals("S"))) {
			if (this.trade_amt_client != null && this.trade_amt_client.length() > 0) {
				// Both the shown and the submitted amount carry a "$" prefix and go through
				// formatString4.
				rtn.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", "$" + AppUtil.formatString4(this.trade_amt_client), ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_order_amount), "$" + AppUtil.formatString4(this.trade_amt_client)));
			}


			if (this.qty != null && this.qty.length() > 0) {
				if (orderAction.equals("1"))// Amend order
				{
					// Editing works on the raw quantity; only the read-only branch formats it.
					rtn.add(KeyValueInputListEntryModel.newInstance("qty", "input", this.qty, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_qty), this.qty));
				} else {
					rtn.add(KeyValueInputListEntryModel.newInstance("qty", "text", AppUtil.formatString4(this.qty), ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_qty), AppUtil.formatString4(this.qty)));
				}

			}

			if (this.trade_price_client != null && this.trade_price_client.length() > 0) {
				if (orderAction.equals("1"))// Amend order
				{
					rtn.add(KeyValueInputListEntryModel.newInstance("trade_price_client", "input", this.trade_price_client, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_trade_price_client), this.trade_price_client));
				} else {
					// The price is never formatted in either mode.
					rtn.add(KeyValueInputListEntryModel.newInstance("trade_price_client", "text", this.trade_price_client, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_trade_price_client), this.trade_price_client));
				}

			}

		}

		if (this.create_user != null && this.create_user.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("create_user", "text", this.create_user, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_create_user), this.create_user));
		}
		if (this.create_time != null && this.create_time.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("create_time", "text", this.create_time, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_create_time), this.create_time));
		}

		if (this.updated_time != null && this.updated_time.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("updated_time", "text", this.updated_time, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_updated_time), this.updated_time));
		}

		if (this.input_channel != null && this.input_channel.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("input_channel", "text", this.input_channel, ExtendedApplication.getAppContext().getString(AppResources.StringIds.label_input_channel), this.input_channel));
		}

		// Hidden rows have an empty label. This one is added for any non-empty flag, even one
		// other than B or S.
		if (this.bs_flag != null && this.bs_flag.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("bs_flag_hidden", "hidden", this.bs_flag, "", this.bs_flag));
		}

		if (orderAction != null && orderAction.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("order_action_hidden", "hidden", orderAction, "", orderAction));
		}

		if (this.product_id != null && this.product_id.length() > 0) {
			rtn.add(KeyValueInputListEntryModel.newInstance("product_id_hidden", "hidden", this.product_id, "", this.product_id));
		}

		return rtn;
	}

}
