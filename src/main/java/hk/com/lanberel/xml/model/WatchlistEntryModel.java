/*
 * Represents a watchlist item read and written by the Simple XML library as an <item> element.
 * Only exchange_code and product_code are mapped to XML. The @Transient quote fields are filled in
 * outside XML, and calcuate turns nominal and prev_close into change figures. The copy methods
 * produce either a full or a code-and-name-only duplicate.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.AppUtil;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Transient;

/**
 * With required = false, missing elements leave fields null, and strict = false ignores unknown
 * elements.
 */
@Default(required = false, value = DefaultType.FIELD)
@Root(name = "item", strict = false)
public class WatchlistEntryModel {

	public String exchange_code;

	public String product_code;

	public String getExchangeCode() {
		return this.exchange_code;
	}

	public String getProductCode() {
		return this.product_code;
	}

	/**
	 * An entry without an exchange code never matches, even against null.
	 */
	public boolean isSameExchange(String anotherExchangeCode) {
		if (this.exchange_code == null) {
			return false;
		}
		return this.exchange_code.equals(anotherExchangeCode);
	}

	/**
	 * True only when both codes are set and both equal the arguments.
	 */
	public boolean isSameProduct(String anotherExchangeCode, String anotherProductCode) {
		if (this.exchange_code == null || this.product_code == null ) {
			return false;
		}
		if (this.exchange_code.equals(anotherExchangeCode) && this.product_code.equals(anotherProductCode)) {
			return true;
		}
		return false;
	}

	@Transient
	public String product_name;

	@Transient
	public String volume;

	@Transient
	public String changesInPercentStr;

	@Transient
	public String changesInValueStr;

	@Transient
	public String nominal;

	@Transient
	public String prev_close;

	@Transient
	public double changesInPercent;

	@Transient
	public double changesInValue;

	/**
	 * Recalculates the change value and percentage from nominal and previous close
	 */
	public void calcuate() {
		try {
			// For example, nominal "10.5" and prev_close "10" give a change of 0.5 and 5.0%. A
			// null or unparsable string lands in the catch and zeros all four fields. A prev_close
			// of 0 raises no exception but yields an infinite or NaN percentage.
			double nominalDouble = Double.parseDouble(this.nominal);
			double prev_closeDouble = Double.parseDouble(this.prev_close);
			this.changesInValue = nominalDouble - prev_closeDouble;
			this.changesInPercent = (this.changesInValue / prev_closeDouble) * 100;
			// Forces the percentage to share the sign of the value change, e.g. when prev_close is
			// negative. With no change the raw quotient is kept.
			if (this.changesInValue > 0) {
				this.changesInPercent = Math.abs(this.changesInPercent);
			} else if (this.changesInValue < 0) {
				this.changesInPercent = -Math.abs(this.changesInPercent);
			}
			
			this.changesInValueStr = AppUtil.formatSigned3(this.changesInValue);
			this.changesInPercentStr = AppUtil.formatSigned3(this.changesInPercent);

		} catch (Throwable e) {
			e.printStackTrace();
			this.changesInValue = 0;
			this.changesInPercent = 0;
			this.changesInValueStr = "0";
			this.changesInPercentStr = "0";
		}
	}

	/**
	 * Return a deep copied object
	 */
	public WatchlistEntryModel deepCopy() {
		// All ten fields are copied. Sharing String references gives an independent copy because
		// String is immutable.
		WatchlistEntryModel result = new WatchlistEntryModel();

		result.exchange_code = this.exchange_code;
		result.product_code = this.product_code;
		result.product_name = this.product_name;
		result.volume = this.volume;
		result.nominal = this.nominal;
		result.prev_close = this.prev_close;
		result.changesInPercentStr = this.changesInPercentStr;
		result.changesInValueStr = this.changesInValueStr;
		result.changesInPercent = this.changesInPercent;
		result.changesInValue = this.changesInValue;

		return result;
	}

	/**
	 * Return a copy holding only the exchange code, product code and product name
	 */
	public WatchlistEntryModel deepCopyLite() {
		// Quote fields stay null and the doubles 0, so calling calcuate on the copy before filling
		// nominal and prev_close sets the zero fallback values.
		WatchlistEntryModel result = new WatchlistEntryModel();
		result.exchange_code = this.exchange_code;
		result.product_code = this.product_code;
		result.product_name = this.product_name;
		return result;
	}
}
