/*
 * Holds the state of a fund sell form: the chosen fund code, the entered quantity and the
 * held-fund list. It turns that state into labelled key/value rows for display. setFundListFromWeb
 * fills fundModelList from a holding enquiry response. The chosen code is matched against that
 * list for the fund name, and against TradeSessionManager's fund and fund-house lists for the
 * house name. initUIData must run before any method that reads fundModelList, because the
 * constructor leaves the list null.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;
import android.util.Log;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.net.TradeSessionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class sell_fund_model {
	public static final String NEW_ORDER_SELL_ENABLED = "11";
	public static final String NEW_ORDER_BUY_ENABLED = "10";
	public static final String NEW_ORDERBUYSELL_ENABLED = "12";
	public static final String BS_FLAG_BUY = "B";
	public static final String BS_FLAG_SELL = "S"; 
	public static final String ORDER_ACTION_ADD = "0";
	public static final String ORDER_ACTION_UPDATE = "1";
	public static final String ORDER_ACTION_CANCEL = "2";
	/**
	 * Used only to look up the row label strings in toKeyValueList.
	 */
	Context context;
	public String selectedFundCode;
	/**
	 * The value -1.0 means nothing has been entered; initUIData and reset both restore it.
	 */
	public double inputtedQty;

	/**
	 * Stays null until initUIData runs. setFundListFromWeb then refills it in place.
	 */
	public ArrayList<fund_model> fundModelList;
	public sell_fund_model(Context context) {
		this.context = context;
	}
	/**
	 * Builds seven rows in a fixed order: fund house, code, name, quantity, redemption fee and two
	 * hidden spacers. Each row except quantity uses the same text for display and value. A code
	 * missing from the lists gives an empty house name and the name "Error".
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String redemptionFund, String redemptionFree){
		ArrayList<KeyValueInputListEntryModel> items = new ArrayList<KeyValueInputListEntryModel>(); 
			items.add(KeyValueInputListEntryModel.newInstance("fund_house", "text",getSelectedFundHouseName() , context.getResources().getString(AppResources.StringIds.fundHouseLabel), getSelectedFundHouseName()));
			
		
			items.add(KeyValueInputListEntryModel.newInstance("fund_code", "text", selectedFundCode , context.getResources().getString(AppResources.StringIds.fundCodeLabel), selectedFundCode ));
			
		
			items.add(KeyValueInputListEntryModel.newInstance("fund_name", "text", getSelectedFundNameFromCode(), context.getResources().getString(AppResources.StringIds.fundNameLabel), getSelectedFundNameFromCode() ));
			// -1.0 marks "no quantity entered". It shows as "0" with value "0.0"; 150.0 shows as
			// AppUtil.formatString3("150.0") with value "150.0".
			String qtyFormatForDisplay=(inputtedQty==-1.0d)? "0":AppUtil.formatString3(""+inputtedQty);
			items.add(KeyValueInputListEntryModel.newInstance("qty", "text", ""+((inputtedQty==-1.0d)? 0:qtyFormatForDisplay), context.getResources().getString(AppResources.StringIds.qtyLabel), ""+((inputtedQty==-1.0d)? 0.0d:inputtedQty) ));
		
			items.add(KeyValueInputListEntryModel.newInstance("redempetion_free", "text", redemptionFree, context.getResources().getString(AppResources.StringIds.redemptionFeeLabel), redemptionFree));
		
			// The spacer rows carry placeholder text and are typed hidden.
			items.add(KeyValueInputListEntryModel.newInstance("spacer0", "hidden", "value", "spacer0", "value"));
			items.add(KeyValueInputListEntryModel.newInstance("spacer1", "hidden", "value", "spacer1", "value"));
		
		return items;
	}
	
	
	public void initUIData() {
		this.selectedFundCode="";
		this.inputtedQty=-1.0d;
		
		fundModelList = new ArrayList<fund_model>();

	
	}
	/**
	 * Unlike initUIData, this keeps the loaded fund list.
	 */
	public void reset() {
		this.selectedFundCode="";
		this.inputtedQty=-1.0d;
	}	
	/**
	 * Treats "" and the "Error" miss marker from the lookups as invalid. A null argument throws
	 * NullPointerException.
	 */
	public boolean isErrorData(String e){
		if(e.equals("") || e.equals("Error")){
			return true;
		}else
			return false;
	}
	
	/**
	 * Fails on an empty or "Error" code, or on a quantity of zero or less. So -1.0 (nothing
	 * entered) and 0.0 both fail, while 0.5 passes.
	 */
	public boolean isValideData(){
		new StringBuilder("----------isValideData sell selectedFundCode------").append(this.selectedFundCode);
		if(isErrorData(this.selectedFundCode)){
			return false;
		}
		new StringBuilder("----------isValideData sell ------").append(this.inputtedQty);
		if(inputtedQty <= 0.00d){
			return false;
		}
		return true;
	}
	
	/**
	 * Positions match fundModelList, so an index picked in a list built from this maps back to the
	 * same fund.
	 */
	public ArrayList<String> getFundCodeArray(){
		ArrayList<String> extracted = new ArrayList<String>();
		for(fund_model f : this.fundModelList){
			extracted.add(f.fundCode);
		}
		return extracted;
	}
	
	
	public ArrayList<String> getFundNameArray(){
		ArrayList<String> extracted = new ArrayList<String>();
		for(fund_model f : this.fundModelList){
			
			extracted.add(f.fundName);
		}
		return extracted;
	}
	

	// Returns "Error" when the selected fund is not in the fund list
	public String getSelectedFundHouseID() {
		String fund_house_id ="Error";
		
		List<fund_enq_response_item> fundH = TradeSessionManager.getInstance().getFundList();
		for (Iterator<fund_enq_response_item> i = fundH.iterator(); i.hasNext();) {
			fund_enq_response_item row = i.next();
			if (row.product_code.equals(this.selectedFundCode)){
				fund_house_id= row.fund_house_id;
				break;
			}
		}


		return fund_house_id;
	}
	public String getSelectedFundHouseName() {
		String fund_house_name ="";
		try {
			
				List<fundhouse_enq_response_item> fundHouse = TradeSessionManager
						.getInstance().getFundHouseList();
				// When the ID is "Error", no house normally matches and the name stays empty.
				String fund_houseid = getSelectedFundHouseID();
				for (Iterator<fundhouse_enq_response_item> i = fundHouse
						.iterator(); i.hasNext();) {
					fundhouse_enq_response_item row = i.next();
					if (row.fund_house_id.equals(fund_houseid)) {
						fund_house_name = row.fund_house_name;
						break;
					}
				}
			
		
			}catch (Throwable e) {
				// Any failure is logged and the returned name is empty.
				Log.w("sell_fund_model", "getSelectedFundHouseName failed", e);
				fund_house_name ="";
			}
		return  fund_house_name;
	}
	

	
	
	/**
	 * Index -1 means nothing is selected and gives "". Any other out-of-range index throws
	 * IndexOutOfBoundsException from ArrayList.get.
	 */
	public String getSelectedFundCodefromName(int selectBankInt){
		String fund_code ="";
		if(!(selectBankInt==-1)){
			ArrayList<String> extracted = new ArrayList<String>();
			extracted =getFundCodeArray();
			fund_code = extracted.get(selectBankInt);
		}
		return fund_code;
	}
	/**
	 * Behaves exactly like getSelectedFundCodefromName.
	 */
	public String getSelectedFundCodefromCode(int selectBankInt){
		String fund_code ="";
		if(!(selectBankInt==-1)){
			ArrayList<String> extracted = new ArrayList<String>();
			extracted =getFundCodeArray();
			fund_code = extracted.get(selectBankInt);
		}
		return fund_code;
	}
	public String getSelectedFundNamefromCode(){
		String fund_name ="Error";
		for(fund_model f : this.fundModelList){
			if (f.fundCode.equals(this.selectedFundCode)){
				fund_name = f.fundHouseName;
				break;
			}
		}
		return fund_name;
	}
	/**
	 * selectedFundCode must have been set by initUIData or reset first, or equals throws.
	 */
	public String getSelectedFundCode(){
		if (this.selectedFundCode.equals("")){
			return "";
		}else {
			return this.selectedFundCode;
		}
	}
	
	
	/**
	 * Maps null to "" and passes every other value through unchanged.
	 */
	private String inputValue(String value){
		if(!(value ==null || value.equals(""))){
			return value;
		}else {
			return "";
		} 
	}
	/**
	 * Copies only currency, dividend class, code and name from each response item, in response
	 * order.
	 */
	public void setFundListFromWeb(clientfundholding_enq_response result){
		// Clearing first means a repeated response replaces the list instead of appending
		// duplicates.
		this.fundModelList.clear();
	
		new StringBuilder("sell------setFundListFromWeb : ").append(result);
		for (Iterator<clientfundholding_enq_response_item> i = result.getItem().iterator(); i.hasNext();){
			clientfundholding_enq_response_item row = i.next();
			
			fund_model newf = new fund_model();
	
			newf.fundCurrency = inputValue(row.ccy);
			newf.fundDividend = inputValue(row.dividend_class);
			newf.fundCode = inputValue(row.product_code);
			newf.fundName = inputValue(row.product_name);
		
			new StringBuilder("sell------setFundListFromWeb : ").append(result).append("<<>>").append(newf.fundHouseID);
		
			
			this.fundModelList.add(newf);
		}
		
	}
	
	
	/**
	 * Returns the first matching fund name or "Error". The result is used for the name row in
	 * toKeyValueList.
	 */
	public String getSelectedFundNameFromCode(){
		String fund_name ="Error";
		for(fund_model f : this.fundModelList){
			if (f.fundCode.equals(this.selectedFundCode)){
				fund_name = f.fundName;
				break;
			}
		}
		return fund_name;
	}
	
	
	/**
	 * Appends 40 entries, each filled by fund_model.testing with an index from 0 to 39. The
	 * existing list is not cleared first.
	 */
	public void testing(){
		for (int i = 0; i < 40; i++) {
			fund_model newF = new fund_model();
			newF.testing(i);
			this.fundModelList.add(newF);
		}
	}
}
