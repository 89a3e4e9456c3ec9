/*
 * Holds the state of a fund switch screen, where a held fund is sold and another fund is bought.
 * The sell side picks from the client's holdings in fundList. The buy side picks from
 * fundModelList, which can be narrowed to the house chosen from fundHouseList. The setters fill
 * these lists from web responses. Public string fields keep the current selections, and lookup
 * methods turn them into names, house IDs and currency, returning "Error" when nothing matches.
 * initUIData must run before any setter or getter, since only it allocates the lists. Some
 * sell-side lookups read the session-wide lists in TradeSessionManager instead of this object's
 * lists.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.net.TradeSessionManager;

import java.util.ArrayList;
import java.util.List;

public class switch_fund_model {
	
	/**
	 * When true and selectedFundHouseID is non-empty, the four code and name array getters keep
	 * only funds of that house.
	 */
	public boolean isSelectByHouse;
	public String selectedFundCodeOnSell;
	/**
	 * House for the buy side: "" means no house filter, and "Error" comes from
	 * getSelectedFundHouseID for an unknown name; isValideData rejects both values.
	 */
	public String selectedFundHouseID;
	public ArrayList<fund_house> fundHouseList;
	/**
	 * Sell-side holdings; their house IDs come from the session fund list, not from the holding
	 * response.
	 */
	public ArrayList<fund_model> fundList;
	/**
	 * Buy-side candidates, which carry their own house IDs.
	 */
	public ArrayList<fund_model> fundModelList;
	public String selectedFundCodeOnBuy;
	
	/**
	 * selectedDividend holds the code "R" or "C", and selectedDividendName holds the matching
	 * label at the same index; dividendType is the fund's class letter that decides which options
	 * exist.
	 */
	public String selectedDividend;
	public String selectedDividendName;
	public String dividendType;
	
	/**
	 * -1 is shown as zero by toKeyValueList, and isValideData requires a value above zero.
	 */
	public double inputtedQty;

	public static final String BS_FLAG_BUY = "B";

	public static final String BS_FLAG_SELL = "S";

	public static final String ORDER_ACTION_ADD = "0";

	public static final String ORDER_ACTION_UPDATE = "1";

	public static final String ORDER_ACTION_CANCEL = "2";
	
	
	public static final String NEW_ORDER_BUY_ENABLED = "10";
	
	public static final String NEW_ORDER_SELL_ENABLED	=	"11";
	
	public static final String NEW_ORDERBUYSELL_ENABLED = "12";
	
	
	
	Context context;
	
	public switch_fund_model(Context context)
	{
		this.context=context;
	}

	/**
	 * Builds the confirmation rows in a fixed order: sell header, house, code, name, quantity and
	 * an optional redemption fee, then buy header, house, code, name, order amount, dividend class
	 * and optional fees, then two hidden spacer rows. A fee row is left out when its argument is
	 * null or empty.
	 */
	public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String amt, String balUnit, String dividendClass, String buyfee, String sellfee, String securitize_fee)
	{
		ArrayList<KeyValueInputListEntryModel> kVList =  new ArrayList<KeyValueInputListEntryModel>();
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"dummy sell", 
				"text", 
				"",
				context.getResources().getString(AppResources.StringIds.sellSectionLabel), 
				""));
		
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"fund_house", 
				"text", 
				getSelectedFundHouseName(),
				context.getResources().getString(AppResources.StringIds.fundHouseLabel), 
				getSelectedFundHouseName()));
		
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"fund_code", 
				"text", 
				this.selectedFundCodeOnSell,
				context.getResources().getString(AppResources.StringIds.fundCodeLabel), 
				this.selectedFundCodeOnSell));
		
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"fund_name", 
				"text", 
				getSelectedFundNameFromCodeForSell(),
				context.getResources().getString(AppResources.StringIds.fundNameLabel), 
				getSelectedFundNameFromCodeForSell()));
		
	
		// For inputtedQty 1500.0, the shown value is formatString3("1500.0") and the raw value is
		// "1500.0". For -1 they are "0" and "0.0", because the ternary promotes the int 0 to
		// double.
		kVList.add(KeyValueInputListEntryModel.newInstance(
					"qty", 
					"text", 
					(this.inputtedQty!=-1?AppUtil.formatString3(this.inputtedQty+""):"0"),
					context.getResources().getString(AppResources.StringIds.quantityLabel), 
					(this.inputtedQty!=-1?this.inputtedQty:0)+""));
		
		if(sellfee!=null&&!sellfee.equals(""))
		{		
			kVList.add(KeyValueInputListEntryModel.newInstance(
					"redempetion_free", 
					"text", 
					sellfee,
					context.getResources().getString(AppResources.StringIds.redemptionFeeLabel), 
					sellfee	));
		}
		
		
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"dummy buy", 
				"text", 
				"",
				context.getResources().getString(AppResources.StringIds.buySectionLabel), 
				""));

		kVList.add(KeyValueInputListEntryModel.newInstance(
				"fund_house", 
				"text", 
				getSelectedFundHouseNameFromHouseID(),
				context.getResources().getString(AppResources.StringIds.fundHouseLabel), 
				getSelectedFundHouseNameFromHouseID()));
		
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"fund_code", 
				"text", 
				this.selectedFundCodeOnBuy,
				context.getResources().getString(AppResources.StringIds.fundCodeLabel), 
				this.selectedFundCodeOnBuy));
		
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"fund_name", 
				"text", 
				getSelectedFundNameFromCodeForBuy(),
				context.getResources().getString(AppResources.StringIds.fundNameLabel), 
				getSelectedFundNameFromCodeForBuy()));

		
		
		// The shown value is a fixed placeholder; the other value joins the buy fund's currency
		// and balUnit, for example "USD 100", or "Error 100" when the buy code is not in
		// fundModelList.
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"order_amount", 
				"text", 
				"-----",
				context.getResources().getString(AppResources.StringIds.orderAmountLabel), 
				getSelectedFundCurrency() + " " + balUnit));
		
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"dividend_class", 
				"text", 
				dividendClass,
				context.getResources().getString(AppResources.StringIds.dividendClassLabel), 
				dividendClass));

		if(buyfee!=null&&!buyfee.equals(""))
		{		
				
			kVList.add(KeyValueInputListEntryModel.newInstance(
					"subscription_free", 
					"text", 
					buyfee,
					context.getResources().getString(AppResources.StringIds.subscriptionFeeLabel), 
					buyfee));
		}
		
		// This row reuses the key "subscription_free", so two rows can share a key when both fees
		// are given.
		if(securitize_fee!=null&&!securitize_fee.equals(""))
		{	
			kVList.add(KeyValueInputListEntryModel.newInstance(
					"subscription_free", 
					"text", 
					securitize_fee,
					context.getResources().getString(AppResources.StringIds.additionalFeeLabel), 
					securitize_fee));
		}
		
		kVList.add(KeyValueInputListEntryModel.newInstance(
				"spacer0", 
    			"hidden", 
    			"value",
    			"spacer0",
    			"value"));
    	
    	kVList.add(KeyValueInputListEntryModel.newInstance(
    			"spacer1", 
    			"hidden", 
    			"value",
    			"spacer1",
    			"value"));
		
		return kVList;
		
	}
	
	/**
	 * Maps null to "" so that fields built from web data are never null, which the equals calls on
	 * those fields rely on.
	 */
	private String inputValue(String value)
	{
		if(value==null||value.equals(""))
		{
			return "";
		}
		return value;
	}
	
	
	/**
	 * Allocates the three lists as well as clearing the selections, so it must run before the
	 * setters, which call clear() on the lists.
	 */
	public void initUIData()
	{
		isSelectByHouse = false;
		selectedFundCodeOnSell = "";     
		selectedFundHouseID="";
		selectedFundCodeOnBuy="";
		
		selectedDividend="";
		selectedDividendName="";
		dividendType="";
		
		inputtedQty=0;

		fundList= new ArrayList<fund_model>();
		fundModelList= new ArrayList<fund_model>();
		fundHouseList= new ArrayList<fund_house>();		
	}
	
	/**
	 * Clears only the selections and keeps the loaded lists.
	 */
	public void reset()
	{
		isSelectByHouse = false;
		selectedFundCodeOnSell = "";     
		selectedFundHouseID="";
		selectedFundCodeOnBuy="";
		
		selectedDividend="";
		selectedDividendName="";
		dividendType="";
		
		inputtedQty=0;

	}

	/**
	 * Replaces the house list with the response items, in response order.
	 */
	public void setFundHouseListFromWeb(List<fundhouse_enq_response_item> feritem)
	{
		fundHouseList.clear();
		for (fundhouse_enq_response_item fhmitem : feritem) {
			
			fund_house fundHouse = new fund_house();
			fundHouse.fundHouseID = inputValue(fhmitem.fund_house_id);
			fundHouse.fundHouseName = inputValue(fhmitem.fund_house_name);
			
			fundHouseList.add(fundHouse);
			
		}
	}
	
	public void setFundListFromWeb(clientfundholding_enq_response cfitem)
	{
		fundList.clear();

		List<clientfundholding_enq_response_item> cfritem=cfitem.getItem();	
		
		for (clientfundholding_enq_response_item cfmitem : cfritem) {
			
			fund_model fundModel = new fund_model();
			
			fundModel.fundCurrency = inputValue(cfmitem.ccy);
			fundModel.fundDividend = inputValue(cfmitem.dividend_class);
			
			fundModel.fundCode = inputValue(cfmitem.product_code);
			fundModel.fundName = inputValue(cfmitem.product_name);
			// The holding item has no house ID, so it is looked up by product code; "" results
			// when the session list is null or has no match.
			fundModel.fundHouseID = getFundHouseIDFromSession(fundModel.fundCode);
			
			fundList.add(fundModel);
			
			
			
		}		
		
	}
	
	/**
	 * Resolves a held fund's house through the session-wide fund list, or "" when not found.
	 */
	private String getFundHouseIDFromSession(String productCode)
	{
		// A linear scan in which the first matching product code wins.
		if (TradeSessionManager.getInstance().getFundList() == null) return "";
		for (fund_enq_response_item fmitem : TradeSessionManager.getInstance().getFundList()) {
			if (productCode.equals(fmitem.product_code))
			{
				return inputValue(fmitem.fund_house_id);
			}
		}
		return "";
	}
	
	/**
	 * Buy-side candidates. These carry fundHouseID from the response, which the house filters
	 * and updateSelectedFundHouseID read.
	 */
	public void setFundModelListFromWeb(List<fund_enq_response_item> feritem)
	{
		fundModelList.clear();
		for (fund_enq_response_item fmitem : feritem) {
			
			fund_model fundModel = new fund_model();
			
			fundModel.fundHouseID = inputValue(fmitem.fund_house_id);
			fundModel.fundCurrency = inputValue(fmitem.ccy);
			fundModel.fundDividend = inputValue(fmitem.dividend_class);
			
			fundModel.fundCode = inputValue(fmitem.product_code);
			fundModel.fundName = inputValue(fmitem.product_name);
			
			fundModelList.add(fundModel);
			
			
		}
	}
	
	/**
	 * Treats "" and the "Error" sentinel as missing; a null argument throws.
	 */
	public boolean isErrorData(String data)
	{
		return data.equals("")||data.equals("Error");
	}
	
	/**
	 * Checks that the sell fund, house and buy fund are all set and that the quantity is positive;
	 * the dividend choice is not checked.
	 */
	public boolean isValideData()
	{
		
		if (isErrorData(selectedFundCodeOnSell)
				||isErrorData(selectedFundHouseID)
				||isErrorData(selectedFundCodeOnBuy)
				)
		{
			return false;
		}
		
		
		if(inputtedQty<=0)
		{
			return false;
		}
			
		return true;
	}

	public ArrayList<String> getFundHouseNameArray()
	{		
		ArrayList<String> fundHouseNameArray= new ArrayList<String>();

		for (fund_house fm : fundHouseList) {
			fundHouseNameArray.add(fm.fundHouseName);
		}
		
		return fundHouseNameArray;
		
	}
	
	public ArrayList<String> getFundCodeArray()
	{		
		ArrayList<String> fundCodeArray= new ArrayList<String>();

		// The filter applies only when both conditions hold: with isSelectByHouse false, every
		// fund is listed even if a house ID is set.
		boolean isFilterByHouse = selectedFundHouseID != null && !selectedFundHouseID.equals("") && isSelectByHouse;
		
		for (fund_model fm : fundList) {
			
			if ( isFilterByHouse && !fm.fundHouseID.equals(selectedFundHouseID)) {
				continue;
			}
			fundCodeArray.add(fm.fundCode);
		}
		return fundCodeArray;
	}
	
	public ArrayList<String> getFundNameArray()
	{		
		ArrayList<String> fundNameArray= new ArrayList<String>();

		boolean isFilterByHouse = selectedFundHouseID != null && !selectedFundHouseID.equals("") && isSelectByHouse;
		
		for (fund_model fm : fundList) {
			
			if ( isFilterByHouse && !fm.fundHouseID.equals(selectedFundHouseID)) {
				continue;
			}
			fundNameArray.add(fm.fundName);
		}
		return fundNameArray;
	}
	
	public ArrayList<String> getFundCodeArrayForBuy()
	{		
		ArrayList<String> fundCodeArray= new ArrayList<String>();
		
		boolean isFilterByHouse = selectedFundHouseID != null && !selectedFundHouseID.equals("") && isSelectByHouse;
		
		for (fund_model fm : fundModelList) {
								
			if ( isFilterByHouse && !fm.fundHouseID.equals(selectedFundHouseID)) {
				continue;
			} 
			
			fundCodeArray.add(fm.fundCode);
			
		}
		return fundCodeArray;
	}
	
	public ArrayList<String> getFundNameArrayForBuy()
	{		
		ArrayList<String> fundNameArray= new ArrayList<String>();

		boolean isFilterByHouse = selectedFundHouseID != null && !selectedFundHouseID.equals("") && isSelectByHouse;
		
		for (fund_model fm : fundModelList) {
			
			if ( isFilterByHouse && !fm.fundHouseID.equals(selectedFundHouseID)){
				continue;
			}
			fundNameArray.add(fm.fundName);
		}
		return fundNameArray;
	}
	
	/**
	 * The index is a position in the filtered sell list; the name and code arrays come from the
	 * same list and filter, so index i in either one maps to the same fund. -1 gives "", and an
	 * index outside the list throws.
	 */
	public String getSelectedFundCodefromName(int code)
	{
		if (code == -1)  return "";
		
		return getFundCodeArray().get(code);
	}
	
	public String getSelectedFundCodefromCode(int code)
	{
		if (code == -1)  return "";
		
		return getFundCodeArray().get(code);
	}
	
	public String getSelectedFundCodefromNameForBuy(int code)
	{
		if (code == -1)  return "";
		
		return getFundCodeArrayForBuy().get(code);
	}
	
	/**
	 * Unlike the other three index lookups, -1 is not mapped to "" here, so it throws.
	 */
	public String getSelectedFundCodefromCodeForBuy(int code)
	{
		return getFundCodeArrayForBuy().get(code);
	}
	
	/**
	 * The localized "any house" label maps to "" (no filter), a matched name to its ID, and an
	 * unknown name to "Error".
	 */
	public String getSelectedFundHouseID(String fundHouseName)
	{
		if(fundHouseName.equals(context.getResources().getString(AppResources.StringIds.anyFundHouseLabel)))
			return "";
		
		for (fund_house fm : fundHouseList) {

			if (fm.fundHouseName.equals(fundHouseName))
			{
				return fm.fundHouseID;
			}
		}
		
		
		return "Error";
	}
	
	
	
	/**
	 * Resolves the sell fund's house in two steps through the session lists: sell code to house
	 * ID, then house ID to name. If either step finds nothing, the result is "Error".
	 */
	public String getSelectedFundHouseName()
	{
		List<fundhouse_enq_response_item> feritem =TradeSessionManager.getInstance().getFundHouseList();
		String code=getSelectedFundHouseIDFromCodeForSell();
		
		for(fundhouse_enq_response_item fhitem:feritem)
		{
			if (fhitem.fund_house_id.equals(code))
			{
				return  fhitem.fund_house_name;
			}	
		}			
		
		return "Error";
	}
	
	public String getSelectedFundHouseNameFromHouseID()
	{
		
		for (fund_house fm : fundHouseList) {

			if (fm.fundHouseID.equals(selectedFundHouseID))	
			{
				return fm.fundHouseName;
			}
		}
			
		return "Error";
	}
	
	
	public String getSelectedFundHouseIDFromCodeForSell()
	{
		List<fund_enq_response_item> feritem =TradeSessionManager.getInstance().getFundList();
		
		for (fund_enq_response_item fmitem : feritem) {
			
			if (fmitem.product_code.equals(selectedFundCodeOnSell))
			{
				return fmitem.fund_house_id;
			}
			
		}		
		return "Error";
	}	
	
	public String getSelectedFundNameFromCodeForSell()
	{
		for (fund_model fm : fundList) {
			
			if (fm.fundCode.equals(selectedFundCodeOnSell))
			{
				return fm.fundName;
			}
		}			
		return "Error";
	}
	
	/**
	 * Scans the buy candidates for the buy code and returns the house ID of the first match, or
	 * "Error".
	 */
	public String getSelectedFundHouseIDFromCodeForBuy()
	{
		 if( this.getSelectedFundCodeOnBuy().equals(selectedFundCodeOnBuy))
		 {
			
			 for (fund_model fm : fundModelList) {
					
					if (fm.fundCode.equals(selectedFundCodeOnBuy))
					{								
						return fm.fundHouseID;
					}					
				}
			 return "Error";

		 }
		 
		 return this.getSelectedFundCodeOnBuy();
		 
	}	
	
	public String getSelectedFundNameFromCodeForBuy()
	{	
		
		if( this.getSelectedFundCodeOnBuy().equals(selectedFundCodeOnBuy))
		{
			for (fund_model fm : fundModelList) {
				
				if (fm.fundCode.equals(selectedFundCodeOnBuy))
				{
					return fm.fundName;	
				}					
			}
			return "Error";
		}
		return this.getSelectedFundCodeOnBuy();
	}
	
	public String getSelectedFundCurrency()
	{	
		for (fund_model fm : this.fundModelList) 
		{
			if (fm.fundCode.equals(this.selectedFundCodeOnBuy))
			{
				
				return fm.fundCurrency;	
			}
		}

		return "Error";
	}
	
	
	/**
	 * Takes dividendType from the buy fund, with the last match winning, then preselects option 0
	 * and returns its label. For example, "A" yields the reinvest and cash options, sets
	 * selectedDividend to "R" and returns the reinvest label. If no buy fund matches, dividendType
	 * and the selections stay as they were before the option step.
	 */
	public String setUpDividendValue()
	{
		for (fund_model fm : this.fundModelList) 
		{
			if (fm.fundCode.equals(this.selectedFundCodeOnBuy))
			{
				this.dividendType = fm.fundDividend;
				this.selectedDividendName = "";
				this.selectedDividend = "";

			}		
		}  
		
		
		ArrayList<String> divArray = getDividendArray();
		String firstValue = "";
		if(divArray.size()>0)
		{
			setSelecteeDividend(0);
			firstValue = divArray.get(0);
		}
		
		return firstValue;
	}
	
	public String getSelectedFundCodeOnSell()
	{
		if(this.selectedFundCodeOnSell.equals(""))
		{
			return "";
		}
		return this.selectedFundCodeOnSell;
	}
	
	public String getSelectedFundCodeOnBuy()
	{
		if(this.selectedFundCodeOnBuy.equals(""))
		{
			return "";
		}
		return this.selectedFundCodeOnBuy;
	}
	
	/**
	 * An empty buy code clears the house; an unmatched code leaves the previous house in place;
	 * with duplicate codes the last match wins.
	 */
	public void updateSelectedFundHouseID()
	{
		if(this.selectedFundCodeOnBuy.equals(""))
		{
			this.selectedFundHouseID = "";
		}
		for (fund_model fm : this.fundModelList) 
		{
			if (fm.fundCode.equals(this.selectedFundCodeOnBuy))
			{
				this.selectedFundHouseID = fm.fundHouseID;
			}		
		}  
	}
	
	/**
	 * Must stay index-aligned with getDividendTypeArray: "A" gives reinvest then cash, "C" and "R"
	 * give one entry each, and "N" or any other letter gives none.
	 */
	public ArrayList<String> getDividendArray()
	{
		ArrayList<String> divArray = new ArrayList<String>();
		if(this.dividendType.equals("A"))
		{
			divArray.add(context.getResources().getString(AppResources.StringIds.reinvestDividendLabel)); //Reinvest Dividend
			divArray.add(context.getResources().getString(AppResources.StringIds.cashDividendLabel)); //Cash Dividend
		}
		else if(this.dividendType.equals("N"))
		{
			// no dividend options
		}
		else if(this.dividendType.equals("C"))
		{
			divArray.add(context.getResources().getString(AppResources.StringIds.cashDividendLabel));//Cash Dividend
		}
		else if(this.dividendType.equals("R"))
		{
			divArray.add(context.getResources().getString(AppResources.StringIds.reinvestDividendLabel)); //Reinvest Dividend
		}
		return divArray;
	}
	
	public ArrayList<String> getDividendTypeArray()
	{
		ArrayList<String> divArray = new ArrayList<String>();
		if(this.dividendType.equals("A"))
		{
			divArray.add("R"); //Reinvest Dividend
			divArray.add("C"); //Cash Dividend
		}
		else if(this.dividendType.equals("N"))
		{
			// no dividend options
		}
		else if(this.dividendType.equals("C"))
		{
			divArray.add("C");//Cash Dividend
		}
		else if(this.dividendType.equals("R"))
		{
			divArray.add("R"); //Reinvest Dividend
		}
		
		return divArray;
	}
	
	/**
	 * Appends 10 houses and 80 funds built by their testing methods, without clearing the lists
	 * first.
	 */
	public void testing()
	{
		for (int i = 0; i < 10; i++ ) {
			
			fund_house fm = new fund_house();
			fm.testing(i);	
			
			fundHouseList.add(fm);
	
		}
		
		for (int i = 0; i < 80; i++) {
			fund_model fm = new fund_model();
			fm.testing(i);	
			
			fundList.add(fm);
			
		}
		
	}

	/**
	 * Reads the label and the code at the same index from the two parallel arrays; an index
	 * outside them throws.
	 */
	public void setSelecteeDividend(int selectedDividend) 
	{
		ArrayList<String> DividendArray =  this.getDividendArray();
		ArrayList<String> TypeArray =  this.getDividendTypeArray();
		
		
		this.selectedDividendName =DividendArray.get(selectedDividend);
		this.selectedDividend = TypeArray.get(selectedDividend);
	}
	
	
		
		

	
	
}
