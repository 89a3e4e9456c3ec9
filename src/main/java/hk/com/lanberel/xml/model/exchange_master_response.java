/*
 * Binds a "message" response that holds inline exchange entries and answers lookups over them. It
 * can find an exchange by code, list that exchange's internet-enabled order types with defaults
 * first, and list exchange codes with the user's default exchange first. getExchangeOrderType
 * builds on getExchangeMasterResponse. getExchange reads the default exchange from the
 * TradeSessionManager user setting.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.net.TradeSessionManager;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Default(required = false, value = DefaultType.FIELD)
@Root(name = "message", strict = false)
public class exchange_master_response extends XMLApiResponseMessage {
    @ElementList(inline = true, required = false)
    public List<exchange_master_response_exchange> exchange;

    @Override
    public void validate() {
        if (exchange != null) {
            StringBuilder stringBuilder = new StringBuilder().append("XMLApiResponseMessage ").append(" ").append(this.getClass().toString()).append("  : ").append(exchange.size());
        }
    }


    /**
     * This form never adds the fallback order type, so callers can get an empty list.
     */
    public ArrayList<exchange_master_response_exchange_order_type> getExchangeOrderType(String exchangeCode) {
        return getExchangeOrderType(exchangeCode, false);
    }

    /**
     * Keeps only order types whose internet_enabled is "Y". Each default type is inserted at index
     * 0, so the last default seen ends up first: A(default), B, C(default) gives [A], then [A,B],
     * then [C,A,B].
     */
    public ArrayList<exchange_master_response_exchange_order_type> getExchangeOrderType(String exchangeCode, boolean putDefault) {
        ArrayList<exchange_master_response_exchange_order_type> ordertypes = new ArrayList<>();
        try {
            exchange_master_response_exchange exchangeTemp = getExchangeMasterResponse(exchangeCode);
            for (exchange_master_response_exchange_order_type ordertype : exchangeTemp.ordertypes) {
                if ("Y".equals(ordertype.internet_enabled)) {
                    if ("Y".equals(ordertype.default_order_type)) {
                        ordertypes.add(0, ordertype);
                    } else {
                        ordertypes.add(ordertype);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        // With putDefault, an empty result is replaced by the single default order type.
        if (ordertypes.size() == 0 && putDefault) {
            ordertypes.add(exchange_master_response_exchange_order_type.getDefault());
        }


        return ordertypes;
    }

    /**
     * Returns the first entry whose exchange_code equals the argument, or null when the list is
     * missing or nothing matches. An entry with a null code throws.
     */
    public exchange_master_response_exchange getExchangeMasterResponse(String exchangeCode) {
        if (exchange == null)
            return null;
        for (exchange_master_response_exchange exchange_Temp : exchange) {
            new StringBuilder().append("exchange_master_response_exchange exchange_code : ").append(exchange_Temp.exchange_code).append(" ").append(exchangeCode);
            if (exchange_Temp.exchange_code.equals(exchangeCode)) {
                return exchange_Temp;
            }
        }

        return null;
    }

    public ArrayList<CharSequence> getExchange() {
        ArrayList<CharSequence> exchanges = new ArrayList<CharSequence>();
        if (exchange != null) {
            // Read once before the loop. Every code equal to it is moved to the front of the list.
            String defaultExchange = TradeSessionManager.getInstance().getUserSetting().DefaultExchange;

            for (exchange_master_response_exchange exchange_Temp : exchange) {
                new StringBuilder().append("getExchange : ").append(exchange_Temp.exchange_code);
                if (exchange_Temp.exchange_code.equals(defaultExchange)) {
                    exchanges.add(0, exchange_Temp.exchange_code);
                } else {
                    exchanges.add(exchange_Temp.exchange_code);
                }

            }
        }
        // If no exchanges were parsed, "HKEX" becomes the only entry, so the returned list is
        // never empty.
        if (exchanges.size() == 0)
            exchanges.add("HKEX");
        return exchanges;
    }
}
