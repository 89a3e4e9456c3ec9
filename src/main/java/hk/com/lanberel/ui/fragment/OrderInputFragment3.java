/*
 * Order-entry screen that reuses QuoteOrderInputFragment and only overrides its hooks. It sets the
 * condition-trade option before the base view is built, supplies the order_input_main_3 layout and
 * forces t1_session "N" on new and default models. It also filters the "GTD" validity option and
 * puts GTC in the default validity list. Unlike OrderInputFragment2, it has no price listener and
 * no hit-ticks controls.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.TradeHelper;
import hk.com.lanberel.quote.AppSettings;
import hk.com.lanberel.res.AppResources;
import hk.com.lanberel.xml.model.ListFilter;
import hk.com.lanberel.xml.model.OrderInputOrderModel;

public class OrderInputFragment3 extends QuoteOrderInputFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base view is created
        AppSettings.getInstance().setConditionTradeSetting(AppSettings.CONDITION_TRADE_OPTION_20);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getOrderInputMainResourceID() {
        return AppResources.LayoutIds.order_input_main_3;
    }

    @Override
    public int getOrderInputConditionOrder() {
        return AppResources.LayoutIds.order_input_condition_order;
    }

    @Override
    public final OrderInputOrderModel newOrderModel(String exchangeCode) {
        OrderInputOrderModel model = super.newOrderModel(exchangeCode);
        model.t1_session = "N";
        return model;
    }

    @Override
    public OrderInputOrderModel getDefault() {
        OrderInputOrderModel model = super.getDefault();
        model.t1_session = "N";
        return model;
    }

    @Override
    public ListFilter.ListFilterInterface getOrderValidityFilter() {
        return new ListFilter.ListFilterInterface() {
            @Override
            public boolean shouldFilter(Object option) {
                // Returns true only for the "GTD" option. Each option must be a
                // TradeHelper.TimeInForceOption, or the cast throws.
                return "GTD".equals(((TradeHelper.TimeInForceOption) option).code);
            }
        };
    }

    @Override
    public TradeHelper.TimeInForceOption[] getDefaultOrderValidity() {
        // With GTC as Default
        return TradeHelper.TimeInForceOption.getDefaultWithGTC();
    }
}
