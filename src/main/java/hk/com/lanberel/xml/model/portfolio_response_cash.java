/*
 * Maps one cash element to a currency code and an amount, both kept as unparsed strings.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One cash balance of portfolio_response.cash_pos.
 */
@Root(name = "cash", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class portfolio_response_cash {

    public String ccy;
    public String amt;
}
