package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One CME product group of the user; enabled "N" means its agreement is still pending.
 */
@Root(name = "product_group", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class user_cme_info_enq_response_product_group {

    public String exchange_code;
    public String product_group;
    public String enabled;
}
