package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Reply to product_master: the products of an exchange, inline. Also saved to and read from the local cache.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_master_response extends XMLApiResponseMessage {

    @ElementList(inline = true, required = false)
    public ArrayList<product_master_response_product> products;
}
