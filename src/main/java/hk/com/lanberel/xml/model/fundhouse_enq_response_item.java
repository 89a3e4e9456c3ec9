/*
 * Maps one item element to a fund house id and name, both optional strings that may stay null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One fund house.
 */
@Root(name = "item", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class fundhouse_enq_response_item {

    public String fund_house_id;
    public String fund_house_name;
}
