package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One currency of ccy_enq_response; rate converts it to the base currency, base_ccy is "Y" on the base one.
 */
@Root(name = "currency", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class ccy_enq_response_currency {

    public String ccy;
    public String base_ccy;
    public String rate;
}
