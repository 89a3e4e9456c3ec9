/*
 * Keeps the state of a bond sell form: issuer and bond lists loaded from web responses, the user's
 * selection, and the amount and quantity entered. initUIData must run before the list methods,
 * because it creates the lists and sets the selection strings to "", and the lookups call equals
 * on those strings. Selection lookups return "" when nothing is selected and "Error" when no entry
 * matches. isErrorData treats both values as invalid, and isValideData builds on it.
 * toKeyValueList turns the current selection into display rows, and it uses a Context to look up
 * the labels.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class sell_bond_model {

	public final static String ORDER_ACTION_ADD = "0";
	public final static String ORDER_ACTION_UPDATE = "1";
	public final static String ORDER_ACTION_CANCEL = "2";
	
	
	public final static String NEW_ORDER_BUY_ENABLED = "10";
	public final static String NEW_ORDER_SELL_ENABLED = "11";
	public final static String NEW_ORDERBUYSELL_ENABLED = "12";
	
	public final static String BS_FLAG_SELL = "S";
	public final static String BS_FLAG_BUY = "B";
	
	public ArrayList<bond_issuer> bondIssuerList;
	
	public ArrayList<bond_model> bondModelList;
	
	/**
	 * "" means nothing is selected, and lookups may write "Error"; both are null until initUIData
	 * or reset runs.
	 */
	public String selectedIssuerID;
	public String selectedBondCode;
	/**
	 * Must be above 0 for isValideData to pass, and the same holds for inputtedQty.
	 */
	public double inputtedAmount;
	public double inputtedQty;
	/**
	 * When true and an issuer is selected, the code and name lists are filtered to that issuer's
	 * bonds.
	 */
	public boolean isSelectByIssuer;
	
	Context context;
	
	public sell_bond_model(Context context){
		this.context = context;
	}
	
	/**
	 * Builds seven rows in a fixed order, the last two being hidden spacers. The issuer, name and
	 * currency are looked up from the current selection. In the amount row, the third argument
	 * gets the formatString3 text and the last argument keeps the raw ordAmt; both are prefixed by
	 * the currency and a space.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(
			String strBondIssuerID,
			String ordAmt,
			String ordQty) {

		ArrayList<KeyValueInputListEntryModel> list = new ArrayList<KeyValueInputListEntryModel>();
		list.add(KeyValueInputListEntryModel.newInstance("bond_issuer", "text",
				this.getSelectedBondIssuerNameFromIssuerID(), context.getResources().getString(AppResources.StringIds.label_bond_issuer),
				this.getSelectedBondIssuerNameFromIssuerID()));

		list.add(KeyValueInputListEntryModel.newInstance("bond_code", "text",
				this.selectedBondCode,
				context.getResources().getString(AppResources.StringIds.label_bond_code),
				this.selectedBondCode));

		list.add(KeyValueInputListEntryModel.newInstance("bond_name", "text",
				this.getSelectedBondNameFromCode(),
				context.getResources().getString(AppResources.StringIds.label_bond_name),
				this.getSelectedBondNameFromCode()));
		

		String amtStr = AppUtil.formatString3(ordAmt);
		String qtyStr = AppUtil.formatString3(ordQty);

		list.add(KeyValueInputListEntryModel.newInstance("order_amount",
				"text", this.getSelectedBondCurrency() + " " + amtStr,
				context.getResources().getString(AppResources.StringIds.label_order_amount), this.getSelectedBondCurrency()
						+ " " + ordAmt));

		list.add(KeyValueInputListEntryModel.newInstance("qty", "text", qtyStr,
				context.getResources().getString(AppResources.StringIds.label_qty),
				ordQty));

		list.add(KeyValueInputListEntryModel.newInstance("spacer0", "hidden",
				"value", "spacer0", "value"));

		list.add(KeyValueInputListEntryModel.newInstance("spacer1", "hidden",
				"value", "spacer1", "value"));

		return list;
	}

	/**
	 * Replaces both lists with empty ones, unlike reset, which keeps them.
	 */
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
	 * Returns true for "" or "Error"; a null argument throws NullPointerException.
	 */
	public boolean isErrorData(String checkingString) {

		boolean result = checkingString.equals("")
				|| checkingString.equals("Error");
		
		// debug message is only built, not written anywhere
		new StringBuilder("----------isErrorData (").append(checkingString).append(")").append(result);
		return result;
	}

	public boolean isValideData() {
		new StringBuilder("----------isValideData ").append(this.selectedIssuerID).append("-----").append(this.selectedBondCode);
		// Example: issuer "" fails even when a bond code is set, so an issuer must be resolved
		// first, for instance through updateSelectedBondIssuerID.
		boolean result = !this.isErrorData(this.selectedIssuerID)  && !this.isErrorData(this.selectedBondCode);
		if (result) {
			new StringBuilder("inputtedAmount----------isValideData ------").append(this.inputtedAmount);
		}
		result = result && this.inputtedAmount > 0;
		
		if (result) {
			new StringBuilder("inputtedQty----------isValideData ------").append(this.inputtedQty);
		}
		result = result && this.inputtedQty > 0;
		
		return result;
	}

	/**
	 * Replaces the list contents, so the list must already exist; null fields become "".
	 */
	public void setBondIssuerListFromWeb(
			List<bond_issuer_enq_response_item> responseItemList) {
		
		this.bondIssuerList.clear();
		
		for(bond_issuer_enq_response_item entry : responseItemList){
			
			bond_issuer bondIssuer = new bond_issuer();
			bondIssuer.bondIssuerID = this.inputValue(entry.bond_issuer_id);
			bondIssuer.bondIssuerName = this.inputValue(entry.bond_issuer_name);
			
			this.bondIssuerList.add(bondIssuer);
		}
		
	}
	
	/**
	 * Maps null to "" and returns any other string unchanged.
	 */
	private String inputValue(String inputdata){
		
		if( inputdata == null || inputdata.equals(""))
			inputdata = "";

		return inputdata;
	}

	public void setBondModelListFromWeb(
			List<bond_enq_response_item> responseItemList) {
		
		this.bondModelList.clear();
		
		for(bond_enq_response_item entry : responseItemList){

			bond_model bondModel = new bond_model();
				
			new StringBuilder("------bondModel.bondIssuerID  : ").append(entry.bond_issuer_id);
			
			bondModel.bondIssuerID = this.inputValue(entry.bond_issuer_id);
			bondModel.bondCode = this.inputValue(entry.product_code);
			bondModel.bondName = this.inputValue(entry.name);
			bondModel.bondCurrency = this.inputValue(entry.ccy);
			
			this.bondModelList.add(bondModel);
		}
		
	}


	public ArrayList<String> getBondIssuerNameArray() {

		ArrayList<String> list = new ArrayList<String>();
		// Names come out in list order, so an index here matches the same index in bondIssuerList.
		for (bond_issuer entry : this.bondIssuerList)
			list.add(entry.bondIssuerName);

		return list;
	}

	public ArrayList<String> getBondCodeArray() {

		ArrayList<String> list = new ArrayList<String>();

		// Example: with isSelectByIssuer true and issuer "A", only bonds whose bondIssuerID is "A"
		// are listed. With issuer "" or the flag false, every bond is listed.
		boolean isInputBondIssuerID = (this.selectedIssuerID != null && !this.selectedIssuerID
				.equals(""));
		isInputBondIssuerID = isInputBondIssuerID && this.isSelectByIssuer;
		new StringBuilder("bondmodel.bondIssuerID:this.selectedbondIssuerID:  ").append(this.selectedIssuerID);
		for (bond_model entry : this.bondModelList) {

			// get bond code if not filtering by issuer or entry.bondIssuerID ==
			// this.selectedIssuerID
			if (isInputBondIssuerID) {
				new StringBuilder("bondmodel.bondIssuerID: ").append(entry.bondIssuerID);
			}
			if (!isInputBondIssuerID
					|| entry.bondIssuerID.equals(this.selectedIssuerID))
				list.add(entry.bondCode);
		}

		return list;
	}
	
	public ArrayList<String> getBondNameArray() {

		ArrayList<String> list = new ArrayList<String>();

		boolean isInputBondIssuerID = (this.selectedIssuerID != null && !this.selectedIssuerID
				.equals(""));
		isInputBondIssuerID = isInputBondIssuerID && this.isSelectByIssuer;

		for (bond_model entry : this.bondModelList) {

			// get bond name if not filtering by issuer or entry.bondIssuerID ==
			// this.selectedIssuerID
			if (!isInputBondIssuerID
					|| entry.bondIssuerID.equals(this.selectedIssuerID))
				list.add(entry.bondName);
		}

		return list;
	}

	public String getSelectedBondIssuerID(String selectedBondIssuerName) {
		
		// The localized "any issuer" label maps to "", which means no filter; an unknown name
		// gives "Error".
		if(selectedBondIssuerName.equals(context.getResources().getString(AppResources.StringIds.label_bond_issuer_any)) ){

			return "";
		}else{
	
			for (bond_issuer entry : this.bondIssuerList)
				if (entry.bondIssuerName.equals(selectedBondIssuerName)) {
					return entry.bondIssuerID;
				}
		
			return "Error";
		}

	}


	public String getSelectedBondCodefromName(int SelectedPosition) {

		// -1 means no selection. Any other value indexes the filtered code list, and an
		// out-of-range value throws IndexOutOfBoundsException.
		if(SelectedPosition == -1){

			return "";
		}else{
			return this.getBondCodeArray().get(SelectedPosition);
		}
	}

	public String getSelectedBondCodefromCode(int SelectedPosition) {

		// Same lookup as getSelectedBondCodefromName: it also indexes the filtered code list.
		if(SelectedPosition == -1){

			return "";
		}else{
			return this.getBondCodeArray().get(SelectedPosition);
		}
	}

	public String getSelectedBondIssuerNameFromIssuerID() {
		
		// Returns the name of the first issuer whose ID matches, "Error" if none does, or "" when
		// nothing is selected.
		if(!this.selectedIssuerID.equals("")){
	
			for (bond_issuer entry : this.bondIssuerList)
				if (entry.bondIssuerID.equals(this.selectedIssuerID)) {
					return entry.bondIssuerName;
				}
			
			return "Error";
		}else {
			return "";
		}
		
	}

	public String getSelectedBondIssuerIDFromCode() {
		// Has no empty-selection case: it returns the first bond's issuer ID or "Error".
		for (bond_model entry : this.bondModelList)
			if (entry.bondCode.equals(this.selectedBondCode)) {
				return entry.bondIssuerID;
			}

		return "Error";
	}

	public String getSelectedBondNameFromCode() {
		
		// Returns the first matching bond's name, "Error" if none matches, or "" when no code is
		// selected.
		if(!this.selectedBondCode.equals("")){

			for (bond_model entry : this.bondModelList)
				if (entry.bondCode.equals(this.selectedBondCode)) {
					return entry.bondName;
				}
	
			return "Error";
		}else {
			return "";
		}
		
	}

	public String getSelectedBondCurrency() {
		
		// Same lookup as getSelectedBondNameFromCode, but it returns the currency.
		if(!this.selectedBondCode.equals("")){

			for (bond_model entry : this.bondModelList)
				if (entry.bondCode.equals(this.selectedBondCode)) {
					return entry.bondCurrency;
				}
	
			return "Error";
		}else {
			return "";
		}
	}

	public void updateSelectedBondIssuerID() {
		
		if (this.selectedBondCode.equals("")) {
			this.selectedBondCode = "";
		}

		// The loop does not stop at a match, so the last matching bond sets the issuer; with no
		// match, selectedIssuerID is left unchanged.
		for (bond_model entry : this.bondModelList) {
			if (entry.bondCode.equals(this.selectedBondCode)) {
				this.selectedIssuerID = entry.bondIssuerID;
			}
		}
	}

	public String getSelectedBondCode() {
		
		// Throws NullPointerException if called before initUIData or reset has set the field.
		if (this.selectedBondCode.equals("")) {
			return "";
		}
		return this.selectedBondCode;
	}

	public void testing() {

		// Appends 10 issuers and then 80 bonds, each built by its own testing(i), without clearing
		// the lists first.
		for (int i = 0; i < 10; i++) {
			bond_issuer issuer = new bond_issuer();
			issuer.testing(i);
			this.bondIssuerList.add(issuer);
		}

		for (int i = 0; i < 80; i++) {
			bond_model bond = new bond_model();
			bond.testing(i);
			this.bondModelList.add(bond);
		}
	}
}
