/*
 * Models one row of a key/value order list: key says which field the row is, type says whether the
 * row is an editable input, read-only text or a hidden carrier, value is what is shown, title is
 * the label and hidden holds the value kept for the row. OrderInputOrderModel.toKeyValueList
 * builds these rows through newInstance. Its handle*Order methods read maps keyed by the same KEY_
 * constants. newInstance is the only place that enforces a rule: input rows never keep a hidden
 * value.
 */
package hk.com.lanberel.xml.model;

public class KeyValueInputListEntryModel {
    /* Entry types; input entries carry no hidden value */

    public static final String TYPE_INPUT = "input";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_HIDDEN = "hidden";
    public static final String KEY_ORDER_NO = "order_no";

    public static final String KEY_PRODUCT_CODE ="product_code";
    public static final String KEY_PRODUCT_NAME ="product_name";
    public static final String KEY_EXCHANGE_CODE ="exchange_code";
    /**
     * The same "qty" string is also used by FUND_ORDER_KEY_QTY and BOND_ORDER_KEY_QTY, so a map
     * keyed by these strings cannot tell the three quantities apart.
     */
    public static final String KEY_QTY = "qty";
    public static final String KEY_PRICE = "price";
    public static final String KEY_STOP_PRICE ="stop_price";
    public static final String KEY_TRIGGER_PRICE ="trigger_price";
    public static final String KEY_ORDER_TYPE ="order_type";
    public static final String KEY_BS_FLAG = "bs_flag";
    public static final String KEY_ORDER_VALIDITY ="order_validity";
    public static final String KEY_ORDER_EXPIRY_DATE = "order_expiry_date";
    public static final String KEY_CONDITION_CODE = "condition_code";
    public static final String KEY_TOTAL_AMOUNT = "total_amount";
    public static final String KEY_ORDER_ACTION = "order_action";
    public static final String KEY_T1_SESSION = "t1_session";
    public static final String KEY_HOLD_RELEASE_CONDITION = "hold_release_condition";

    //Fund
    public static final String FUND_ORDER_KEY_FUND_HOUSE = "fund_house";
    public static final String FUND_ORDER_KEY_FUND_NAME = "fund_name";
    public static final String FUND_ORDER_KEY_FUND_CODDE = "fund_code";
    public static final String FUND_ORDER_KEY_DIVIDEND_CLASS = "dividend_class";
    /**
     * FUND_ORDER_KEY_QTY and FUND_ORDER_KEY_ORDER_AMOUNT have the same strings as the matching
     * BOND_ORDER_ constants.
     */
    public static final String FUND_ORDER_KEY_QTY = "qty";
    public static final String FUND_ORDER_KEY_ORDER_AMOUNT = "order_amount";
    public static final String FUND_ORDER_KEY_SUBSCRIPTION_FREE = "subscription_free";
    public static final String FUND_ORDER_KEY_REDEMPETION_FREE = "redempetion_free";

    /**
     * The fund and bond dummy keys share the same two strings, and unlike the other keys they
     * contain a space.
     */
    public static final String FUND_ORDER_KEY_DUMMY_SELL = "dummy sell";
    public static final String FUND_ORDER_KEY_DUMMY_BUY = "dummy buy";


    //Bond
    public static final String BOND_ORDER_KEY_BOND_ISSUER = "bond_issuer";
    public static final String BOND_ORDER_KEY_BOND_NAME = "bond_name";
    public static final String BOND_ORDER_KEY_BOND_CODE = "bond_code";
    public static final String BOND_ORDER_KEY_QTY ="qty";
    public static final String BOND_ORDER_KEY_ORDER_AMOUNT = "order_amount";

    public final static String BOND_ORDER_KEY_DUMMY_SELL = "dummy sell";
    public final static String BOND_ORDER_KEY_DUMMY_BUY = "dummy buy";


    //special
    public static final String KEY_BS_FLAG_ORDER = "bs_flag_order";
    public String key;
    public String type;
    public String value;
    public String title;
    /**
     * Stays null for TYPE_INPUT rows and otherwise holds whatever the caller passed, which may
     * differ from the displayed value.
     */
    public String hidden;

    /**
     * type must be non-null, because the equals call on it throws otherwise. For example,
     * newInstance(KEY_QTY, TYPE_INPUT, "1,000", "Qty", "1,000") gives a row whose hidden is null,
     * while the same call with TYPE_TEXT keeps "1,000" in hidden.
     */
    public static KeyValueInputListEntryModel newInstance(String key, String type, String value, String title,String hidden) {
        KeyValueInputListEntryModel model = new KeyValueInputListEntryModel();
        model.key = key;
        model.type = type;
        model.value = value;
        model.title = title;
        if (model.type.equals(TYPE_INPUT)) {
            model.hidden = null;
        } else {
            model.hidden = hidden;
        }
        return model;
    }

}
