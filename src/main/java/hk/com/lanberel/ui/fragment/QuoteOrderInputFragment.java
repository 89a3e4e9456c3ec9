/*
 * Order-entry panel for a quote screen: it edits one OrderInputOrderModel through text fields,
 * step buttons and list dialogs, and hands that model to OrderInputDialogFragment when Buy or Sell
 * is pressed. A static shared instance lets quote pages push product, exchange and price into the
 * form through updateFromQuote, setPriceIfChanged, showForProduct and showForQuote. Data moves
 * both ways: saveInputsToModel copies typed text into the model before each click is handled, and
 * refreshViews writes the model back into the widgets. While the panel is shown it is the
 * TradeSessionManager callback, so onResponse2 can reset the form after an order result. One root
 * layout holds a main order section and a condition-order section, and showConditionSection makes
 * one of them visible.
 */
package hk.com.lanberel.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.SearchDialogFragment;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.util.AndroidUtils;
import hk.lanberel.ketradepro.marketinfo.util.InputValidator;
import hk.com.lanberel.AppUtil;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.net.TradeSessionManager;
import hk.com.lanberel.net.PriceStreamingManager;
import hk.com.lanberel.net.RequestPacket;
import hk.com.lanberel.net.ResponseListener;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.activity.QuotePriceActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.ui.fragment.dialog.OrderInputDialogFragment;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.quote.UiUtils;
import hk.com.lanberel.xml.model.AYQuote;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.exchange_master_response_exchange_order_type;
import hk.com.lanberel.xml.model.product_lite_response_product;
import hk.com.lanberel.xml.model.response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The fragment is its own click, focus, checkbox, editor-action, product-search and
 * server-response listener, so every widget registers this same object and each handler tells
 * widgets apart by reference comparison with the fields below.
 */
public class QuoteOrderInputFragment extends ExtendedFragment implements
        View.OnClickListener, View.OnFocusChangeListener,
        CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener,
        SearchDialogFragment.ProductSelectedCallback,
        ResponseListener {

    /**
     * The panel most recently created by showForProduct or showForQuote, cleared by dismiss2. The
     * static helpers check it for null and do nothing while no panel exists.
     */
    private static QuoteOrderInputFragment sharedInstance = null;

    /**
     * These and the widget fields below are looked up in onCreateView and stay null until then, so
     * refreshViews and onClick depend on the view having been created.
     */
    Button
            exchangeButton,
            validityButton,
            orderTypeButton,
            expiryDateButton,
            conditionButton;
    /**
     * Public buttons whose enabled state refreshViews derives from enabled_order_action.
     */
    public Button
            buyButton,
            sellButton;
    /**
     * Optional in the layout: findViewById may return null for either, so every use is
     * null-checked.
     */
    CheckBox
            t1SessionCheckBox,
            stopLossCheckBox;
    Button cancelConditionButton, saveConditionButton;
    Button
            orderHelpButton,
            conditionHelpButton,
            triggerHelpButton,
            stopHelpButton;
    Button
            qtyUpButton,
            qtyDownButton,
            priceUpButton,
            priceDownButton;
    Button closeButton;
    Button conditionTypeButton;
    ImageView conditionIcon;
    TextView
            headerLabel,
            productNameText;
    /**
     * Public product field; depending on the autocomplete setting it either opens the search
     * dialog on touch or writes each edit into the model.
     */
    public EditText productCodeInput;
    EditText
            priceInput,
            qtyInput;
    /**
     * Optional stop-loss trigger field sharing the model's trigger_price with the condition
     * section's trigger field; refreshViews null-checks it and saveInputsToModel reads it inside
     * its own try.
     */
    EditText
            slTriggerPriceInput
            ;
    TextView
            conditionTitleLabel,
            triggerPriceLabel,
            stopPriceLabel;
    EditText
            triggerPriceInput,
            stopPriceInput;
    /**
     * The two sections added to rootLayout; showConditionSection keeps exactly one visible.
     */
    View
            orderLayoutView,
            conditionLayoutView;

    /**
     * Built once by onCreateView and returned again on later calls, so the widgets and their
     * listeners are not recreated.
     */
    LinearLayout rootLayout = null;

    SearchDialogFragment productSearchDialog;

    /**
     * The single model the form edits. getOrderInputModel returns this field itself, so every
     * caller, including the static helpers, changes the live form state.
     */
    protected OrderInputOrderModel orderModel = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AYQuote quote;
        // Reads an AYQuote from the launching activity's intent; a missing intent, missing extras
        // or a value of another type throws and is treated the same as no quote.
        try {
            quote = (AYQuote) getActivity().getIntent().getExtras().get(QuotePriceActivity.priceQuoteExtraKey);
        } catch (Throwable t) {
            t.printStackTrace();
            quote = null;
        }
        // A quote replaces the model with a fresh one for the quote's exchange and fills product,
        // name, price and the default quantity. Without a quote, a model is created only if none
        // exists, so one set earlier by showForProduct or showForQuote is kept.
        if (quote != null) {
            getOrderInputModel();
            OrderInputOrderModel model = newOrderModel(quote.exchange_code);
            // The model is installed before its fields are filled; because only the reference is
            // stored, the assignments below still reach the form's model.
            setOrderInputModel(model);
            model.product_code = quote.product_code;
            model.enabled_order_action = "12";
            model.product_name = quote.product_name;
            model.price = quote.nominalString;
            // Quantity is held as a string, so the int setting is turned into text by
            // concatenation.
            model.qty = "" + AppSettings.getInstance().getDefaultOrderQuantity();
        } else if (getOrderInputModel() == null) {
            setOrderInputModel(getDefault());
        }
    }

    public static QuoteOrderInputFragment getSharedInstance() {
        return sharedInstance;
    }

    /**
     * Copies the trimmed price and quantity text into the model and calls updatePrice and
     * updateQty with argument 2. The stop-loss trigger is read in an inner try so that a layout
     * without that field still saves price and quantity; any other failure, such as a null model
     * or views not yet built, is printed and ignored.
     */
    private void saveInputsToModel(){
        try {
            OrderInputOrderModel model = getOrderInputModel();
            model.price = priceInput.getText().toString().trim();
            model.qty = qtyInput.getText().toString().trim();
            model.updatePrice(2);
            model.updateQty(2);
            try {
                model.trigger_price = slTriggerPriceInput.getText().toString().trim();
                model.updateTriggerPrice(2);
            }catch (Throwable t){
                t.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        // Every click saves the on-screen text first, so step buttons and dialogs start from what
        // the user typed rather than the last saved value. A tap on rootLayout matches no branch
        // below and only performs this save.
        saveInputsToModel();
        if (v == closeButton) {
            dismiss2();
        }
        else if (v == qtyUpButton) {
            // The step changes the model, and refreshUi then rewrites all fields, including the
            // one being edited, from the model.
            getOrderInputModel().updateQty(OrderInputOrderModel.STEP_UP);
            refreshUi();
        }
        else if (v == qtyDownButton) {
            getOrderInputModel().updateQty(OrderInputOrderModel.STEP_DOWN);
            refreshUi();
        }
        else if (v == priceUpButton) {
            getOrderInputModel().updatePrice(OrderInputOrderModel.STEP_UP);
            refreshUi();
        }
        else if (v == priceDownButton) {
            getOrderInputModel().updatePrice(OrderInputOrderModel.STEP_DOWN);
            refreshUi();
        }
        else if (v == exchangeButton) {
            // Copies the exchange master list into an array sized by its current count.
            int len = TradeSessionManager.getInstance().getExchangeMaster().getExchange().size();
            String[] items = TradeSessionManager.getInstance().getExchangeMaster().getExchange().toArray(new String[len]);

            // exclude HKEX
            len = items.length - (Arrays.asList(items).contains("HKEX") ? 1 : 0);
            String[] exchanges = new String[len];
            int i = 0;
            int j = 0;
            // i walks the source and j fills the target, so exchanges keeps the source order; the
            // example above yields [A, B].
            while( i < items.length)
            {
                if( !items[i].equals("HKEX"))
                {
                    exchanges[j] = items[i];
                    ++j;
                }
                ++i;
            }

            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                UiUtils.getInstance().showListDialog(getActivity(), exchanges, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String exchange = exchanges[which];
                        // Picking the exchange already in the model does nothing. A different one
                        // goes through changeExchange, which resets the order, and then the
                        // keyboard opens on the product field for entering a product on the new
                        // exchange.
                        if (!getOrderInputModel().exchange_code.equals(exchange)) {
                            changeExchange(exchange);
                            if (productCodeInput != null) {
                                AndroidUtils.showKeyboard(productCodeInput);
                            }
                        }
                    }
                });
            } else {
                UiUtils.getInstance().showListDialog(getActivity(), exchanges, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String exchange = exchanges[which];
                        if (!getOrderInputModel().exchange_code.equals(exchange)) {
                            changeExchange(exchange);
                            if (productCodeInput != null) {
                                AndroidUtils.showKeyboard(productCodeInput);
                            }
                        }
                    }
                });
            }

        }
        else if (v == validityButton) {
            // Validity choices are the default time-in-force options passed through the user
            // setting's validity filter, or through the default filter when reading that setting
            // throws.
            ArrayList data = ListFilter.filterArray(getDefaultOrderValidity(), getOrderValidityFilter());

            ArrayList<String> labels = new ArrayList<String>();
            ArrayList<String> labelcodes = new ArrayList<String>();
            for (TradeHelper.TimeInForceOption val : (ArrayList<TradeHelper.TimeInForceOption>) data) {
                // For the package name tested here, options with code GTD are left out of the
                // list; every other package lists all filtered options.
                if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                    if (!val.code.equals("GTD")) {
                        labelcodes.add(val.code);
                        labels.add(val.title);
                    }
                } else {
                    labelcodes.add(val.code);
                    labels.add(val.title);
                }
            }

            // Labels and codes are filled in the same loop, so the dialog's index which picks the
            // matching code.
            String[] items = labels.toArray(new String[labels.size()]);
            final String[] itemcodes = labelcodes.toArray(new String[labelcodes.size()]);
            UiUtils.getInstance().showListDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String code = itemcodes[which];
                    getOrderInputModel().order_validity = code;
                    refreshUi();
                }
            });
        }
        else if (v == orderTypeButton) {
            // Order types come from the exchange master for the model's current exchange, so the
            // list shown depends on the exchange chosen earlier.
            ArrayList data = ListFilter.filterArray(
                    TradeSessionManager.getInstance().getExchangeMaster().getExchangeOrderType(getOrderInputModel().exchange_code),
                    getExchangeOrderTypeFilter());

            ArrayList<String> labels = new ArrayList<String>();
            ArrayList<String> labelcodes = new ArrayList<String>();
            for (exchange_master_response_exchange_order_type val : (ArrayList<exchange_master_response_exchange_order_type>) data) {
                labelcodes.add(val.ordertype);
                // The dialog shows TradeHelper's label while the model stores the raw ordertype
                // code.
                labels.add(TradeHelper.getInstance().getOrderTypeLabel(val.ordertype));
            }
            String[] items = labels.toArray(new String[labels.size()]);
            final String[] itemcodes = labelcodes.toArray(new String[labelcodes.size()]);
            UiUtils.getInstance().showListDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getOrderInputModel().order_type = itemcodes[which];
                    refreshUi();
                }
            });
        }
        else if (v == expiryDateButton) {
            // Value handed to the date picker: the user setting's expiry offset plus one, or, when
            // holiday counting is enabled, the exchange's holiday count plus the day offset minus
            // one, both parsed from strings. For example an offset of 2 gives 3; a holiday count
            // of "5" with a day offset of "2" gives 6.
            int y = TradeSessionManager.getInstance().getUserSetting().OrderExpiryDateOffset() + 1;
            if(TradeSessionManager.getInstance().getUserSetting().OrderExpiryDateOffsetIncHoliday() > 0 ) {
                String s_hcy_period = TradeSessionManager.getInstance().getExchangeHolidayCount().getExchangeHolidayCount(getOrderInputModel().exchange_code);
                String s_offset = TradeSessionManager.getInstance().getExchangeHolidayCount().getDay_offset();
                y = Integer.parseInt(s_hcy_period) + Integer.parseInt(s_offset) - 1;
            }
            UiUtils.getInstance().showDatePickerDialog(getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker arg0, int year, int month, int day) {
                            // Stored as zero-padded year-month-day text; DatePicker's month is
                            // zero-based, hence the +1, so month 0 with day 5 ends in -01-05.
                            getOrderInputModel().order_expiry_date = String.format("%04d-%02d-%02d", year, month + 1,day);
                            refreshUi();
                        }
                    }, y);
        }
        else if (v == conditionButton) {
            // The current condition settings are backed up before the section opens, which is what
            // Cancel restores.
            getOrderInputModel().backupConditionOrderSetting();
            showConditionSection(true);
        }
        else if (v == buyButton) {
            // `copy` is the same object as `orderModel`, because getOrderInputModel returns the
            // field itself. Setting bs_flag and calling validInput therefore change the live form
            // model, and that model is what the dialog receives. The fragment registers as the
            // TradeSessionManager callback again so onResponse2 sees the order result, since another screen
            // may have taken the callback since this panel appeared.
            TradeSessionManager.getInstance().setCallback(this);
            OrderInputOrderModel copy = getOrderInputModel();
            copy.bs_flag = "B";
            copy.validInput();
            OrderInputDialogFragment f = OrderInputDialogFragment.newInstance(
                    orderModel,
                    "0");
            f.show(getFragmentManager(), "");
        }
        else if (v == sellButton) {
            // Same flow as the Buy branch, with bs_flag set to S on the live model that the dialog
            // then receives.
            TradeSessionManager.getInstance().setCallback(this);
            OrderInputOrderModel copy = getOrderInputModel();
            copy.bs_flag = "S";
            copy.validInput();
            OrderInputDialogFragment f = OrderInputDialogFragment.newInstance(
                    orderModel,
                    "0");
            f.show(getFragmentManager(), "");
        }
        else if (v == cancelConditionButton) {
            // Cancel hides the section and restores the backup taken when it opened, discarding
            // edits made there.
            showConditionSection(false);
            getOrderInputModel().restoreConditionOrderSetting();
            refreshUi();
        }
        else if (v == saveConditionButton) {
            showConditionSection(false);
            // Save stores the condition code already chosen through conditionTypeButton together
            // with the trigger and stop texts as typed, without trimming.
            getOrderInputModel().saveConditionOrderSetting(
                    getOrderInputModel().condition_code,
                    triggerPriceInput.getText().toString(),
                    stopPriceInput.getText().toString()
            );
            refreshUi();
        }
        else if (v == conditionHelpButton || v == orderHelpButton) {
            // Order help and condition help open the same page in SecWebViewActivity, with back
            // buttons shown and the drawer button hidden; the trigger and stop help buttons below
            // differ only in the URL.
            Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            intent.putExtra(SecWebViewActivity.contentUrlKey, ExtendedApplication.orderTypeUrl);
            getActivity().startActivity(intent);
        }
        else if (v == triggerHelpButton) {
            Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            intent.putExtra(SecWebViewActivity.contentUrlKey, ExtendedApplication.conditionUrl);
            getActivity().startActivity(intent);
        }
        else if (v == stopHelpButton) {
            Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.backImageButtonVisibleExtra, true);
            intent.putExtra(ActionBarFragment.leftDrawerButtonVisibleExtra, false);
            intent.putExtra(SecWebViewActivity.contentUrlKey, ExtendedApplication.conditionUrlLang);
            getActivity().startActivity(intent);
        }
        else if (v == conditionTypeButton) {
            // Condition types are the default hold/release options filtered by the user setting's
            // filter, or by the default filter if reading the setting throws.
            ArrayList data = ListFilter.filterArray(TradeHelper.HoldReleaseOption.getDefault(), getConditionOrderTypeFilter());

            ArrayList<String> labels = new ArrayList<String>();
            ArrayList<String> labelcodes = new ArrayList<String>();
            for (TradeHelper.HoldReleaseOption val : (ArrayList<TradeHelper.HoldReleaseOption>) data) {
                labelcodes.add(val.code);
                labels.add(val.title);
            }
            String[] items = labels.toArray(new String[labels.size()]);
            final String[] itemcodes = labelcodes.toArray(new String[labelcodes.size()]);

            UiUtils.getInstance().showListDialog(getActivity(), items,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String code = itemcodes[which];
                    // Choosing a different type clears the trigger and stop prices, so values
                    // entered for the previous type are not carried over; choosing the same type
                    // keeps them.
                    if (!code.equals(getOrderInputModel().condition_code)) {
                        OrderInputOrderModel m = getOrderInputModel();
                        m.condition_code = code;
                        m.trigger_price = "";
                        m.stop_price = "";
                        refreshUi();
                    }
                }

            });
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search, Done or an Enter key event counts as submitting the field.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Returns true, consuming the action, only for one of these fields with non-empty
            // text; otherwise false, leaving the default handling in place. The trigger and stop
            // fields of the condition section only hide the keyboard here, since their text is
            // read when Save is pressed.
            if ((v == productCodeInput
                    || v == priceInput
                    || v == qtyInput
                    || v == triggerPriceInput
                    || v == stopPriceInput
                    || v == slTriggerPriceInput)) {
                // The keyboard is hidden before the empty check, so it closes even when the text
                // is empty.
                AndroidUtils.hideKeyboard((EditText) v);
                String input = v.getText().toString();
                if (!InputValidator.isEmpty(input)) {
                    if (v == productCodeInput) {
                        // Outside hit-ticks mode focus is cleared. That matters because
                        // updateFromQuote ignores quotes while this field is focused, and the
                        // broadcast below is meant to bring a quote for the typed code.
                        if( !getOrderInputModel().useHitTicksMode) productCodeInput.clearFocus();
                        broadcastQuoteReload(getOrderInputModel().exchange_code, input);
                    }
                    else if (v == priceInput) {
                        saveInputsToModel();
                    }
                    else if (v == qtyInput) {
                        saveInputsToModel();
                    }
                    else if (v == slTriggerPriceInput) {
                        // Only the trimmed text is stored here; no updateTriggerPrice call follows
                        // on this path.
                        getOrderInputModel().trigger_price = slTriggerPriceInput.getText().toString().trim();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the trimmed code only when it is non-empty and a model exists, so clearing the field
     * leaves the previous product code in the model.
     */
    private void setProductCode(String productCode) {
        productCode = productCode.trim();
        if (productCode.length() > 0 && getOrderInputModel() != null) {
            getOrderInputModel().product_code = productCode;
        }
    }

    public void broadcastQuoteReload(String exchange_code,
                                     String productCode) {
        // Sends a global AYQuoteReload broadcast with the product code under AYStockCode and,
        // under AYExchangeCode, the exchange code read from the current model.
        AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils
                .createIntentWithSerializableAndString("AYQuoteReload",
                        "AYStockCode", productCode, "AYExchangeCode",
                        getOrderInputModel().exchange_code));
    }

    /**
     * Removes the current panel if there is one; dismiss2 also clears sharedInstance.
     */
    public static void closeSharedInstance() {
        if (sharedInstance != null) {
            sharedInstance.dismiss2();
        }
    }

    /**
     * Replaces the model's price only when the new string differs, then redraws all fields
     * including product, price and quantity text. Any error, such as no model yet or views not
     * built, is swallowed.
     */
    public static void setPriceIfChanged(String price) {
        try {
            if (sharedInstance != null) {
                OrderInputOrderModel model = sharedInstance.getOrderInputModel();
                if (!model.price.equals(price)) {
                    model.price = price;
                    sharedInstance.refreshViews(false);
                }
            }
        }catch(Throwable e){}
    }
    /**
     * True while the product, price or quantity field has focus. If the views do not exist yet the
     * null access throws, is caught, and the result stays false.
     */
    public boolean isUserEditingOrder() {
        boolean userEditingOrder = false;
        try {
            if (productCodeInput.isFocused()) userEditingOrder = true;
            else if (priceInput.isFocused()) userEditingOrder = true;
            else if (qtyInput.isFocused()) userEditingOrder = true;
        }catch (Throwable t){}
        return userEditingOrder;
    }

    /**
     * Pushes a quote into the shared panel along one of two paths. With exchangeChanged true and a
     * non-null exchange, only enabled_order_action is updated. Otherwise, unless a field is
     * focused, product code, exchange, price, name, lot size and order action are synced from the
     * quote. immediateRefresh true suppresses the redraw here, leaving it to the caller.
     */
    public static void updateFromQuote(String exchangeCodeFromNew, Quote quote,
                                       String enabledOrderActionFromNew,
                                       boolean immediateRefresh,
                                       boolean exchangeChanged) {
        if(exchangeChanged && exchangeCodeFromNew != null){
            if (sharedInstance != null) {
                OrderInputOrderModel model = sharedInstance.getOrderInputModel();
                boolean needToRefresh = false;

                //update enabled order action
                if (enabledOrderActionFromNew != null &&
                        !enabledOrderActionFromNew.equals(model.enabled_order_action)) {
                    model.enabled_order_action = enabledOrderActionFromNew;
                    needToRefresh = true;
                }

                // The model change is already made; a redraw happens only when the product or
                // quantity field is focused or the exchange differs from the model's, and in every
                // case only when something changed and immediateRefresh is false.
                if (sharedInstance.productCodeInput.isFocused()) {
                    if (!immediateRefresh && needToRefresh) sharedInstance.refreshUi();
                } else if (sharedInstance.qtyInput.isFocused()) {
                    if (!immediateRefresh && needToRefresh) sharedInstance.refreshUi();
                } else if (!exchangeCodeFromNew.equals(model.exchange_code)) {
                    if (!immediateRefresh && needToRefresh) {
                        sharedInstance.refreshUi();
                    }
                }
            }
        }else {
            if (sharedInstance != null) {
                OrderInputOrderModel model = sharedInstance.getOrderInputModel();

                if (model != null) {
                    // While the user has focus in a field the whole quote is ignored, so text
                    // being typed is never overwritten.
                    if (!sharedInstance.isUserEditingOrder()) {
                        boolean needToRefresh = false;

                        //update product and exchange code
                        String productCode = quote.getCode();
                        if (productCode != null) productCode = productCode.trim();
                        String productName = null;

                        if (productCode != null && productCode.length() > 0) {
                            // The code is normalised for the given exchange, and when no exchange
                            // was given the exchange is worked out from the normalised code.
                            productCode = TradeHelper.getInstance().normalizeProductCode(productCode, exchangeCodeFromNew);

                            if (exchangeCodeFromNew == null)
                                exchangeCodeFromNew = TradeHelper.getInstance().exchangeOfCode(productCode);
                            productName = quote.getName();
                        } else {
                            productCode = "";
                            // An empty quote code clears product and name, and the exchange falls
                            // back to HKEX when none was given.
                            if (exchangeCodeFromNew == null) exchangeCodeFromNew = "HKEX";
                            productName = "";
                        }

                        // The quote's nominal price formatted by formatDecimal8, and its lot size.
                        String price = AppUtil.formatDecimal8(quote.nominal);
                        int lotSize = quote.lot;

                        // Same exchange and product: the quote price only fills a model price that
                        // is unparsable or below 1e-9, so a price the user set is kept; a model
                        // price of "0" is replaced while "12.5" stays. A different product always
                        // takes the quote price and clears the quantity.
                        if (exchangeCodeFromNew.equals(model.exchange_code) &&
                                productCode.equals(model.product_code)) {
                            try {
                                if (Double.parseDouble(model.price) < 1e-9) {
                                    model.price = price;
                                    needToRefresh = true;
                                }
                            } catch (Throwable t) {
                                model.price = price;
                                needToRefresh = true;
                            }
                        } else {
                            model.price = price;
                            model.qty = "";
                            needToRefresh = true;
                        }

                        // Each field that actually changes sets needToRefresh, so repeating an
                        // identical quote causes no redraw.
                        if (!productCode.equals(model.product_code)) {
                            model.product_code = productCode;
                            needToRefresh = true;
                        }
                        if (!exchangeCodeFromNew.equals(model.exchange_code)) {
                            model.exchange_code = exchangeCodeFromNew;
                            // An exchange change resets the order, but the price chosen above and
                            // the product code are written back after resetOrder.
                            String lastedit_price = model.price;
                            model.resetOrder();
                            model.price = lastedit_price;
                            if (productCode != null) model.product_code = productCode;
                            needToRefresh = true;
                        }
                        if (!productName.equals(model.product_name)) {
                            model.product_name = productName;
                            needToRefresh = true;
                        }
                        if (model.lot_size != lotSize) {
                            model.lot_size = lotSize;
                            needToRefresh = true;
                        }

                        //update enabled order action
                        if (enabledOrderActionFromNew != null &&
                                !enabledOrderActionFromNew.equals(model.enabled_order_action)) {
                            model.enabled_order_action = enabledOrderActionFromNew;
                            needToRefresh = true;
                        }

                        // The redraw happens once at the end, after all fields are synced.
                        if (!immediateRefresh && needToRefresh) sharedInstance.refreshUi();
                    }
                }
            }
        }
    }

    /**
     * A visible panel gets a fresh default model filled in place and redrawn. Otherwise a new
     * fragment is created with a default model holding these values and attached in hostId,
     * replacing whatever is shown there; price and quantity come from getDefault in both cases.
     */
    public static void showForProduct(Fragment parentFragment, int hostId, final String exchange_code,
            final String product_code, final String productName, final String enabled_order_action) {
        if (sharedInstance != null && sharedInstance.isVisible()) {
            OrderInputOrderModel model = sharedInstance.getOrderInputModel();
            model = sharedInstance.getDefault();
            sharedInstance.setOrderInputModel(model);
            model.exchange_code = exchange_code;
            model.product_code = product_code;
            model.enabled_order_action = enabled_order_action;
            model.product_name = productName;
            sharedInstance.refreshUi();
        } else {
            // A new instance has no model yet, so getDefault supplies one; the static field is set
            // before attachTo, so the static helpers reach this instance straight away.
            sharedInstance = new QuoteOrderInputFragment();
            OrderInputOrderModel model = sharedInstance.getOrderInputModel();
            if (model == null) model = sharedInstance.getDefault();
            sharedInstance.setOrderInputModel(model);
            model.exchange_code = exchange_code;
            model.product_code = product_code;
            model.enabled_order_action = enabled_order_action;
            model.product_name = productName;
            sharedInstance.attachTo(parentFragment, hostId);
        }
    }
    /**
     * Shows the panel for a quote. For a visible panel, updateFromQuote runs with exchangeChanged
     * true, so with a non-null exchange code only the order action changes while product and price
     * stay as entered.
     */
    public static void showForQuote(Fragment parentFragment, int hostId, final String exchangeCode, final Quote quote, final String enabled_order_action) {
        if (sharedInstance != null && sharedInstance.isVisible()) {
            OrderInputOrderModel model = sharedInstance.getOrderInputModel();
            if (model == null) model = sharedInstance.getDefault();
            sharedInstance.setOrderInputModel(model);

            if (quote != null) updateFromQuote(exchangeCode, quote, enabled_order_action, false, true);
            else{
                model.enabled_order_action = enabled_order_action;
                sharedInstance.refreshUi();
            }
        } else {
            // The static field is assigned before updateFromQuote, which reads sharedInstance
            // rather than a parameter.
            sharedInstance = new QuoteOrderInputFragment();
            OrderInputOrderModel model = sharedInstance.getOrderInputModel();
            if (model == null) model = sharedInstance.getDefault();
            sharedInstance.setOrderInputModel(model);
            // For a new panel the quote fills the model with immediateRefresh true, because the
            // views do not exist until the fragment is attached; isUserEditingOrder returns false
            // here since its field lookups fail and are caught. notifyAllChildWillAppear later
            // does the redraw.
            if (quote != null) updateFromQuote(exchangeCode,quote,enabled_order_action,true,false);
            else model.enabled_order_action = enabled_order_action;
            sharedInstance.attachTo(parentFragment, hostId);
        }
    }

    @Override
    public void notifyAllChildWillAppear() {
        // Claims the session manager callback and UI context so order responses reach onResponse2,
        // makes sure a model exists, and redraws the whole form.
        TradeSessionManager.getInstance().setCallback(this);
        TradeSessionManager.getInstance().setUIContext( (ExtendedActivity)getActivity());

        if( getOrderInputModel() == null ) setOrderInputModel( getDefault() );

        refreshUi();
    }

    @Override
    public void notifyAllChildWillHidden() {
        // Clears the session manager callback and UI context when the panel is hidden.
        TradeSessionManager.getInstance().setCallback(null);
        TradeSessionManager.getInstance().setUIContext(null);
    }

    /**
     * Builds a fixed sample model for HKEX. The product fields are set after resetExchange, so
     * whatever that call resets does not affect them.
     */
    public static OrderInputOrderModel getTesting() {
        OrderInputOrderModel model = new OrderInputOrderModel();
        model.enabled_order_action = "12";
        model.exchange_code = "HKEX";
        model.resetExchange();
        model.product_code = "00005";
        model.product_name = "hsbc name";
        model.lot_size = 400;
        return model;
    }

    /**
     * Fresh model for the given exchange with order action 12. resetExchange runs after the
     * exchange is set, presumably using it; product fields are left for the caller to fill.
     */
    public OrderInputOrderModel newOrderModel(final String exchangeCode)
    {
        OrderInputOrderModel model = new OrderInputOrderModel();
        model.exchange_code = exchangeCode;
        model.enabled_order_action = "12";
        model.resetExchange();
        return model;
    }

    /**
     * Fresh model on the first exchange of the exchange master list, with order action 12.
     */
    public OrderInputOrderModel getDefault() {
        OrderInputOrderModel model = new OrderInputOrderModel();
        model.exchange_code = (String) TradeSessionManager.getInstance().getExchangeMaster().getExchange().get(0);
        model.enabled_order_action = "12";
        model.resetExchange();
        return model;
    }

    /**
     * Puts this fragment into hostId, replacing the current occupant. It returns without doing
     * anything if the parent fragment has no FragmentManager.
     */
    private void attachTo(Fragment parentFragment, int hostId) {
        if (parentFragment.getFragmentManager() == null) {
            return;
        }
        FragmentTransaction ft = parentFragment.getFragmentManager().beginTransaction();
        ft.replace(hostId, this);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit schedules the transaction, so onCreateView and the appear callbacks run after
        // this method returns.
        ft.commit();
    }

    /**
     * Removes the fragment and clears the static reference, so the static helpers stop reaching
     * this panel.
     */
    private void dismiss2() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        ft.commit();
        sharedInstance = null;
    }

    private void showConditionSection(boolean b) {
        if (b) {
            orderLayoutView.setVisibility(View.GONE);
            conditionLayoutView.setVisibility(View.VISIBLE);
        } else {
            orderLayoutView.setVisibility(View.VISIBLE);
            conditionLayoutView.setVisibility(View.GONE);
        }
    }

    /**
     * Empty and final, because this class builds its views in onCreateView.
     */
    @Override
    public final void initViews() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is built only on the first call; later calls return the same rootLayout,
        // keeping widget state and the listeners set below.
        if (rootLayout == null) {
            if (container != null) {
                rootLayout = new LinearLayout(container.getContext());
            } else {
                // With no container, the current activity serves as the context for the root
                // layout.
                rootLayout = new LinearLayout(ExtendedApplication.getCurrentActivity());
            }
            rootLayout.setBackgroundColor(Color.TRANSPARENT);

            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

            if (orderLayoutView == null) {
                // Inflated with attachToRoot false and added to rootLayout further down, after the
                // condition section is built.
                orderLayoutView= inflater.inflate(getOrderInputMainResourceID(), container, false);
                conditionIcon = (ImageView) orderLayoutView.findViewById(AppResources.IdRes.condition_icon);
                closeButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.close_button);
                qtyUpButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.qty_up_button);
                qtyDownButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.qty_down_button);
                priceUpButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.price_up_button);
                priceDownButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.price_down_button);
                orderHelpButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.order_help_button);
                exchangeButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.exchange_button);
                validityButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.validity_button);
                orderTypeButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.order_type_button);
                expiryDateButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.expiry_date_button);
                conditionButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.condition_button);
                buyButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.buy_button);
                sellButton = (Button) orderLayoutView.findViewById(AppResources.IdRes.sell_button);

                t1SessionCheckBox = (CheckBox) orderLayoutView.findViewById(AppResources.IdRes.t1_session_checkbox);
                if (t1SessionCheckBox != null) {
                    t1SessionCheckBox.setOnCheckedChangeListener(this);
                }

                stopLossCheckBox = (CheckBox) orderLayoutView.findViewById(AppResources.IdRes.stop_loss_checkbox);
                if (stopLossCheckBox != null) {
                    stopLossCheckBox.setOnCheckedChangeListener(this);
                }

                slTriggerPriceInput = (EditText) orderLayoutView.findViewById(AppResources.IdRes.sl_trigger_price_input);

                if( slTriggerPriceInput !=null) {
                    slTriggerPriceInput.setOnFocusChangeListener(this);
                    slTriggerPriceInput.setOnEditorActionListener(this);
                }

                closeButton.setOnClickListener(this);
                qtyUpButton.setOnClickListener(this);
                qtyDownButton.setOnClickListener(this);
                priceUpButton.setOnClickListener(this);
                priceDownButton.setOnClickListener(this);
                exchangeButton.setOnClickListener(this);
                validityButton.setOnClickListener(this);
                orderTypeButton.setOnClickListener(this);
                orderHelpButton.setOnClickListener(this);
                expiryDateButton.setOnClickListener(this);
                conditionButton.setOnClickListener(this);
                buyButton.setOnClickListener(this);
                sellButton.setOnClickListener(this);
                productCodeInput = (EditText) orderLayoutView.findViewById(AppResources.IdRes.product_code_input);
                // With autocomplete search on, the product field never takes typed input: the
                // touch listener returns true for every event, and on finger-up focus is briefly
                // requested and cleared before the search dialog opens. With it off, every edit is
                // written to the model through setProductCode.
                if (hk.lanberel.ketradepro.marketinfo.AppSettings.getInstance().getAutoCompleteSearch()) {
                    productCodeInput.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (MotionEvent.ACTION_UP == event.getAction()) {
                                v.requestFocus();
                                v.clearFocus();
                                showProductSearch();
                            }
                            return true;
                        }
                    });
                } else {
                    productCodeInput.addTextChangedListener(new TextWatcher() {
                        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                        @Override
                        public void afterTextChanged(Editable s) {
                            QuoteOrderInputFragment.this.setProductCode(s.toString());
                        }
                    });
                }
                priceInput = (EditText) orderLayoutView.findViewById(AppResources.IdRes.price_input);
                qtyInput = (EditText) orderLayoutView.findViewById(AppResources.IdRes.qty_input);
                productCodeInput.setOnFocusChangeListener(this);
                priceInput.setOnFocusChangeListener(this);
                qtyInput.setOnFocusChangeListener(this);
                productCodeInput.setOnEditorActionListener(this);
                priceInput.setOnEditorActionListener(this);
                qtyInput.setOnEditorActionListener(this);

                // For every package except the one tested here, the quantity text is reformatted
                // through AppUtil.formatFloor6 after each edit, and the cursor is moved to the
                // end.
                if (!getActivity().getPackageName().toString().equals("hk.com.lanberel.posang.trade")) {
                    qtyInput.addTextChangedListener(new android.text.TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // guard against re-entry from our own setText
                            if (!updating) {
                                updating = true;
                                qtyInput.setText(AppUtil.formatFloor6(s.toString()));
                                qtyInput.setSelection(qtyInput.getText().length());
                                updating = false;
                            }
                        }
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) { }
                        // Per-watcher flag, set only around the nested setText call.
                        boolean updating = false;
                    });
                }

                productNameText = (TextView) orderLayoutView.findViewById(AppResources.IdRes.product_name_text);
                headerLabel = (TextView) orderLayoutView.findViewById(AppResources.IdRes.header_label);
            }

            if (conditionLayoutView == null) {
                // The condition section is inflated the same way and hidden at first by
                // showConditionSection(false) below.
                conditionLayoutView= inflater.inflate(getOrderInputConditionOrder(), container,false);

                cancelConditionButton = (Button)conditionLayoutView.findViewById(AppResources.IdRes.cancel_condition_button);
                saveConditionButton = (Button)conditionLayoutView.findViewById(AppResources.IdRes.save_condition_button);
                conditionHelpButton = (Button)conditionLayoutView.findViewById(AppResources.IdRes.condition_help_button);
                triggerHelpButton = (Button)conditionLayoutView.findViewById(AppResources.IdRes.trigger_help_button);
                stopHelpButton = (Button)conditionLayoutView.findViewById(AppResources.IdRes.stop_help_button);
                conditionTypeButton = (Button)conditionLayoutView.findViewById(AppResources.IdRes.condition_type_button);

                cancelConditionButton.setOnClickListener(this);
                saveConditionButton.setOnClickListener(this);
                conditionHelpButton.setOnClickListener(this);
                triggerHelpButton.setOnClickListener(this);
                stopHelpButton.setOnClickListener(this);
                conditionTypeButton.setOnClickListener(this);

                triggerPriceInput = (EditText)conditionLayoutView.findViewById(AppResources.IdRes.trigger_price_input);
                stopPriceInput = (EditText)conditionLayoutView.findViewById(AppResources.IdRes.stop_price_input);

                triggerPriceInput.setOnFocusChangeListener(this);
                stopPriceInput.setOnFocusChangeListener(this);

                triggerPriceInput.setOnEditorActionListener(this);
                stopPriceInput.setOnEditorActionListener(this);

                conditionTitleLabel = (TextView)conditionLayoutView.findViewById(AppResources.IdRes.condition_title_label);
                triggerPriceLabel = (TextView)conditionLayoutView.findViewById(AppResources.IdRes.trigger_price_label);
                stopPriceLabel = (TextView)conditionLayoutView.findViewById(AppResources.IdRes.stop_price_label);
            }

            rootLayout.setVisibility(View.VISIBLE);
            // Both sections are added to the root in order, and only the main one is visible at
            // first.
            rootLayout.addView(orderLayoutView);
            rootLayout.addView(conditionLayoutView);
            showConditionSection(false);
            rootLayout.setOnClickListener(this);
        }
        // Checked on every call, including reuse of an existing root, so the close button stays
        // hidden for that package.
        if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
            closeButton.setVisibility(View.GONE);
        }
        return rootLayout;
    }

    /**
     * Sets the code, redraws and asks the quote page to reload for that code. It is also called
     * 300 ms after a product is picked through the other onProductSelected when no price filter
     * applies.
     */
    public final void onProductSelected(String productCode) {
        setProductCode(productCode);
        // shows it: the search's local quote refreshed the form before the code was set
        refreshUi();
        broadcastQuoteReload(getOrderInputModel().exchange_code, productCode);
    }

    final void showProductSearch() {
        // setup the search view
        productSearchDialog = SearchDialogFragment.newInstance(orderModel.exchange_code);
        productSearchDialog.show(getFragmentManager(), "target");
        productSearchDialog.setCallback(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus clears the product, price or quantity text unless hit-ticks mode is on, so
        // a new value is typed from scratch while the model keeps the old one until focus leaves
        // or Enter is pressed. Clearing the product field fires its TextWatcher with empty text,
        // which setProductCode ignores.
        if (hasFocus) {
            if ((v == productCodeInput
                    || v == priceInput
                    || v == qtyInput)
                    && getOrderInputModel() != null && !getOrderInputModel().useHitTicksMode) {
                ((EditText) v).setText("");
            }
        }
        else {
            // Losing focus on price or quantity saves both fields through saveInputsToModel.
            if (v == priceInput) {
                saveInputsToModel();
            }
            else if (v == qtyInput) {
                saveInputsToModel();
            }
            else if (v == slTriggerPriceInput) {
                // The stop-loss trigger is stored as trimmed text only.
                getOrderInputModel().trigger_price = slTriggerPriceInput.getText().toString().trim();
            }
        }
    }

    /**
     * Returns the field itself, not a copy, so callers change the live form model.
     */
    public OrderInputOrderModel getOrderInputModel() {
        return orderModel;
    }

    public void setOrderInputModel(OrderInputOrderModel orderModel) {
        this.orderModel = orderModel;
    }

    /**
     * Sets the price only when the model's price is null or blank and returns whether it did.
     * Nothing is redrawn here, and a null model is caught and gives false.
     */
    public final boolean setDefaultPrice(final String price) {
        try {
            if (orderModel.price == null || orderModel.price.trim().equals("")) {
                orderModel.price = price;
                return true;
            }
        } catch (Throwable t) {}
        return false;
    }

    /**
     * Parses the text as an int and returns true only when the lot size actually changes; for
     * example "400" over a lot size of 100 gives true, while "abc" prints the error and gives
     * false. No redraw happens here.
     */
    public final boolean setLotSize(final String strInt) {
        try {
            int v = Integer.parseInt(strInt);
            if (orderModel.lot_size != v) {
                orderModel.lot_size = v;
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes the model into the widgets after validInput. With ignoreNonLabelUi true the product,
     * price and quantity text is left alone, so text being typed is not replaced, while buttons,
     * labels and the condition fields are still updated.
     */
    public final void refreshViews(final boolean ignoreNonLabelUi) {
        if (orderModel != null) {

            orderModel.validInput();

            exchangeButton.setText(orderModel.exchange_code);
            // The price field and its step buttons are usable only for order types that
            // TradeHelper treats as limit types.
            if( TradeHelper.getInstance().isLimitType(orderModel.order_type)) {
                UiUtils.getInstance().setEnabledWithAlpha(priceInput, true);
                UiUtils.getInstance().setEnabledWithAlpha(priceDownButton, true);
                UiUtils.getInstance().setEnabledWithAlpha(priceUpButton, true);
            } else {
                UiUtils.getInstance().setEnabledWithAlpha(priceInput, false);
                UiUtils.getInstance().setEnabledWithAlpha(priceDownButton, false);
                UiUtils.getInstance().setEnabledWithAlpha(priceUpButton, false);
            }
            if (!ignoreNonLabelUi) {
                productCodeInput.setText(orderModel.product_code);
                priceInput.setText(orderModel.price);
                qtyInput.setText(orderModel.qty);
            }
            productNameText.setText(orderModel.product_name);
            validityButton.setText(TradeHelper.TimeInForceOption.getTitleForCode(orderModel.order_validity));
            // The expiry date button is enabled only for GTD validity.
            if( "GTD".equals(orderModel.order_validity) ) {
                UiUtils.getInstance().setEnabledWithAlpha(expiryDateButton, true);
            }else{
                UiUtils.getInstance().setEnabledWithAlpha(expiryDateButton, false);
            }

            // Package-specific overrides: one package always enables validity and shows the
            // condition button, and another always disables validity.
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                UiUtils.getInstance().setEnabledWithAlpha(validityButton, true);
                conditionButton.setVisibility(View.VISIBLE);
            } else if (getActivity().getPackageName().equals("hk.com.lanberel.jasia.trade")) {
                UiUtils.getInstance().setEnabledWithAlpha(validityButton, false);
            }

            expiryDateButton.setText(orderModel.order_expiry_date);

            orderTypeButton.setText(TradeHelper.getInstance().getOrderTypeLabel(orderModel.order_type));
            // enabled_order_action 10 enables only Buy and 11 only Sell; anything else, including
            // the 12 set by the default models, enables both.
            if( "10".equals(orderModel.enabled_order_action) ) {
                UiUtils.getInstance().setEnabledWithAlpha(buyButton, true);
                UiUtils.getInstance().setEnabledWithAlpha(sellButton, false);
            }else if( "11".equals(orderModel.enabled_order_action) ) {
                UiUtils.getInstance().setEnabledWithAlpha(buyButton, false);
                UiUtils.getInstance().setEnabledWithAlpha(sellButton, true);
            }else {
                UiUtils.getInstance().setEnabledWithAlpha(buyButton, true);
                UiUtils.getInstance().setEnabledWithAlpha(sellButton, true);
            }
            // A lot size of zero disables both quantity step buttons.
            if(orderModel.lot_size == 0) {
                UiUtils.getInstance().setEnabledWithAlpha(qtyDownButton, false);
                UiUtils.getInstance().setEnabledWithAlpha(qtyUpButton, false);
            }else {
                UiUtils.getInstance().setEnabledWithAlpha(qtyDownButton, true);
                UiUtils.getInstance().setEnabledWithAlpha(qtyUpButton, true);
            }

            // With ExchangeConditionOrderEnabled off, the condition button follows the app's
            // condition trade setting and is enabled only for CONDITION_TRADE_OPTION_20; with it
            // on, it follows the per-exchange flag for the current exchange. The package check
            // after this block overrides both.
            if (!TradeSessionManager.getInstance().getUserSetting().ExchangeConditionOrderEnabled()) {
                if (AppSettings.getInstance().getConditionTradeSetting() == AppSettings.CONDITION_TRADE_OPTION_20) {
                    UiUtils.getInstance().setEnabledWithAlpha(conditionButton, true);
                } else {
                    UiUtils.getInstance().setEnabledWithAlpha(conditionButton, false);
                }
            }else {
                if (TradeSessionManager.getInstance().getUserSetting().ConditionOrderEnabledForExchange(orderModel.exchange_code)) {
                    UiUtils.getInstance().setEnabledWithAlpha(conditionButton, true);
                } else {
                    UiUtils.getInstance().setEnabledWithAlpha(conditionButton, false);
                }
            }
            if (getActivity().getPackageName().equals("hk.com.lanberel.posang.trade")) {
                UiUtils.getInstance().setEnabledWithAlpha(conditionButton, true);
            }

            // With a condition active the icon shows: OCO enables both trigger and stop inputs,
            // and any other condition enables only the trigger.
            if( orderModel.isConditionEnabled() ) {
                conditionIcon.setVisibility(View.VISIBLE);

                if( "OCO".equals(orderModel.condition_code)) {
                    UiUtils.getInstance().setEnabledWithAlpha(triggerPriceLabel, true);
                    UiUtils.getInstance().setEnabledWithAlpha(triggerPriceInput, true);
                    UiUtils.getInstance().setEnabledWithAlpha(stopPriceLabel, true);
                    UiUtils.getInstance().setEnabledWithAlpha(stopPriceInput, true);
                }else {
                    UiUtils.getInstance().setEnabledWithAlpha(triggerPriceLabel, true);
                    UiUtils.getInstance().setEnabledWithAlpha(triggerPriceInput, true);
                    UiUtils.getInstance().setEnabledWithAlpha(stopPriceLabel, false);
                    UiUtils.getInstance().setEnabledWithAlpha(stopPriceInput, false);
                }
            }else {
                conditionIcon.setVisibility(View.GONE);

                UiUtils.getInstance().setEnabledWithAlpha(triggerPriceLabel, false);
                UiUtils.getInstance().setEnabledWithAlpha(triggerPriceInput, false);
                UiUtils.getInstance().setEnabledWithAlpha(stopPriceLabel, false);
                UiUtils.getInstance().setEnabledWithAlpha(stopPriceInput, false);
            }

            // The condition section's texts are rewritten on every refresh, even while that
            // section is hidden.
            conditionTypeButton.setText(TradeHelper.HoldReleaseOption.getTitleForCode(orderModel.condition_code));
            triggerPriceInput.setText(orderModel.trigger_price);
            stopPriceInput.setText(orderModel.stop_price);

            // Checked only for "Y". setChecked notifies onCheckedChanged only when the state
            // really changes, so the listener's own refreshUi call does not repeat without end.
            if (t1SessionCheckBox != null)
                t1SessionCheckBox.setChecked("Y".equals(orderModel.t1_session));

            String condition_code = orderModel.condition_code;
            // Only condition SL enables the stop-loss trigger field and ticks the stop-loss
            // checkbox.
            if (condition_code != null && condition_code.equals("SL")) {
                if( slTriggerPriceInput !=null) UiUtils.getInstance().setEnabledWithAlpha(slTriggerPriceInput, true);
                if (stopLossCheckBox != null) stopLossCheckBox.setChecked(true);
            }else {
                if( slTriggerPriceInput !=null) UiUtils.getInstance().setEnabledWithAlpha(slTriggerPriceInput, false);
                if (stopLossCheckBox != null) stopLossCheckBox.setChecked(false);
            }

            // The stop-loss field shows the same trigger_price as the condition section's trigger
            // field.
            if( slTriggerPriceInput !=null) slTriggerPriceInput.setText(getOrderInputModel().trigger_price);

            if( TradeSessionManager.getInstance().getUserSetting().ConditionSLVisible() ) {
                if (stopPriceLabel != null) stopPriceLabel.setVisibility(View.VISIBLE);
                if (stopPriceInput != null) stopPriceInput.setVisibility(View.VISIBLE);
                if (stopHelpButton != null) stopHelpButton.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE keeps the layout space of the stop controls, so the condition
                // section's layout does not shift.
                if (stopPriceLabel != null) stopPriceLabel.setVisibility(View.INVISIBLE);
                if (stopPriceInput != null) stopPriceInput.setVisibility(View.INVISIBLE);
                if (stopHelpButton != null) stopHelpButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Full redraw, including the product, price and quantity text.
     */
    public void refreshUi() {
        refreshViews(false);
    }

    /**
     * An order result is recognised by "order_no=" in the information text, and only that resets
     * the form, keeping the product code: the quote page's price updates never put it back, so the
     * next order would go without a product. All other responses are ignored.
     */
    @Override
    public final void onResponse2(RequestPacket packet, XMLApiResponseMessage result, int resultCode) {
        // Only messages of type response are examined; a null result or any other type is ignored.
        if(result != null && result instanceof response) {
            if( result.information != null
                && result.information.length() > 0
                && result.information.indexOf("order_no=") != -1 ) {
                // The product code is read before resetOrder and written back after it.
                String productCode = getOrderInputModel().product_code;
                getOrderInputModel().resetOrder();
                getOrderInputModel().product_code = productCode;

                refreshUi();
            }
        }
    }

    /**
     * Nothing is done on connection loss; the form keeps its state.
     */
    @Override
    public final void onConnectionLost() {
    }

    /**
     * The T+1 checkbox stores Y or N. The stop-loss checkbox sets the condition to SL, or clears
     * both the condition code and the trigger price. Either change redraws the form.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == t1SessionCheckBox) {
            if (isChecked) {
                orderModel.t1_session = "Y";
            } else {
                orderModel.t1_session = "N";
            }
            refreshUi();
        } else if (buttonView == stopLossCheckBox) {
            if (isChecked) {
                orderModel.condition_code = "SL";
            } else {
                orderModel.condition_code = "";
                orderModel.trigger_price = "";
            }
            refreshUi();
        }
    }

    /**
     * Public and non-final, so a subclass can supply its own order-type filter; this class uses
     * the default.
     */
    public ListFilter.ListFilterInterface getExchangeOrderTypeFilter() {
        return ListFilter.getDefault();
    }

    /**
     * Uses the user setting's condition-type filter, falling back to the default filter if reading
     * it throws, for example before user settings exist.
     */
    public ListFilter.ListFilterInterface getConditionOrderTypeFilter() {
        ListFilter.ListFilterInterface filter;

        try {
            filter = (TradeSessionManager.getInstance().getUserSetting().getConditionOrderTypesFilter());
        } catch (Throwable t) {
            filter = ListFilter.getDefault();
        }

        return filter;
    }

    /**
     * Same fallback pattern for the validity filter.
     */
    public ListFilter.ListFilterInterface getOrderValidityFilter() {
        ListFilter.ListFilterInterface filter;

        try {
            filter = (TradeSessionManager.getInstance().getUserSetting().getSeOrderValidityFilter());
        } catch (Throwable t) {
            filter = ListFilter.getDefault();
        }

        return filter;
    }

    /**
     * The unfiltered default validity options, which the validity dialog then filters.
     */
    public TradeHelper.TimeInForceOption[] getDefaultOrderValidity() {
        return TradeHelper.TimeInForceOption.getDefault();
    }


    /**
     * Layout IDs come from overridable methods, so a subclass can inflate different layouts with
     * the same view IDs.
     */
    public int getOrderInputMainResourceID()
    {
        return AppResources.LayoutIds.order_input_main;
    }
    public int getOrderInputConditionOrder()
    {
        return AppResources.LayoutIds.order_input_condition;
    }

    /**
     * Sets the exchange on the live model and resets the order; unlike updateFromQuote, nothing is
     * written back after resetOrder.
     */
    public void changeExchange(String exchange_code) {
        OrderInputOrderModel newModel = getOrderInputModel();
        newModel.exchange_code = exchange_code;
        newModel.resetOrder();
        refreshUi();
    }

    @Override
    public final void onProductSelected(product_lite_response_product product) {
        final String firstStockName = product.name;
        final String productCode = product.product_code;
        final String exchangeCode = product.exchange_code;
        // When the user setting asks for the price filter on this exchange, a plain AYQuoteReload
        // is broadcast, a locally built quote is posted to the price stream, and the disclaimer is
        // shown. No product code is set directly on this path.
        if (TradeSessionManager.getInstance().getUserSetting().shouldApplyPriceFilterAfterSearch(exchangeCode)) {
            AndroidUtils.getGlobalContext().sendBroadcast(AndroidUtils.newIntent("AYQuoteReload"));
            HashMap<Integer, String> map = PriceStreamingManager.buildLocalQuote(exchangeCode, productCode, firstStockName);
            PriceStreamingManager.getInstance().postUpdate(map);

            TradeHelper.getInstance().showDisclaimer(exchangeCode, productCode);
        }else {
            // Otherwise a non-blocking local quote is posted immediately, and the product code is
            // set later by the String overload.
            HashMap<Integer, String> map = PriceStreamingManager.buildLocalNonBlockQuote(exchangeCode, productCode, firstStockName);
            PriceStreamingManager.getInstance().postUpdateImmediate(map);

            // Runs on the main thread after 300 ms, once the immediate quote update has been
            // posted.
            ExtendedApplication.getInstance().postOnMainThread(300L, new Runnable() {
                @Override
                public void run() {
                    onProductSelected(productCode);
                }
            });
        }

    }
}
