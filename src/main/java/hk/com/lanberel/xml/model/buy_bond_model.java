/*
 * UI state for a bond purchase form: issuer and bond lists loaded from web responses, the user's
 * selected issuer ID and bond code, and the entered amount and quantity. Lookup methods resolve
 * between issuer name and ID and between bond code, name and currency by linear scans. They use ""
 * for nothing selected and "Error" for a selection missing from the lists, and isValideData
 * rejects both. initUIData must run before the list setters, getters or testing, because the lists
 * start null. reset clears the selection but keeps the lists.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.res.AppResources;

import java.util.ArrayList;
import java.util.List;

public class buy_bond_model {
	Context context;
	public ArrayList<bond_issuer> bondIssuerList;
	public ArrayList<bond_model> bondModelList;
	/**
	 * When true and an issuer is selected, the code and name arrays include only that issuer's
	 * bonds.
	 */
	public boolean isSelectByIssuer;

	public String selectedIssuerID;
	public String selectedBondCode;
	public double inputtedAmount;
	public double inputtedQty;

	/**
	 * Order action codes; "1" is the value bondtradedetails_enq_response treats as an amend.
	 */
	public static final String ORDER_ACTION_ADD = "0";
	public static final String ORDER_ACTION_UPDATE = "1";
	public static final String ORDER_ACTION_CANCEL = "2";

	/**
	 * Codes for which order sides are enabled; the name suffix gives each code's meaning.
	 */
	public static final String NEW_ORDERBUYSELL_ENABLED = "12";
	public static final String NEW_ORDER_BUY_ENABLED = "10";
	public static final String NEW_ORDER_SELL_ENABLED = "11";

	public static final String BS_FLAG_BUY = "B";
	public static final String BS_FLAG_SELL = "S";

	public buy_bond_model(Context context) {
		this.context = context;

	}

	/**
	 * The eTraddeDate argument is used as the order amount. It is shown formatted by
	 * formatString3, while the submitted value keeps the raw text, both prefixed by the selected
	 * currency. For example, currency USD with amount "1000" submits "USD 1000". Two hidden spacer
	 * rows close the list. selectedIssuerID and selectedBondCode must be non-null, which
	 * initUIData and reset ensure.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String orderAction, String eTraddeDate, String quantity) {
		ArrayList<KeyValueInputListEntryModel> rtn = new ArrayList<KeyValueInputListEntryModel>();
		rtn.add(KeyValueInputListEntryModel.newInstance("bond_issuer", "text", this.getSelectedBondIssuerNameFromIssuerID(), context.getResources().getString(AppResources.StringIds.label_buy_bond_issuer), this.getSelectedBondIssuerNameFromIssuerID()));
		rtn.add(KeyValueInputListEntryModel.newInstance("bond_code", "text", this.selectedBondCode, context.getResources().getString(AppResources.StringIds.label_buy_bond_code), this.selectedBondCode));
		rtn.add(KeyValueInputListEntryModel.newInstance("bond_name", "text", this.getSelectedBondNameFromCode(), context.getResources().getString(AppResources.StringIds.label_buy_bond_name), this.getSelectedBondNameFromCode()));
		String formattedAmount = AppUtil.formatString3(eTraddeDate);

		// the displayed value is formatted, the submitted value keeps the raw amount
		rtn.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", this.getSelectedBondCurrency() + " " + formattedAmount, context.getResources().getString(AppResources.StringIds.label_buy_order_amount), this.getSelectedBondCurrency() + " " + eTraddeDate));
		rtn.add(KeyValueInputListEntryModel.newInstance("qty", "text", quantity, context.getResources().getString(AppResources.StringIds.label_buy_qty), quantity));

		rtn.add(KeyValueInputListEntryModel.newInstance("spacer0", "hidden", "value", "spacer0", "value"));
		rtn.add(KeyValueInputListEntryModel.newInstance("spacer1", "hidden", "value", "spacer1", "value"));

		return rtn;
	}

	public void initUIData() {
		this.selectedIssuerID = "";
		this.selectedBondCode = "";
		this.inputtedAmount = 0;
		this.inputtedQty = 0;
		this.bondModelList = new ArrayList<bond_model>();
		this.bondIssuerList = new ArrayList<bond_issuer>();
	}

	public void reset() {
		this.selectedIssuerID = "";
		this.selectedBondCode = "";
		this.inputtedAmount = 0;
		this.inputtedQty = 0;
	}

	/**
	 * value must be non-null; "" marks no selection and "Error" a selection not found in the
	 * lists.
	 */
	public boolean isErrorData(String value) {
		new StringBuilder("----------isErrorData (").append(value).append(")").append(value.equals("") || value.equals("Error"));
		return value.equals("") || value.equals("Error");
	}

	/**
	 * Valid only when both selections are real and both the amount and the quantity are strictly
	 * positive. For example, an amount of 500 with a quantity of 0 gives false.
	 */
	public boolean isValideData() {
		boolean isValideData = false;
		new StringBuilder("----------isValideData ").append(this.selectedIssuerID).append("-----").append(this.selectedBondCode);
		if (!this.isErrorData(this.selectedIssuerID) && !this.isErrorData(this.selectedBondCode)) {
			new StringBuilder("inputtedAmount----------isValideData ------").append(this.inputtedAmount);
			if (!(this.inputtedAmount <= 0)) {
				new StringBuilder("inputtedQty----------isValideData ------").append(this.inputtedQty);
				if (!(this.inputtedQty <= 0)) {
					isValideData = true;
				}
			}
		}

		return isValideData;
	}


	/**
	 * Replaces the issuer list's contents. inputValue turns null fields into "", so later equals
	 * calls on IDs and names do not fail. The list must already exist.
	 */
	public void setBondIssuerListFromWeb(List<bond_issuer_enq_response_item> bondIssuerList) {
		this.bondIssuerList.clear();
		for (bond_issuer_enq_response_item tmpbondIssuerList : bondIssuerList) {
			bond_issuer tmbond_issuer = new bond_issuer();
			tmbond_issuer.bondIssuerID = inputValue(tmpbondIssuerList.bond_issuer_id);
			tmbond_issuer.bondIssuerName = inputValue(tmpbondIssuerList.bond_issuer_name);
			this.bondIssuerList.add(tmbond_issuer);
		}
	}

	/**
	 * Maps null to "" and returns every other value unchanged.
	 */
	private String inputValue(String inValue) {
		if (inValue != null && !inValue.equals("")) {
			return inValue;
		}
		return "";
	}


	/**
	 * Replaces the bond list's contents, applying the same null-to-"" rule to issuer ID, code,
	 * name and currency.
	 */
	public void setBondModelListFromWeb(List<bond_enq_response_item> bondModelList) {
		this.bondModelList.clear();
		for (bond_enq_response_item tmpbondModelList : bondModelList) {
			bond_model tmpbond_model = new bond_model();

			new StringBuilder("------bondModel.bondIssuerID  : ").append(tmpbondModelList.bond_issuer_id);
			tmpbond_model.bondIssuerID = inputValue(tmpbondModelList.bond_issuer_id);
			tmpbond_model.bondCode = inputValue(tmpbondModelList.product_code);
			tmpbond_model.bondName = inputValue(tmpbondModelList.name);
			tmpbond_model.bondCurrency = inputValue(tmpbondModelList.ccy);
			this.bondModelList.add(tmpbond_model);

		}

	}


	public ArrayList<String> getBondIssuerNameArray() {
		ArrayList<String> rtn = new ArrayList<String>();
		for (bond_issuer item : this.bondIssuerList) {
			rtn.add(item.bondIssuerName);
		}
		return rtn;
	}

	public ArrayList<String> getBondCodeArray() {
		ArrayList<String> rtn = new ArrayList<String>();
		// The filter applies only when the flag is set and an issuer ID is non-empty; otherwise
		// every code is listed. getBondNameArray uses the same filter, so the two arrays stay
		// aligned by position.
		Boolean isSelectByIssuer = (this.selectedIssuerID != null && !this.selectedIssuerID.equals("") && this.isSelectByIssuer == true);
		new StringBuilder("bondmodel.bondIssuerID:this.selectedBondIssuerID:  ").append(this.selectedIssuerID);
		for (bond_model item : this.bondModelList) {
			if (isSelectByIssuer) {
				new StringBuilder("bondmodel.bondIssuerID: ").append(item.bondIssuerID);
				if (!item.bondIssuerID.equals(this.selectedIssuerID)) {
					continue;
				}
			}

			rtn.add(item.bondCode);
		}
		return rtn;
	}

	public ArrayList<String> getBondNameArray() {
		ArrayList<String> rtn = new ArrayList<String>();
		Boolean isSelectByIssuer = (this.selectedIssuerID != null && !this.selectedIssuerID.equals("") && this.isSelectByIssuer == true);
		for (bond_model item : this.bondModelList) {
			if (isSelectByIssuer) {
				if (!item.bondIssuerID.equals(this.selectedIssuerID)) {
					continue;
				}
			}

			rtn.add(item.bondName);
		}
		return rtn;
	}

	public String getSelectedBondIssuerID(String bondIssuerName) {
		String rtn = "";
		// Returns "" for the placeholder text, the ID of the first issuer with that name, or
		// "Error" when no issuer has that name.
		if (!bondIssuerName.equals(context.getResources().getString(AppResources.StringIds.bond_issuer_placeholder))) {
			Boolean isFound = false;
			for (bond_issuer item : this.bondIssuerList) {
				if (item.bondIssuerName.equals(bondIssuerName)) {
					rtn = item.bondIssuerID;
					isFound = true;
					break;
				}
			}

			if (isFound == false) {
				rtn = "Error";
			}
		}
		return rtn;
	}

	/**
	 * Both lookups index the code array by a spinner position; a position from the name spinner
	 * works because the name and code arrays are aligned. -1 gives "", and a position outside the
	 * array throws IndexOutOfBoundsException.
	 */
	public String getSelectedBondCodefromName(int bope_spinner_product_name) {
		String rtn = "";
		if (bope_spinner_product_name != -1) {
			rtn = this.getBondCodeArray().get(bope_spinner_product_name);
		}

		return rtn;
	}

	public String getSelectedBondCodefromCode(int bope_spinner_product_code) {
		String rtn = "";
		if (bope_spinner_product_code != -1) {
			rtn = this.getBondCodeArray().get(bope_spinner_product_code);
		}

		return rtn;
	}

	/**
	 * Returns "" when no issuer is selected, the first matching issuer's name, or "Error" when the
	 * ID is not in the list.
	 */
	public String getSelectedBondIssuerNameFromIssuerID() {
		String rtn = "";
		if (!this.selectedIssuerID.equals("")) {
			Boolean isFound = false;
			for (bond_issuer item : this.bondIssuerList) {
				if (item.bondIssuerID.equals(this.selectedIssuerID)) {
					rtn = item.bondIssuerName;
					isFound = true;
					break;
				}
			}

			if (isFound == false) {
				rtn = "Error";
			}
		}
		return rtn;
	}

	/**
	 * Unlike the lookups below, an empty selection is not special-cased. It returns the issuer of
	 * the first bond whose code equals the selection, or "Error".
	 */
	public String getSelectedBondIssuerIDFromCode() {

		String rtn = "";
		Boolean isFound = false;
		for (bond_model item : this.bondModelList) {
			if (item.bondCode.equals(this.selectedBondCode)) {
				rtn = item.bondIssuerID;
				isFound = true;
				break;
			}
		}
		if (isFound == false) {
			rtn = "Error";
		}

		return rtn;
	}

	/**
	 * Returns "" when no code is selected, the first matching bond's name, or "Error".
	 */
	public String getSelectedBondNameFromCode() {
		String rtn = "";
		if (!this.selectedBondCode.equals("")) {
			Boolean isFound = false;
			for (bond_model item : this.bondModelList) {
				if (item.bondCode.equals(this.selectedBondCode)) {
					rtn = item.bondName;
					isFound = true;
					break;
				}
			}
			if (isFound == false) {
				rtn = "Error";
			}

		}

		return rtn;
	}


	/**
	 * Returns "" when no code is selected, the first matching bond's currency, or "Error".
	 */
	public String getSelectedBondCurrency() {
		String rtn = "";
		if (!this.selectedBondCode.equals("")) {
			Boolean isFound = false;
			for (bond_model item : this.bondModelList) {
				if (item.bondCode.equals(this.selectedBondCode)) {
					rtn = item.bondCurrency;
					isFound = true;
					break;
				}
			}

			if (isFound == false) {
				rtn = "Error";
			}
		}

		return rtn;
	}

	/**
	 * Without a break, the issuer of the last bond with a matching code wins. The selected issuer
	 * is left unchanged when no bond matches.
	 */
	public void updateSelectedBondIssuerID() {
		if (this.selectedBondCode.equals("")) {
			this.selectedBondCode = "";
		}
		for (bond_model item : this.bondModelList) {
			if (item.bondCode.equals(this.selectedBondCode)) {
				this.selectedIssuerID = item.bondIssuerID;
			}
		}
	}

	/**
	 * Returns the selected code; selectedBondCode must be non-null.
	 */
	public String getSelectedBondCode() {
		String rtn = "";
		if (this.selectedBondCode.equals("")) {
		} else {
			rtn = this.selectedBondCode;
		}
		return rtn;
	}


	/**
	 * Appends 10 placeholder issuers with IDs "Random ID0" to "Random ID9", and 80 bonds. Bond i
	 * gets issuer "Random ID" + i % 4, so only the first four issuers have bonds, 20 each.
	 */
	public void testing() {
		for (int i = 0; i < 10; i++) {
			bond_issuer tmp = new bond_issuer();
			tmp.testing(i);
			this.bondIssuerList.add(tmp);
		}

		for (int i = 0; i < 10 * 8; i++) {
			bond_model tmp = new bond_model();
			tmp.testing(i);
			this.bondModelList.add(tmp);
		}

	}


}
