/*
 * Holds the state of a fund subscription form: the fund houses and funds loaded from enquiry
 * responses, plus the user's chosen house, fund code, dividend option and amount. The lists start
 * null, so initUIData must run before the list setters or getters. Pickers are fed by the
 * house-name, fund-code and fund-name arrays, and the code and name arrays are filtered by house
 * only when choosing by house. Lookups keyed on selectedFundCode scan fundModelList and return the
 * "Error" sentinel on no match, which isErrorData then rejects. setUpDividendValue must follow any
 * change of fund code so the dividend options match that fund, and toKeyValueList turns the
 * finished selection into display rows.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import hk.com.lanberel.AppUtil;
import hk.com.lanberel.res.AppResources;

import java.util.ArrayList;
import java.util.List;

public class buy_fund_model {

    /**
     * Used only to resolve label strings from resources, in toKeyValueList, getSelectedFundHouseID
     * and getDividendArray.
     */
    Context context;

    /**
     * When true and selectedFundHouseID is non-empty, getFundCodeArray and getFundNameArray return
     * only that house's funds; otherwise they return every fund.
     */
    public boolean isSelectByHouse = false;
    public String selectedFundHouseID;
    public String selectedFundCode;
    /**
     * isValideData accepts only amounts strictly greater than zero.
     */
    public double inputtedAmount = 0.0;

    public final static String BS_FLAG_BUY = "B";
    public final static String BS_FLAG_SELL = "S";
    public final static String NEW_ORDER_BUY_ENABLED = "10";
    public final static String NEW_ORDER_SELL_ENABLED = "11";
    public final static String NEW_ORDERBUYSELL_ENABLED = "12";
    public final static String  ORDER_ACTION_ADD = "0";
    public final static String  ORDER_ACTION_UPDATE = "1";
    public final static String  ORDER_ACTION_CANCEL = "2";


    public String selectedDividend;
    public String selectedDividendName;
    /**
     * Copied from the chosen fund's dividend class by setUpDividendValue; "A", "C", "R" and "N"
     * select the options built by getDividendArray and getDividendTypeArray.
     */
    public String dividendType;

    /**
     * Both lists stay null until initUIData creates them; reset leaves them untouched.
     */
    public ArrayList<fund_model> fundModelList = null;
    public ArrayList<fund_house> fundHouseList = null;

    public buy_fund_model(Context context) {
        this.context = context;
    }

    /**
     * Each row carries a display value and a raw value. They differ only for the order amount,
     * where the display uses AppUtil.formatString3(amount) and the raw value keeps the amount as
     * given, both prefixed by the fund currency and a space; for example currency "USD" and amount
     * "1000" give the raw value "USD 1000". The house, name and currency come from lookups, so an
     * unmatched selection shows "Error" in those rows.
     */
    public ArrayList<KeyValueInputListEntryModel> toKeyValueList(String orderType, String amount, String dividendClass, String subscriptionFee) {
        ArrayList<KeyValueInputListEntryModel> keyValueInputListEntryModels = new ArrayList<>();
        String amountDisplay = AppUtil.formatString3(amount);
        keyValueInputListEntryModels.add(KeyValueInputListEntryModel.newInstance("fund_house", "text", getSelectedFundHouseNameFromHouseID(), context.getResources().getString(AppResources.StringIds.fundHouseLabel), getSelectedFundHouseNameFromHouseID()));
        keyValueInputListEntryModels.add(KeyValueInputListEntryModel.newInstance("fund_code", "text", selectedFundCode, context.getResources().getString(AppResources.StringIds.fundCodeLabel), selectedFundCode));
        keyValueInputListEntryModels.add(KeyValueInputListEntryModel.newInstance("fund_name", "text", getSelectedFundNameFromCode(), context.getResources().getString(AppResources.StringIds.fundNameLabel), getSelectedFundNameFromCode()));

        keyValueInputListEntryModels.add(KeyValueInputListEntryModel.newInstance("order_amount", "text", getSelectedFundCurrency() + " " + amountDisplay, context.getResources().getString(AppResources.StringIds.orderAmountLabel), getSelectedFundCurrency() + " " + amount));
        keyValueInputListEntryModels.add(KeyValueInputListEntryModel.newInstance("dividend_class", "text", dividendClass,context.getResources().getString(AppResources.StringIds.dividendClassLabel), dividendClass));
        keyValueInputListEntryModels.add(KeyValueInputListEntryModel.newInstance("subscription_free", "text", subscriptionFee, context.getResources().getString(AppResources.StringIds.subscriptionFreeLabel), subscriptionFee));

        // Two hidden spacer rows always close the list.
        keyValueInputListEntryModels.add(KeyValueInputListEntryModel.newInstance("spacer0", "hidden", "value", "spacer0", "value"));
        keyValueInputListEntryModels.add(KeyValueInputListEntryModel.newInstance("spacer1", "hidden", "value", "spacer1", "value"));


        return keyValueInputListEntryModels;
    }

    /**
     * Replaces both lists with new empty ones as well as clearing the selection, so it must run
     * before setFundHouseListFromWeb or setFundModelListFromWeb.
     */
    public void initUIData() {
        isSelectByHouse = false;
        selectedFundHouseID = "";
        selectedFundCode = "";
        inputtedAmount = 0.0;
        selectedDividend = "";
        selectedDividendName = "";
        dividendType = "";
        fundModelList = new ArrayList<>();
        fundHouseList = new ArrayList<>();
    }

    /**
     * Clears only the selection and keeps the loaded lists, so the pickers stay filled.
     */
    public void reset() {
        isSelectByHouse = false;
        selectedFundHouseID = "";
        selectedFundCode = "";
        inputtedAmount = 0.0;
        selectedDividend = "";
        selectedDividendName = "";
        dividendType = "";
    }



    /**
     * Treats both the empty string and the "Error" sentinel from the lookups as invalid; a null
     * input throws NullPointerException from equals.
     */
    public boolean isErrorData(String inputString) {
        new StringBuilder("----------isErrorData (").append(inputString).append(")").append(inputString.equals("") || inputString.equals("Error"));
        return (inputString.equals("") || inputString.equals("Error"));
    }

    /**
     * The house ID and fund code must both pass isErrorData and the amount must be positive; the
     * dividend is not checked. For example, house "H1", code "F1" and amount 0.0 give false.
     */
    public boolean isValideData() {
        new StringBuilder("----------isValideData ").append(selectedFundHouseID).append("-----").append(selectedFundCode).append("-----").append(selectedDividend);
        if (!isErrorData(selectedFundHouseID) && !isErrorData(selectedFundCode)) {
            new StringBuilder("inputtedAmount----------isValideData ------").append(inputtedAmount);
            if (inputtedAmount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears first, so a repeated response replaces the houses rather than appending to them.
     */
    public void setFundHouseListFromWeb(List<fundhouse_enq_response_item> fundhouse_enq_response_select) {
        fundHouseList.clear();
        for (fundhouse_enq_response_item item : fundhouse_enq_response_select) {
            fund_house fundHouse = new fund_house();
            fundHouse.fundHouseID = inputValue(item.fund_house_id);
            fundHouse.fundHouseName = inputValue(item.fund_house_name);
            fundHouseList.add(fundHouse);
        }
    }

    /**
     * Maps null to "", so the equals calls on IDs, codes and names elsewhere never run on null
     * fields.
     */
    private String inputValue(String inputString) {
        return (inputString == null || inputString.equals("")) ? "" : inputString;
    }

    /**
     * Clears first as well; each response item supplies the house ID, currency, dividend class,
     * code and name of one fund.
     */
    public void setFundModelListFromWeb(List<fund_enq_response_item> fund_enq_response_select) {
        fundModelList.clear();
        for (fund_enq_response_item item : fund_enq_response_select) {
            fund_model fundModel = new fund_model();
            new StringBuilder("------fundModel.fundHouseID  : ").append(item.fund_house_id);
            fundModel.fundHouseID = inputValue(item.fund_house_id);
            fundModel.fundCurrency = inputValue(item.ccy);
            fundModel.fundDividend = inputValue(item.dividend_class);
            fundModel.fundCode = inputValue(item.product_code);
            fundModel.fundName = inputValue(item.product_name);
            fundModelList.add(fundModel);
        }
    }

    public ArrayList<String> getFundHouseNameArray() {
        ArrayList<String> tmpStringArray = new ArrayList<>();
        for (fund_house item : fundHouseList) {
            tmpStringArray.add(item.fundHouseName);

        }
        return tmpStringArray;
    }

    public ArrayList<String> getFundCodeArray() {
        ArrayList<String> tmpStringArray = new ArrayList<>();
        // The filter is off when the house ID is null or empty, which includes the "" that
        // getSelectedFundHouseID returns for the all-houses label.
        boolean flag = selectedFundHouseID == null || selectedFundHouseID.equals("") || !isSelectByHouse ? false : true;
        new StringBuilder("fundmodel.fundHouseID:this.selectedFundHouseID:  ").append(selectedFundHouseID);

        for (fund_model fundModel : fundModelList) {

            if (flag) {

                new StringBuilder("fundmodel.fundHouseID: ").append(fundModel.fundHouseID);
                if (fundModel.fundHouseID.equals(selectedFundHouseID)) {
                    tmpStringArray.add(fundModel.fundCode);
                }
            } else {
                tmpStringArray.add(fundModel.fundCode);
            }
        }
        return tmpStringArray;
    }

    /**
     * Uses the same list order and the same filter as getFundCodeArray, so index i in the name
     * picker names the fund whose code is at index i in the code array.
     */
    public ArrayList<String> getFundNameArray() {
        ArrayList<String> tmpStringArray = new ArrayList<>();
        boolean flag = selectedFundHouseID == null || selectedFundHouseID.equals("") || !isSelectByHouse ? false : true;

        for (fund_model fundModel : fundModelList) {
            if (flag) {
                if (fundModel.fundHouseID.equals(selectedFundHouseID)) {
                    tmpStringArray.add(fundModel.fundName);
                }
            } else {
                tmpStringArray.add(fundModel.fundName);
            }
        }
        return tmpStringArray;
    }

    /**
     * Maps a picker label to a house ID. The all-houses label gives "" so that no filtering
     * happens, and an unknown name gives "Error"; with duplicate names the first one wins.
     */
    public String getSelectedFundHouseID(String fundHouseName) {
        if (!fundHouseName.equals(context.getResources().getString(AppResources.StringIds.allFundHouses))) {
            for (fund_house item : fundHouseList) {
                if (item.fundHouseName.equals(fundHouseName))
                    return item.fundHouseID;
            }
        } else {
            return "";
        }
        return "Error";
    }

    /**
     * The index is applied to the current filtered code array, so it must come from a picker built
     * under the same house filter. -1 gives "", and an index past the end throws
     * IndexOutOfBoundsException.
     */
    public String getSelectedFundCodefromName(int selectedIndex) {
        return selectedIndex == -1 ? "" : getFundCodeArray().get(selectedIndex);
    }

    /**
     * Resolves the index against the same filtered code array as getSelectedFundCodefromName.
     */
    public String getSelectedFundCodefromCode(int selectedIndex) {
        return selectedIndex == -1 ? "" : getFundCodeArray().get(selectedIndex);
    }

    public void updateSelectedFundHouseID(String fundHouseID) {
    }

    /**
     * Returns the first matching house's name; toKeyValueList shows "Error" when nothing matches.
     */
    public String getSelectedFundHouseNameFromHouseID() {
        for (fund_house item : fundHouseList) {
            if (item.fundHouseID.equals(selectedFundHouseID))
                return item.fundHouseName;
        }
        return "Error";
    }

    /**
     * Returns the house ID of the first fund whose code matches, or "Error".
     */
    public String getSelectedFundHouseIDFromCode() {
        for (fund_model fundModel : fundModelList) {
            if (fundModel.fundCode.equals(selectedFundCode)) {
                return fundModel.fundHouseID;
            }
        }
        return "Error";
    }

    public String getSelectedFundNameFromCode() {
        for (fund_model fundModel : fundModelList) {
            if (fundModel.fundCode.equals(selectedFundCode)) {
                return fundModel.fundName;
            }
        }
        return "Error";
    }

    /**
     * Supplies the currency prefix of the order amount in toKeyValueList.
     */
    public String getSelectedFundCurrency() {
        for (fund_model fundModel : fundModelList) {
            if (fundModel.fundCode.equals(selectedFundCode)) {
                return fundModel.fundCurrency;
            }
        }

        return "Error";
    }

    /**
     * The loop does not break, so the last fund with a matching code sets dividendType. If no fund
     * matches, the old dividendType and selection stay. The first option is then preselected and
     * its label returned; for example type "A" selects the reinvest label with code "R". "N" or an
     * unknown type gives "".
     */
    public String setUpDividendValue() {
        for (fund_model fundModel : fundModelList) {
            if (fundModel.fundCode.equals(selectedFundCode)) {
                dividendType = fundModel.fundDividend;
                selectedDividendName = "";
                selectedDividend = "";
            }
        }
        ArrayList<String> dividendArray = getDividendArray();
        if (dividendArray.size() > 0) {
            setSelecteeDividend(0);
            return dividendArray.get(0);
        }
        return "";
    }

    /**
     * Both arrays list their options in the same order, so one index keeps the label and its code
     * paired; an out-of-range index throws.
     */
    public void setSelecteeDividend(int selectedIndex) {
        selectedDividendName = getDividendArray().get(selectedIndex);
        selectedDividend = getDividendTypeArray().get(selectedIndex);
    }


    /**
     * An empty code clears the house ID. A code that matches no fund leaves the ID unchanged, and
     * when several funds match, the last one wins.
     */
    public void updateSelectedFundHouseID() {
        if (selectedFundCode.equals(""))
            selectedFundHouseID = "";
        for (fund_model fundModel : fundModelList) {
            if (fundModel.fundCode.equals(selectedFundCode)) {
                selectedFundHouseID = fundModel.fundHouseID;
            }
        }
    }


    public String getSelectedFundCode() {
        return selectedFundCode.equals("") ? "" : selectedFundCode;
    }

    /**
     * "A" gives the reinvest then cash labels, "C" gives cash, "R" gives reinvest, and "N" or any
     * other value gives an empty list.
     */
    public ArrayList<String> getDividendArray() {
        ArrayList<String> dividendList = new ArrayList<>();

        if (dividendType.equals("A")){
            dividendList.add(context.getResources().getString(AppResources.StringIds.reinvestLabel));
            dividendList.add(context.getResources().getString(AppResources.StringIds.cashLabel));
        }
        else if (dividendType.equals("N")){
        }
        else if (dividendType.equals("C")){
            dividendList.add(context.getResources().getString(AppResources.StringIds.cashLabel));
        }
        else if (dividendType.equals("R")){
            dividendList.add(context.getResources().getString(AppResources.StringIds.reinvestLabel));
        }
        return dividendList;
    }

    /**
     * Gives the codes in the same order as the labels of getDividendArray; "A" yields "R" then
     * "C".
     */
    public ArrayList<String> getDividendTypeArray() {

        ArrayList<String> dividendList = new ArrayList<>();
        if (dividendType.equals("A")) {
            dividendList.add("R");
            dividendList.add("C");
        }
        else if (dividendType.equals("N")){
        }
        else if (dividendType.equals("C")){
            dividendList.add("C");
        }
        else if (dividendType.equals("R")){
            dividendList.add("R");
        }

        return dividendList;
    }



    /**
     * Appends 10 sample houses and 80 sample funds built by their own testing methods without
     * clearing first, so the lists must already exist.
     */
    public void testing() {
        for (int i = 0; i < 10; i++) {
            fund_house fundHouse = new fund_house();
            fundHouse.testing(i);
            fundHouseList.add(fundHouse);
        }
        for (int i = 0; i < 8 * 10;i++) {
            fund_model fundModel = new fund_model();
            fundModel.testing(i);
            fundModelList.add(fundModel);
        }
    }

    public void filteredFundModelList(String filter) {
    }


}
