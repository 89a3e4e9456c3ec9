/*
 * Simple XML fills these fields from one item element by name. Unknown children are ignored, and
 * missing ones stay null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One fund the client holds.
 */
@Root(name = "item", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class clientfundholding_enq_response_item {

    public String product_code;
    public String product_name;
    public String ccy;
    public String dividend_class;
}
