/*
 * Holds the reply to a fund trade detail enquiry and turns it into an ordered list of rows for a
 * key/value input list. The XML reader fills the public String fields by name from a "message"
 * element. toKeyValueList then reads them once, top to bottom, adding a row for each non-empty
 * field. bs_flag picks the trade section: "B" or "S" adds amount or quantity plus fee and price
 * rows, and "W" adds a switch-out block and a switch-in block. cmdtype "1" turns the amount or
 * quantity rows into editable "input" rows, and hidden rows at the end carry identifiers and
 * cmdtype itself.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources.StringIds;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the reader skip elements that have no matching field. required = false on
 * the field defaults lets any element be missing, which leaves its field null, so every check
 * below tests for both null and empty.
 */
@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class fundtradedetails_enq_response extends XMLApiResponseMessage {
	/**
	 * Each field is the raw String text of the element with the same name. Nothing in this class
	 * parses numbers or dates; they stay as sent and are only formatted when a row is built.
	 */
	public String order_no;
	public String trade_Date;
	public String broker_id;
	public String broker_name;
	public String fund_name;
	public String dividend_class;
	public String product_code;
	public String order_ccy;
	public String order_amount;
	public String qty;
	public String fee_rate;
	public String fee_amount;
	public String create_by;
	public String create_date;
	public String updated_time;
	public String updated_by;
	public String order_statua;
	public String product_id;
	public String product_dividend_class;
	public String channel;
	public String price;
	public String price_date;
	public String is_unamended;
	public String switchin_order_no;
	public String switchin_broker_id;
	public String switchin_broker_name;
	public String switchin_fund_name;
	public String switchin_product_ccy;
	public String switchin_dividend_class;
	public String switchin_product_code;
	public String switchin_percentage;
	public String switchin_product_id;
	public String switchin_product_dividend_class;
	public String switchin_price;
	public String switchin_buy_fee_rate;
	public String switchin_switch_fee_rate;
	public String switchin_fee_amount;
	public String switchout_order_no;
	public String switchout_broker_id;
	public String switchout_broker_name;
	public String switchout_fund_name;
	public String switchout_product_ccy;
	public String switchout_dividend_class;
	public String switchout_product_code;
	public String switchout_qty;
	public String switchout_product_id;
	public String switchout_price;
	public String switchout_sell_fee_rate;
	public String switchout_fee_amount;
	public String bs_flag;
	public String settlement_date;

	/**
	 * Builds the rows in a fixed order: order header rows, the B/S trade section, audit rows, the
	 * W switch section, then hidden rows. Each newInstance call passes a key, a row type ("text",
	 * "input" or "hidden"), a text, a localized label and a value. For most rows the third and
	 * fifth arguments are the same string. They differ only in the dividend class rows, where the
	 * third is a localized name and the fifth is the raw code. A null or empty field adds no row,
	 * so the list length varies with the reply.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String cmdtype)
	{
		// A new list is built on every call, so calling again rebuilds it from the current field
		// values.
		ArrayList<KeyValueInputListEntryModel> l = new ArrayList<KeyValueInputListEntryModel>();
		if ( order_no!=null && order_no.length()>0 )
		{
			// Labels are looked up through ExtendedApplication.getAppContext() while the list is
			// built, so they come from whatever resources that context holds at that moment.
			l.add(KeyValueInputListEntryModel.newInstance("order_no", "text", order_no, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_order_no), order_no));
		}

		if ( trade_Date!=null && trade_Date.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("trade_Date", "text", trade_Date, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_trade_date), trade_Date));
		}

		if ( broker_name!=null && broker_name.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("broker_name", "text", broker_name, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_broker_name), broker_name));
		}

		if ( fund_name!=null && fund_name.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("fund_name", "text", fund_name, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_fund_name), fund_name));
		}
		// Only the "R" and "C" dividend classes get a visible row
		if ( dividend_class!=null && dividend_class.length()>0 )
		{
			// The visible text is the localized name for the code, while the raw "R" or "C" goes
			// in the last argument. Any other code adds no row here but still reaches
			// dividend_class_hidden below.
			if ( dividend_class.equals("R") )
			{
				l.add(KeyValueInputListEntryModel.newInstance("dividend_class", "text", ExtendedApplication.getAppContext().getString(StringIds.fund_trade_dividend_class_r), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_dividend_class), dividend_class));
			}
			else if ( dividend_class.equals("C") )
			{
				l.add(KeyValueInputListEntryModel.newInstance("dividend_class", "text", ExtendedApplication.getAppContext().getString(StringIds.fund_trade_dividend_class_c), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_dividend_class), dividend_class));
			}
		}

		if ( product_code!=null && product_code.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("product_code", "text", product_code, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_product_code), product_code));
		}

		if ( order_ccy!=null && order_ccy.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("order_ccy", "text", order_ccy, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_order_ccy), order_ccy));
		}

		if ( bs_flag!=null && bs_flag.length()>0 )
		{
			// The operators group as (non-null and "B") or "S". bs_flag is already known to be
			// non-null from the outer test, so this passes for "B" or "S" and nothing else. A "W"
			// or any other flag skips the amount, quantity, fee and price rows.
			if ( bs_flag!=null && bs_flag.equals("B") || bs_flag.equals("S") )
			{
				// A buy shows order_amount and never qty. If a buy has no order_amount, no amount
				// row is added at all, and qty is not used in its place.
				if ( bs_flag!=null && bs_flag.equals("B") )
				{
					if ( order_amount!=null && order_amount.length()>0 )
					{
						// cmdtype is compared with "1".equals here and in the quantity branches, so a
						// null cmdtype gives read-only rows.
						if ( "1".equals(cmdtype) )
						{
							// The input row carries the raw order_amount, with no formatting and
							// no "$". The text row below shows "$" followed by the output of
							// AppUtil.formatString4.
							l.add(KeyValueInputListEntryModel.newInstance("order_amount", "input", order_amount, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_order_amount), order_amount));
						}
						else
						{
							l.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", "$"+AppUtil.formatString4(order_amount), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_order_amount), "$"+AppUtil.formatString4(order_amount)));
						}
					}
				}
				else if ( qty!=null && qty.length()>0 )
				{
					if ( "1".equals(cmdtype) )
					{
						l.add(KeyValueInputListEntryModel.newInstance("qty", "input", qty, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_qty), qty));
					}
					else
					{
						l.add(KeyValueInputListEntryModel.newInstance("qty", "text", AppUtil.formatString4(qty), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_qty), AppUtil.formatString4(qty)));
					}
				}

				// Fee and price rows are read-only for every cmdtype. fee_rate is shown as sent,
				// while fee_amount and price get "$" plus formatString4.
				if ( fee_rate!=null && fee_rate.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("fee_rate", "text", fee_rate, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_fee_rate), fee_rate));
				}

				if ( fee_amount!=null && fee_amount.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("fee_amount", "text", "$"+AppUtil.formatString4(fee_amount), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_fee_amount), "$"+AppUtil.formatString4(fee_amount)));
				}

				if ( price!=null && price.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("price", "text", "$"+AppUtil.formatString4(price), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_price), "$"+AppUtil.formatString4(price)));
				}

				if ( price_date!=null && price_date.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("price_date", "text", price_date, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_price_date), price_date));
				}
			}
		}

		// The audit rows are added whatever bs_flag holds, including an empty or unknown flag.
		// They sit between the B/S section and the switch section.
		if ( create_by!=null && create_by.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("create_by", "text", create_by, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_create_by), create_by));
		}
		if ( create_date!=null && create_date.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("create_date", "text", create_date, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_create_date), create_date));
		}

		if ( updated_time!=null && updated_time.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("updated_time", "text", updated_time, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_updated_time), updated_time));
		}

		if ( bs_flag!=null && bs_flag.length()>0 )
		{
			if ( bs_flag.equals("W") )
			{
				// A switch order's rows form two groups, each led by a header row whose text and
				// value are null and whose label is the section title. Both headers are added even
				// when every switch field is empty.
				l.add(KeyValueInputListEntryModel.newInstance("bs_flag_ws", "text", null, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switch_out_title), null));

				if ( switchout_broker_name!=null && switchout_broker_name.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchout_broker_name", "text", switchout_broker_name, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_broker_name), switchout_broker_name));
				}
				if ( switchout_fund_name!=null && switchout_fund_name.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchout_fund_name", "text", switchout_fund_name, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_fund_name), switchout_fund_name));
				}
				if ( switchout_product_ccy!=null && switchout_product_ccy.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchout_product_ccy", "text", switchout_product_ccy, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_product_ccy), switchout_product_ccy));
				}
				if ( switchout_dividend_class!=null && switchout_dividend_class.length()>0 )
				{
					if ( switchout_dividend_class.equals("R") )
					{
						l.add(KeyValueInputListEntryModel.newInstance("switchout_dividend_class", "text", ExtendedApplication.getAppContext().getString(StringIds.fund_trade_dividend_class_r), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_dividend_class), switchout_dividend_class));
					}
					else if ( switchout_dividend_class.equals("C") )
					{
						l.add(KeyValueInputListEntryModel.newInstance("switchout_dividend_class", "text", ExtendedApplication.getAppContext().getString(StringIds.fund_trade_dividend_class_c), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_dividend_class), switchout_dividend_class));
					}
				}
				if ( switchout_product_code!=null && switchout_product_code.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchout_product_code", "text", switchout_product_code, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_product_code), switchout_product_code));
				}
				// Switch-out quantity follows the same cmdtype rule as qty. "1" gives an editable
				// raw value, and anything else gives formatted read-only text without "$".
				if ( switchout_qty!=null && switchout_qty.length()>0 )
				{
					if ( "1".equals(cmdtype) )
					{
						l.add(KeyValueInputListEntryModel.newInstance("switchout_qty", "input", switchout_qty, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_qty), switchout_qty));
					}
					else
					{
						l.add(KeyValueInputListEntryModel.newInstance("switchout_qty", "text", AppUtil.formatString4(switchout_qty), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_qty), AppUtil.formatString4(switchout_qty)));
					}
				}
				if ( switchout_price!=null && switchout_price.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchout_price", "text", "$"+AppUtil.formatString4(switchout_price), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_price), "$"+AppUtil.formatString4(switchout_price)));
				}
				if ( switchout_sell_fee_rate!=null && switchout_sell_fee_rate.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchout_sell_fee_rate", "text", switchout_sell_fee_rate, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_sell_fee_rate), switchout_sell_fee_rate));
				}
				if ( switchout_fee_amount!=null && switchout_fee_amount.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchout_fee_amount", "text", "$"+AppUtil.formatString4(switchout_fee_amount), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchout_fee_amount), "$"+AppUtil.formatString4(switchout_fee_amount)));
				}

				// The switch-in header comes after all the switch-out rows, so the list reads as
				// the out block, then the in block.
				l.add(KeyValueInputListEntryModel.newInstance("bs_flag_wb", "text", null, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switch_in_title), null));

				if ( switchin_broker_name!=null && switchin_broker_name.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_broker_name", "text", switchin_broker_name, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_broker_name), switchin_broker_name));
				}
				if ( switchin_fund_name!=null && switchin_fund_name.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_fund_name", "text", switchin_fund_name, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_fund_name), switchin_fund_name));
				}
				if ( switchin_product_ccy!=null && switchin_product_ccy.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_product_ccy", "text", switchin_product_ccy, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_product_ccy), switchin_product_ccy));
				}
				if ( switchin_dividend_class!=null && switchin_dividend_class.length()>0 )
				{
					if ( switchin_dividend_class.equals("R") )
					{
						l.add(KeyValueInputListEntryModel.newInstance("switchin_dividend_class", "text", ExtendedApplication.getAppContext().getString(StringIds.fund_trade_dividend_class_r), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_dividend_class), switchin_dividend_class));
					}
					else if ( switchin_dividend_class.equals("C") )
					{
						l.add(KeyValueInputListEntryModel.newInstance("switchin_dividend_class", "text", ExtendedApplication.getAppContext().getString(StringIds.fund_trade_dividend_class_c), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_dividend_class), switchin_dividend_class));
					}
				}
				if ( switchin_product_code!=null && switchin_product_code.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_product_code", "text", switchin_product_code, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_product_code), switchin_product_code));
				}
				// The percentage is shown exactly as sent, with no "$" and no formatting.
				if ( switchin_percentage!=null && switchin_percentage.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_percentage", "text", switchin_percentage, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_percentage), switchin_percentage));
				}
				if ( switchin_price!=null && switchin_price.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_price", "text", "$"+AppUtil.formatString4(switchin_price), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_price), "$"+AppUtil.formatString4(switchin_price)));
				}
				if ( switchin_buy_fee_rate!=null && switchin_buy_fee_rate.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_buy_fee_rate", "text", switchin_buy_fee_rate, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_buy_fee_rate), switchin_buy_fee_rate));
				}
				if ( switchin_switch_fee_rate!=null && switchin_switch_fee_rate.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_switch_fee_rate", "text", switchin_switch_fee_rate, ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_switch_fee_rate), switchin_switch_fee_rate));
				}
				if ( switchin_fee_amount!=null && switchin_fee_amount.length()>0 )
				{
					l.add(KeyValueInputListEntryModel.newInstance("switchin_fee_amount", "text", "$"+AppUtil.formatString4(switchin_fee_amount), ExtendedApplication.getAppContext().getString(StringIds.fund_trade_switchin_fee_amount), "$"+AppUtil.formatString4(switchin_fee_amount)));
				}
			}
		}

		// Hidden entries carry the identifiers needed for follow-up requests
		if ( order_no!=null && order_no.length()>0 )
		{
			// Hidden rows use an empty label and repeat the value in both value slots. Their keys
			// end in "_hidden", so order_no appears twice: once as the visible "order_no" row and
			// once here as "order_no_hidden".
			l.add(KeyValueInputListEntryModel.newInstance("order_no_hidden", "hidden", order_no, "", order_no));
		}
		if ( bs_flag!=null && bs_flag.length()>0 )
		{
			// Holds the raw flag, including values that added no trade rows above.
			l.add(KeyValueInputListEntryModel.newInstance("bs_flag_hidden", "hidden", bs_flag, "", bs_flag));
		}
		// Carries any non-empty code, so a class other than "R" or "C", which had no visible row,
		// is still kept here.
		if ( dividend_class!=null && dividend_class.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("dividend_class_hidden", "hidden", dividend_class, "", dividend_class));
		}
		// Product ids have no visible row anywhere in this list; they are only added as hidden
		// rows.
		if ( product_id!=null && product_id.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("product_id_hidden", "hidden", product_id, "", product_id));
		}
		if ( switchout_product_id!=null && switchout_product_id.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("switchout_product_id_hidden", "hidden", switchout_product_id, "", switchout_product_id));
		}
		if ( switchin_product_id!=null && switchin_product_id.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("switchin_product_id_hidden", "hidden", switchin_product_id, "", switchin_product_id));
		}

		// The switch order numbers and switchin_dividend_class are added whatever bs_flag holds,
		// so they appear whenever the reply carries them, even for a non-switch order.
		if ( switchin_order_no!=null && switchin_order_no.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("switchin_order_no_hidden", "hidden", switchin_order_no, "", switchin_order_no));
		}
		if ( switchout_order_no!=null && switchout_order_no.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("switchout_order_no_hidden", "hidden", switchout_order_no, "", switchout_order_no));
		}

		if ( switchin_dividend_class!=null && switchin_dividend_class.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("switchin_dividend_class_hidden", "hidden", switchin_dividend_class, "", switchin_dividend_class));
		}

		// Echoes cmdtype as order_action_hidden. A null or empty cmdtype adds nothing, so the list
		// then ends with whichever earlier hidden row was added last.
		if ( cmdtype != null && cmdtype.length()>0 )
		{
			l.add(KeyValueInputListEntryModel.newInstance("order_action_hidden", "hidden", cmdtype, "", cmdtype));
		}

		// The list can be empty when every field is null or empty and cmdtype is null or empty,
		// since the switch headers need bs_flag "W".
		return l;
	}
}
