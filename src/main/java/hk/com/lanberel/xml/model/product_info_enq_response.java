package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to product_info_enq: the product the code resolved to.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_info_enq_response extends XMLApiResponseMessage {

    public String exchange_code;
    public String product_code;
}
