package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to price_quote_info_enq: the access methods of the market-data vendors, wrapped in iv_access_methods.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class price_quote_info_enq_response extends XMLApiResponseMessage {


    @ElementList(inline = false, required = false)
    public ArrayList<price_quote_info_enq_response_method> iv_access_methods;
}
