package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One exchange of exchange_master_response with its order types (wrapped in an ordertypes element).
 */
@Root(name = "exchange", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class exchange_master_response_exchange {

    public String exchange_code;

    @ElementList(inline = false, required = false)
    public ArrayList<exchange_master_response_exchange_order_type> ordertypes;
}
