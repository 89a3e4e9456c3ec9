/*
 * Maps a Simple XML "message" element into account totals kept as raw strings, plus product, cash
 * and limit lists. Unknown elements are ignored, and every field is optional, so any of them may
 * be null. calculate parses total_cash, pl and worse_init_margin_req into the two derived doubles,
 * total_equity and avail_pp_fut. toAccountSummaryListEntryArray calls calculate first and then
 * builds localized label/value rows for a fixed set of fields. The derived doubles therefore hold
 * current values only after one of those two calls.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.quote.AppLanguage;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.model.TextPair;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_response extends XMLApiResponseMessage {

	public String client_acc_code = null;

	public String acc_type = null;

	public String total_cash = null;

	public String total_avail_cash = null;

	public String total_uncleared_cash = null;

	public String total_mkt_value = null;

	public String total_margin_value = null;

	public String total_prev_mkt_value = null;

	public String total_prev_margin_value = null;

	public String os_buy = null;

	public String used_pp = null;

	public String avail_pp = null;

	public String avail_pp_e = null;

	public String avail_limit_e = null;

	public String avail_prev_pp = null;

	public String avail_prev_pp_e = null;

	public String span_init_margin = null;

	public String span_maint_margin = null;

	public String worse_init_margin_req = null;

	public String worse_margin_req = null;

	public String pl = null;

	public String margin_percent = null;

	/**
	 * With inline = false, the product entries sit inside a wrapping element instead of directly
	 * under the root; a missing element leaves the list null.
	 */
	@ElementList(inline = false, required = false)
	public ArrayList<portfolio_response_product> product_pos;

	@ElementList(inline = false, required = false)
	public ArrayList<portfolio_response_cash> cash_pos;

	@ElementList(inline = false, required = false)
	public ArrayList<portfolio_response_limit> limits;

	/**
	 * Derived by calculate as total_equity minus worse_init_margin_req; it stays 0 until then, and
	 * is reset to 0 when any input fails to parse.
	 */
	public double avail_pp_fut = 0;

	/**
	 * Derived by calculate as total_cash plus pl, with the same zero fallback as avail_pp_fut.
	 */
	public double total_equity = 0;

	public portfolio_response() {
		super();

		// debug messages are only built, not written anywhere
		if (this.product_pos != null) {
			new StringBuilder("XMLApiResponseMessage portfolio_response ")
					.append(this.getClass().toString()).append(" : ")
					.append(this.product_pos.size());
		}

		if (this.cash_pos != null) {
			new StringBuilder("XMLApiResponseMessage portfolio_response ")
					.append(this.getClass().toString()).append(" : ")
					.append(this.cash_pos.size());
		}

		if (this.limits != null) {
			new StringBuilder("XMLApiResponseMessage portfolio_response ")
					.append(this.getClass().toString()).append(" : ")
					.append(this.limits.size());
		}
	}

	@Override
	public void validate() {
		if (this.product_pos != null) {
			new StringBuilder("XMLApiResponseMessage ")
					.append(this.getClass().toString()).append(" : ")
					.append(this.product_pos.size());
		}
	}

	/**
	 * Example: total_cash "1000", pl "-200" and worse_init_margin_req "300" give total_equity 800
	 * and avail_pp_fut 500. A null field makes parseDouble throw NullPointerException and text
	 * that is not a number makes it throw NumberFormatException; both land in the catch, which
	 * zeroes both results together.
	 */
	public void calculate() {
		try {
			double total_cash = Double.parseDouble(this.total_cash);
			double pl = Double.parseDouble(this.pl);
			double margin = Double.parseDouble(this.worse_init_margin_req);

			this.total_equity = total_cash + pl;

			this.avail_pp_fut = this.total_equity - margin;

		} catch (Throwable t) {
			this.total_equity = 0;
			this.avail_pp_fut = 0;
		}

	}

	/**
	 * Rows are added in a fixed order, and each is skipped when its source field is null. Because
	 * the whole body sits in one catch, a failure part way through returns only the rows built
	 * before it.
	 */
	public ArrayList<TextPair> toAccountSummaryListEntryArray() {
		this.calculate();

		ArrayList<TextPair> result = new ArrayList<TextPair>();
		try {
			// The base currency comes from the session singleton, not from this message.
			if (TradeSessionManager.getInstance().getBaseCCY() != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_base_ccy);
				e.second = TradeSessionManager.getInstance().getBaseCCY();
				result.add(e);
			}

			if (this.client_acc_code != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_client_acc_code);
				e.second = this.client_acc_code;
				result.add(e);
			}

			if (this.acc_type != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_acc_type);
				e.second = this.acc_type;
				result.add(e);
			}

			if (this.total_cash != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_total_cash);
				// Raw server strings go through formatString2 for display; the values themselves
				// are never parsed here.
				e.second = AppUtil.formatString2(this.total_cash);
				result.add(e);
			}

			if (this.span_init_margin != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_span_init_margin);
				e.second = AppUtil.formatString2(this.span_init_margin);
				result.add(e);
			}

			if (this.span_maint_margin != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_span_maint_margin);
				e.second = AppUtil.formatString2(this.span_maint_margin);
				result.add(e);
			}

			if (this.worse_init_margin_req != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_worse_init_margin_req);
				e.second = AppUtil.formatString2(this.worse_init_margin_req);
				result.add(e);
			}

			if (this.worse_margin_req != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_worse_margin_req);
				e.second = AppUtil.formatString2(this.worse_margin_req);
				result.add(e);
			}

			// This guard checks the same three fields calculate reads, so the row appears only
			// when those inputs exist. If one of them is not numeric, calculate has already set
			// the value to 0, and 0 is what gets shown.
			if (this.total_cash != null && this.pl != null
					&& this.worse_init_margin_req != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_avail_pp_fut);
				// formatDecimal3 first turns the double into text, then formatString2 applies the
				// same display formatting used for the raw fields.
				e.second = AppUtil.formatString2(AppUtil
						.formatDecimal3(this.avail_pp_fut));
				result.add(e);
			}

			if (this.pl != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_pl);
				e.second = AppUtil.formatString2(this.pl);
				result.add(e);
			}

			// Same guard as the avail_pp_fut row; total_equity is listed after pl, the figure it
			// is derived from.
			if (this.total_cash != null && this.pl != null
					&& this.worse_init_margin_req != null) {
				TextPair e = new TextPair();
				e.first = AppLanguage.getInstance().getStringById(AppResources.StringIds.label_total_equity);
				e.second = AppUtil.formatString2(AppUtil
						.formatDecimal3(this.total_equity));
				result.add(e);
			}
		} catch (Throwable t) {
		}

		return result;
	}

	static String TITLE_KEY = "Title";

	static String VALUE_KEY = "Value";
}
