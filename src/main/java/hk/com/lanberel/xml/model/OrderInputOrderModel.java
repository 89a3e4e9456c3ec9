/*
 * Holds the state of one order being entered or amended, built on order_response_order, which
 * supplies fields such as price, qty, exchange_code and bs_flag. The step methods move price,
 * trigger price and quantity by exchange tick sizes from TradeHelper or by lot_size. updateQuote
 * loads product, price, best bid/ask, lot and tick size from a streaming-quote map. validInput
 * normalises user input before toKeyValueList turns the model into display rows for confirmation.
 * The static handleOrderRetrun takes a key-to-value map using the same KEY_ constants and sends
 * add, update or cancel requests through RequestMessageBuilder. Construction runs resetOrder,
 * which needs TradeSessionManager's exchange master to choose a default order type.
 */
package hk.com.lanberel.xml.model;

import android.util.Log;

import hk.lanberel.ketradepro.marketinfo.util.FormatUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestMessageBuilder;
import hk.com.lanberel.net.TradeSessionManager;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderInputOrderModel extends order_response_order {

    private static final long serialVersionUID = 5067451698789276310L;

    /* normal order */
    public String condition_code = "";
    public String trigger_price = "";
    public String stop_price = "";

    public String product_name = "";
    /**
     * Step size for updateQty. The constructor's resetExchange replaces this default at once: 100
     * for SHA or SZA, otherwise 0 until updateQuote loads field 09.
     */
    public int lot_size = 100;
    public String tick_size = "0";
    /**
     * Decimal string offset applied to the best bid/ask in hit-ticks mode. upTick and downTick
     * move it by tick_size.
     */
    public String hitTicks = "0";

    public String bestBidPriceString = "";
    public String bestAskPriceString = "";

    public String bestBidVolumeString = "";
    public String bestAskVolumeString = "";
    /**
     * When true, toKeyValueList takes the price from getHitBuy or getHitSell and reports order
     * type "PL" whatever order_type holds.
     */
    public boolean useHitTicksMode = false;

    public static final String BS_FLAG_BUY = "B";
    public static final String BS_FLAG_SELL = "S";
    public static final String BS_FLAG_SWITCH = "W";
    public static final String ORDER_ACTION_ADD = "0";
    public static final String ORDER_ACTION_UPDATE = "1";
    public static final String ORDER_ACTION_CANCEL = "2";
    public static final String ORDER_ACTION_READONLY = "3";
    /**
     * Values for enabled_order_action, which defaults to both buy and sell enabled.
     */
    public static final String NEW_ORDER_BUY_ENABLED = "10";
    public static final String NEW_ORDER_SELL_ENABLED = "11";
    public static final String NEW_ORDERBUYSELL_ENABLED = "12";
    public static final String NEW_ORDERBUYSELL_DISABLED = "13";
    public String bs_flag_order;/* Buy/Sell/Switch flag */
    public String enabled_order_action = NEW_ORDERBUYSELL_ENABLED;


    /* For the updating price by addition */
    public final static int STEP_UP = 0;
    public final static int STEP_DOWN = 1;
    public final static int STEP_ROUNDONLY = 2;

    /**
     * Snaps to the nearest multiple of step, e.g. 10.37 with step 0.05 gives round(207.4)=207, so
     * 10.35. A step of 0 yields 0 for any value, because the quotient is infinite or NaN and
     * Math.round of it times 0 is 0.
     */
    public double roundToNearest(double value, double step) {
        return Math.round(value / step) * step;
    }
    /**
     * Stepping up adds getTickSize and stepping down subtracts getTickSizeUpper, both looked up
     * for the current value and exchange_code. The result is clamped at 0, snapped to a multiple
     * of that same tick and stored with formatDecimal3. For example, 10.00 with a 0.02 tick
     * stepped up becomes 10.02.
     */
    public void updateTriggerPrice(int step_flag) {
        double trigger_price_dbl = AppUtil.parseDoubleSafe(trigger_price);
        double tick;
        if (step_flag == STEP_UP) {
            tick = TradeHelper.getInstance().getTickSize(exchange_code, trigger_price_dbl);
            trigger_price_dbl += tick;
        } else if (step_flag == STEP_DOWN) {
            tick = TradeHelper.getInstance().getTickSizeUpper(exchange_code, trigger_price_dbl);
            trigger_price_dbl -= tick;
        } else if (step_flag == STEP_ROUNDONLY) {
            return;
        } else {
            tick = 0;
        }

        // Stops a step down from going below zero, e.g. 0.01 minus a 0.05 tick stores 0.
        if (trigger_price_dbl < 0) {
            trigger_price_dbl = 0;
        }

        trigger_price = AppUtil.formatDecimal3(roundToNearest(trigger_price_dbl, tick));
    }

    /**
     * Same algorithm as updateTriggerPrice, applied to price.
     */
    public void updatePrice(int step_flag) {
        double price_dbl = AppUtil.parseDoubleSafe(price);
        double tick;
        if (step_flag == STEP_UP) {
            tick = TradeHelper.getInstance().getTickSize(exchange_code, price_dbl);
            price_dbl += tick;
        } else if (step_flag == STEP_DOWN) {
            tick = TradeHelper.getInstance().getTickSizeUpper(exchange_code, price_dbl);
            price_dbl -= tick;
        } else if (step_flag == STEP_ROUNDONLY) {
            return;
        } else {
            tick = 0;
        }

        if (price_dbl < 0) {
            price_dbl = 0;
        }

        price = AppUtil.formatDecimal3(roundToNearest(price_dbl, tick));
    }

    /**
     * qty must be non-null. Commas are stripped so a grouped value such as "1,050" parses. With
     * lot 100, STEP_UP gives 1150 and round(11.5)=12, so 1200. STEP_DOWN gives 950 and
     * round(9.5)=10, so 1000. A lot_size of 0 makes the result 0.
     */
    public void updateQty(int step_flag) {

        double qty_dbl = AppUtil.parseDoubleSafe(qty.replace(",", ""));

        if (step_flag == STEP_UP) {
            qty_dbl += lot_size;
        } else if (step_flag == STEP_DOWN) {
            qty_dbl -= lot_size;
        } else if (step_flag == STEP_ROUNDONLY) {
            return;
        }

        if (qty_dbl < 0) {
            qty_dbl = 0;
        }

        qty = AppUtil.formatDecimal3(roundToNearest(qty_dbl, lot_size));
    }

    /**
     * resetOrder runs here, so a new model needs TradeSessionManager ready. If resetExchange
     * fails, the failure is printed and order_type stays at its inherited value.
     */
    public OrderInputOrderModel() {
        resetOrder();
    }

    /**
     * Combines hitTicks and tick_size through AppUtil.addNumericStrings. An empty result or any
     * Throwable gives "0" rather than an error.
     */
    public String getUpTick() {
        String value = "0";
        try {
            value = AppUtil.addNumericStrings(hitTicks, tick_size);

            if (value.equals("")) {
                value = "0";
            }
        } catch (Throwable e) {
            value = "0";
        }
        return value;
    }

    /**
     * upTick and downTick only change hitTicks. Prices derived from it are computed later by the
     * getHit methods.
     */
    public void upTick() {
        hitTicks = getUpTick();
    }

    public void downTick() {
        hitTicks = getDownTick();
    }

    public String getDownTick() {
        String value = "0";
        try {
            value = AppUtil.subtractNumericStrings(hitTicks, tick_size);

            if (value.equals("")) {
                value = "0";
            }
        } catch (Throwable e) {
            value = "0";
        }
        return value;
    }

    /**
     * Works on doubles through parseDoubleSafe and formats with 8 decimals, unlike the
     * getPrettyFormat variants, which stay on strings.
     */
    public String getHitBuy() {
        return AppUtil.formatDecimal8(AppUtil.parseDoubleSafe(bestBidPriceString) + AppUtil.parseDoubleSafe(hitTicks));

    }

    /**
     * Subtracts hitTicks from bestBidPriceString.
     */
    public String getHitSell() {
        return AppUtil.formatDecimal8(AppUtil.parseDoubleSafe(bestBidPriceString)
                - AppUtil.parseDoubleSafe(hitTicks));
    }

    public String getPrettyFormatHitBuy() {
        return AppUtil.addNumericStrings(bestBidPriceString, hitTicks);
    }

    /**
     * Subtracts hitTicks from bestAskPriceString.
     */
    public String getPrettyFormatHitSell() {
        return AppUtil.subtractNumericStrings(bestAskPriceString, hitTicks);
    }

    /**
     * Has no body here. updateQuote calls it after loading a quote.
     */
    public void calculate() {
        /*Dummy method*/
    }

    public void validate() {
        /*Dummy method*/
    }

    public String getBidPriceWithTicks() {

        return "bidprice";
    }

    public String getAskPriceWithTicks() {

        return "askprice";
    }

    /**
     * Acts only when field 01 is present and non-empty. It then overwrites exchange, product code,
     * name and price from the message and clears the four best bid/ask strings, so a side missing
     * from the message ends up "". It returns true only when the whole block finishes. A Throwable
     * is printed and gives false, possibly after some fields were already changed.
     */
    public boolean updateQuote(final HashMap<Integer, String> message) {
        boolean updated = false;
        try {
            // quote data
            String field01Price = message.get(PriceStreamingManager.KEY_FIELD_01);
            if (field01Price != null && field01Price.equals("") == false) {
                this.exchange_code = message.get(PriceStreamingManager.KEY_EXCHANGE);
                this.product_code = message.get(PriceStreamingManager.KEY_PRODUCT_CODE);
                this.product_name = message.get(PriceStreamingManager.KEY_DESCRIPTION);
                this.price = message.get(PriceStreamingManager.KEY_FIELD_01);

                this.bestBidPriceString = "";
                this.bestAskPriceString = "";
                this.bestBidVolumeString = "";
                this.bestAskVolumeString = "";

                // Field 18 holds '@'-separated levels, each split on ','. Index 1 is the price and
                // index 2 the volume. For "1,10.50,2000@2,10.48,500", only the first level is
                // read: price "10.50", volume "2000".
                String bestBidLevel = message.get(PriceStreamingManager.KEY_FIELD_18);
                if (bestBidLevel != null) {
                    String[] bestBidPriceEachLevelSet = bestBidLevel.split("@");
                    if (bestBidPriceEachLevelSet != null) {
                        // levelSize is 1 for any non-empty split and 0 otherwise. Only a value
                        // made of separators, such as "@", splits to an empty array and skips the
                        // loop.
                        int levelSize = 1;
                        if (bestBidPriceEachLevelSet.length > 0) {
                            levelSize = 1;
                        } else if (bestBidPriceEachLevelSet.length <= 0) {
                            levelSize = bestBidPriceEachLevelSet.length;
                        }
                        for (int i = 0; i < levelSize; i++) {
                            String[] bestBidPriceData = bestBidPriceEachLevelSet[i].split(",");
                            // A level with fewer than three parts leaves the strings cleared
                            // above.
                            if (bestBidPriceData.length >= 3) {
                                this.bestBidPriceString = bestBidPriceData[1];
                                this.bestBidVolumeString = bestBidPriceData[2];
                            }
                        }
                    }
                }
                // Parsed exactly like the bid side, from field 19.
                String bestAskLevel = message.get(PriceStreamingManager.KEY_FIELD_19);
                if (bestAskLevel != null) {
                    String[] bestAskPriceEachLevelSet = bestAskLevel.split("@");
                    if (bestAskPriceEachLevelSet != null) {
                        int levelSize = 1;
                        if (bestAskPriceEachLevelSet.length > 0) {
                            levelSize = 1;
                        } else if (bestAskPriceEachLevelSet.length <= 0) {
                            levelSize = bestAskPriceEachLevelSet.length;
                        }
                        for (int i = 0; i < levelSize; i++) {
                            String[] bestAskPriceData = bestAskPriceEachLevelSet[i].split(",");
                            if (bestAskPriceData.length >= 3) {
                                this.bestAskPriceString = bestAskPriceData[1];
                                this.bestAskVolumeString = bestAskPriceData[2];
                            }
                        }
                    }
                }

                Log.d("", "UpdateQuote : " + bestBidPriceString);
                Log.d("", "UpdateQuote : " + bestAskPriceString);
                Log.d("", "UpdateQuote : " + bestBidVolumeString);
                Log.d("", "UpdateQuote : " + bestBidPriceString);

                // Lot and tick size are loaded last, after price and depth. An exception raised
                // here still leaves the earlier fields updated.
                this.lot_size = AppUtil.parseIntSafe(message.get(PriceStreamingManager.KEY_FIELD_09));
                this.tick_size = message.get(PriceStreamingManager.KEY_FIELD_10);

                calculate();

                updated = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return updated;

    }

    /**
     * Snapshot written by backupConditionOrderSetting and copied back by
     * restoreConditionOrderSetting.
     */
    public String last_condition_code = "";
    public String last_trigger_price = "";
    public String last_stop_price = "";

    public void backupConditionOrderSetting() {
        last_condition_code = condition_code;
        last_trigger_price = trigger_price;
        last_stop_price = stop_price;
    }

    public void restoreConditionOrderSetting() {
        condition_code = last_condition_code;
        trigger_price = last_trigger_price;
        stop_price = last_stop_price;
    }

    /**
     * Sets the three condition fields exactly as given, with no trimming or null handling.
     */
    public void saveConditionOrderSetting(String con_code, String trigger_prie, String stop_prie) {
        condition_code = con_code;
        trigger_price = trigger_prie;
        stop_price = stop_prie;
    }

    /**
     * The order matters. Trimming runs first, so the checks see trimmed values. Trigger and stop
     * prices are cleared when no condition code is set. The expiry date is kept only for the
     * literal validity "GTD". Remaining nulls become "", so later string calls on these fields do
     * not throw.
     */
    public void validInput() {
        trimUserInput();
        if (isConditionEnabled() == false) {
            trigger_price = "";
            stop_price = "";
        }
        if (!"GTD".equals(order_validity)) {
            order_expiry_date = "";
        }

        if (price == null)
            price = "";
        if (qty == null)
            qty = "";
        if (trigger_price == null)
            trigger_price = "";
        if (stop_price == null)
            stop_price = "";
        if (product_code == null)
            product_code = "";
    }

    /**
     * Clears product, price and qty. It then takes the order type from the exchange master,
     * followed by validity, which also clears trigger and stop price, and finally the condition
     * default. Only failures from resetExchange are caught.
     */
    public void resetOrder() {
        product_code = "";
        price = "";
        qty = "";

        try {
            resetExchange();
        } catch (Exception except) {
            except.printStackTrace();
        }
        resetOrderValidity();
        resetConditionOrder();
    }

    /**
     * Lot size is 100 for SHA and SZA and 0 for every other exchange code, including null.
     * order_type becomes the first order type the exchange master lists for exchange_code. An
     * empty list makes get(0) throw IndexOutOfBoundsException.
     */
    public void resetExchange() {
        if ("SHA".equals(this.exchange_code)) {
            this.lot_size = 100;
        } else if ("SZA".equals(this.exchange_code)) {
            this.lot_size = 100;
        } else {
            this.lot_size = 0;
        }

        ArrayList<exchange_master_response_exchange_order_type> orderTypes= TradeSessionManager.getInstance().getExchangeMaster().getExchangeOrderType(exchange_code);

        ArrayList<String> orderTypesCode= new ArrayList<String>();
        ArrayList<String> orderTypesLabel = new ArrayList<String>();

        for(exchange_master_response_exchange_order_type o:orderTypes){
            orderTypesCode.add(o.ordertype);
            orderTypesLabel.add(TradeHelper.getInstance().getOrderTypeLabel(o.ordertype));
        }

        this.order_type = orderTypesCode.get(0);

    }


    /**
     * Uses the first entry of TimeInForceOption.getDefault().
     */
    private void resetOrderValidity() {
        this.order_validity = TradeHelper.TimeInForceOption.getDefault()[0].code;
        this.order_expiry_date = "";
        this.trigger_price = "";
        this.stop_price = "";
    }

    /**
     * Uses the first HoldReleaseOption code. If that code is empty, isConditionEnabled is false.
     */
    private void resetConditionOrder() {
        this.condition_code = TradeHelper.HoldReleaseOption.getDefault()[0].code;
    }

    private void trimUserInput() {
        if (product_code != null)
            product_code = product_code.trim();
        if (trigger_price != null)
            trigger_price = trigger_price.trim();
        if (stop_price != null)
            stop_price = stop_price.trim();
        if (price != null)
            price = price.trim();
        if (qty != null)
            qty = qty.trim();
    }

    public boolean isConditionEnabled() {
        return condition_code != null && condition_code.equals("") == false;
    }

    /**
     * order_action must be non-null. Rows come in display order: order number (update and cancel
     * only), exchange, product code and name, qty, then price and total for limit types. Condition
     * and hold-release rows follow, then order type, validity, expiry for GTD and T1 session. Two
     * hidden rows come last: bs_flag and order_action.
     */
    public ArrayList<KeyValueInputListEntryModel> toKeyValueList(final String order_action) {
        ArrayList<KeyValueInputListEntryModel> models = new ArrayList<KeyValueInputListEntryModel>();
        KeyValueInputListEntryModel entry = new KeyValueInputListEntryModel();

        if (order_action.equals(ORDER_ACTION_UPDATE) || order_action.equals(ORDER_ACTION_CANCEL)) {
            if (order_no != null && order_no.length() > 0) {
                models.add(KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_ORDER_NO, KeyValueInputListEntryModel.TYPE_TEXT,
                        order_no, ExtendedApplication.getAppContext().getString(AppResources.StringIds.orderNo), order_no));
            }
        }

        models.add(
                KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_EXCHANGE_CODE, KeyValueInputListEntryModel.TYPE_TEXT,
                        exchange_code, ExtendedApplication.getAppContext().getString(AppResources.StringIds.exchange), exchange_code));
        models.add(
                KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_PRODUCT_CODE, KeyValueInputListEntryModel.TYPE_TEXT,
                        product_code, ExtendedApplication.getAppContext().getString(AppResources.StringIds.productCode), product_code));

        if (product_name != null && product_name.equals("") == false) {
            models
                    .add(KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_PRODUCT_NAME,
                            KeyValueInputListEntryModel.TYPE_TEXT, product_name, ExtendedApplication.getAppContext().getString(
                                    AppResources.StringIds.productName), product_name));
        }

        // In update mode qty, price and the hold-release trigger become input rows, so their
        // hidden value is dropped by newInstance.
        String typeFlag = KeyValueInputListEntryModel.TYPE_TEXT;
        if (order_action.equals(ORDER_ACTION_UPDATE)) {
            typeFlag = KeyValueInputListEntryModel.TYPE_INPUT;
        }

        models.add(
                KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_QTY, typeFlag, qty,
                        ExtendedApplication.getAppContext().getString(AppResources.StringIds.qty), qty));
        // Price rows are added only for order types TradeHelper treats as limit types. In
        // hit-ticks mode bs_flag must be non-null, and a flag other than B or S leaves the price
        // "".
        if (TradeHelper.getInstance().isLimitType(order_type)) {
            String priceToUse = "";
            if (this.useHitTicksMode) {
                if (bs_flag.equals(BS_FLAG_BUY)) {
                    priceToUse = getHitBuy();
                } else if (bs_flag.equals(BS_FLAG_SELL)) {
                    priceToUse = getHitSell();
                }
            } else {
                priceToUse = price;
            }

            models.add(
                    KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_PRICE, typeFlag, priceToUse,
                            ExtendedApplication.getAppContext().getString(AppResources.StringIds.price), priceToUse));

            // The total-amount row is skipped when the current activity belongs to one particular
            // application package.
            if(!ExtendedApplication.getCurrentActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                try {
                    // Only new orders get a total. For example, qty "1,000" and price "10.50" give
                    // 10500.0, which is formatted by FormatUtils and then AppUtil. An unparsable
                    // qty or price, such as "", is caught and the row is omitted.
                    if (order_action.equals(OrderInputOrderModel.ORDER_ACTION_ADD)) {
                        // Total Amount = Qty * Price, calculate on-the-fly
                        String qtyString = qty.replace(",", "");
                        String priceString = priceToUse.replace(",", "");
                        double qtyDouble = Double.parseDouble(qtyString);
                        double priceDouble = Double.parseDouble(priceString);
                        String total = FormatUtils.formatThreeDecimalsOrBlank(qtyDouble * priceDouble);
                        total = AppUtil.formatString3(total);
                        models.add(KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_TOTAL_AMOUNT,  KeyValueInputListEntryModel.TYPE_TEXT,  total, ExtendedApplication.getAppContext().getString(AppResources.StringIds.totalAmount),  total));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        // The condition row shows the option title, while its hidden value keeps the raw code. The
        // stop-price row is added only when isOco accepts the condition code.
        if (condition_code != null && condition_code.length() > 0) {
            models.add(
                    KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_CONDITION_CODE, KeyValueInputListEntryModel.TYPE_TEXT,
                            TradeHelper.HoldReleaseOption.getTitleForCode(condition_code), ExtendedApplication.getAppContext().getString(
                                    AppResources.StringIds.conditionCode), condition_code));

            models.add(
                    KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_TRIGGER_PRICE, KeyValueInputListEntryModel.TYPE_TEXT,
                            trigger_price, ExtendedApplication.getAppContext().getString(AppResources.StringIds.triggerPrice),
                            trigger_price));

            if (TradeHelper.getInstance().isOco(condition_code)) {
                models.add(KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_STOP_PRICE, KeyValueInputListEntryModel.TYPE_TEXT,
                                stop_price,
                                ExtendedApplication.getAppContext().getString(AppResources.StringIds.triggerPrice),
                                stop_price));
            }
        }

        // The trigger shown is the part of hold_release_condition after TradeHelper's separator.
        // This row uses KEY_TRIGGER_PRICE again, so a model with both a condition code and a
        // hold-release condition yields two rows with that key.
        if (hold_release_condition != null && hold_release_condition.length() > 0) {
            String triggerPrice = TradeHelper.getInstance().getValueAfterSeparator(
                    hold_release_condition);
            models.add(KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_TRIGGER_PRICE,
                    typeFlag,
                    triggerPrice,
                    ExtendedApplication.getAppContext().getString(AppResources.StringIds.holdReleaseTrigger),
                    triggerPrice));
            models.add(
                    KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_HOLD_RELEASE_CONDITION,
                            KeyValueInputListEntryModel.TYPE_TEXT,
                            hold_release_condition,
                            ExtendedApplication.getAppContext().getString(AppResources.StringIds.holdReleaseCondition),
                            hold_release_condition));
        }

        // Hit-ticks mode always labels and stores order type "PL".
        if (useHitTicksMode) {
            models.add(
                    KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_ORDER_TYPE, KeyValueInputListEntryModel.TYPE_TEXT,
                            TradeHelper.getInstance().getOrderTypeLabel("PL"), ExtendedApplication.getAppContext().getString(
                                    AppResources.StringIds.orderType), "PL"));
        } else {
            models.add(
                    KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_ORDER_TYPE, KeyValueInputListEntryModel.TYPE_TEXT,
                            TradeHelper.getInstance().getOrderTypeLabel(order_type),
                            ExtendedApplication.getAppContext().getString(AppResources.StringIds.orderType), order_type));
        }
        models.add(KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_ORDER_VALIDITY, KeyValueInputListEntryModel.TYPE_TEXT,
                        TradeHelper.TimeInForceOption.getTitleForCode(order_validity),
                        ExtendedApplication.getAppContext().getString(AppResources.StringIds.orderValidity),
                        order_validity));

        if (TradeHelper.getInstance().isGtd(order_validity)) {
            models.add(
                    KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_ORDER_EXPIRY_DATE, KeyValueInputListEntryModel.TYPE_TEXT,
                            order_expiry_date, ExtendedApplication.getAppContext().getString(AppResources.StringIds.orderExpiryDate),
                            order_expiry_date));
        }

        // if response data with t1_sessions
        if (t1_session != null && t1_session.length() > 0) {
            models.add(KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_T1_SESSION, KeyValueInputListEntryModel.TYPE_TEXT,
                            t1_session,
                            ExtendedApplication.getAppContext().getString(AppResources.StringIds.t1Session),
                            t1_session));
        }

        // Hidden rows carry bs_flag and order_action with an empty title. handleOrderRetrun later
        // dispatches on the KEY_ORDER_ACTION value.
        models.add(
                KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_BS_FLAG, KeyValueInputListEntryModel.TYPE_HIDDEN, bs_flag, "",
                        bs_flag));
        models.add(
                KeyValueInputListEntryModel.newInstance(KeyValueInputListEntryModel.KEY_ORDER_ACTION, KeyValueInputListEntryModel.TYPE_HIDDEN,
                        order_action, "", order_action));

        return models;
    }

    public ArrayList<KeyValueInputListEntryModel> toUpdateOrderModel() {
        return new ArrayList<KeyValueInputListEntryModel>();
    }

    public ArrayList<KeyValueInputListEntryModel> toCancelOrderModel() {
        return new ArrayList<KeyValueInputListEntryModel>();
    }

    /**
     * "0" adds, "1" updates and "2" cancels. Any other action, including "3", does nothing. A
     * missing action throws NullPointerException, which is printed along with any failure in the
     * handlers, so nothing propagates.
     */
    public static void handleOrderRetrun(HashMap<String, String> order_paramaters) {
        try {
            String order_action = order_paramaters.get(KeyValueInputListEntryModel.KEY_ORDER_ACTION);
            if (order_action.equals(ORDER_ACTION_ADD)) {
                handleAddOrder(order_paramaters);
            } else if (order_action.equals(ORDER_ACTION_UPDATE)) {
                handleUpdateOrder(order_paramaters);
            } else if (order_action.equals(ORDER_ACTION_CANCEL)) {
                handleCancelOrder(order_paramaters);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys absent from the map are passed to requestAddOrder as null, except qty, whose comma
     * stripping throws when it is missing.
     */
    public static void handleAddOrder(HashMap<String, String> order_paramaters) {
        /* api parameter */
        String bs_flag = order_paramaters.get(KeyValueInputListEntryModel.KEY_BS_FLAG);
        // The client account code is fetched but not passed on.
        TradeSessionManager.getInstance().getClientAccCode();
        String exchange_code = order_paramaters.get(KeyValueInputListEntryModel.KEY_EXCHANGE_CODE);
        String product_code = order_paramaters.get(KeyValueInputListEntryModel.KEY_PRODUCT_CODE);
        String order_type = order_paramaters.get(KeyValueInputListEntryModel.KEY_ORDER_TYPE);
        String price = order_paramaters.get(KeyValueInputListEntryModel.KEY_PRICE);
        String qty = order_paramaters.get(KeyValueInputListEntryModel.KEY_QTY).replace(",", "");
        String order_validity = order_paramaters.get(KeyValueInputListEntryModel.KEY_ORDER_VALIDITY);

        String trigger_price = order_paramaters.get(KeyValueInputListEntryModel.KEY_TRIGGER_PRICE);
        String stop_price = order_paramaters.get(KeyValueInputListEntryModel.KEY_STOP_PRICE);
        String condition_code = order_paramaters.get(KeyValueInputListEntryModel.KEY_CONDITION_CODE);
        String order_exp_time = order_paramaters.get(KeyValueInputListEntryModel.KEY_ORDER_EXPIRY_DATE);
        String t1_session = order_paramaters.get(KeyValueInputListEntryModel.KEY_T1_SESSION);

        /* send to server */

        RequestMessageBuilder.getInstance()
                .requestAddOrder(bs_flag, exchange_code, product_code, order_type, price, qty, order_validity,
                        trigger_price, stop_price, condition_code, order_exp_time, t1_session);
    }

    /**
     * Sends only order number, price, qty, trigger price and hold-release condition. A missing qty
     * throws before any request is made.
     */
    public static void handleUpdateOrder(HashMap<String, String> order_paramaters) {

        /* api parameter */
        String order_no = order_paramaters.get(KeyValueInputListEntryModel.KEY_ORDER_NO);
        String price = order_paramaters.get(KeyValueInputListEntryModel.KEY_PRICE);
        String qty = order_paramaters.get(KeyValueInputListEntryModel.KEY_QTY).replace(",", "");
        String trigger_price = order_paramaters.get(KeyValueInputListEntryModel.KEY_TRIGGER_PRICE);
        String hold_release_condition = order_paramaters.get(
                KeyValueInputListEntryModel.KEY_HOLD_RELEASE_CONDITION);

         /* send to server */
        RequestMessageBuilder.getInstance().requestUpdateOrder(order_no, price, qty, trigger_price,
                hold_release_condition);
    }


    /**
     * A cancel needs only the order number, which may be null if the map lacks it.
     */
    public static void handleCancelOrder(HashMap<String, String> order_paramaters) {

        /* api parameter */
        String order_no = order_paramaters.get(KeyValueInputListEntryModel.KEY_ORDER_NO);

         /* send to server */
        RequestMessageBuilder.getInstance().requestCancelOrder(order_no);
    }

}
