/*
 * Fills these fields from one item element by name. bond_issuer_id matches the field of the same
 * name in bond_issuer_enq_response_item.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One bond with its issuer.
 */
@Root(name = "item", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class bond_enq_response_item {

    public String bond_issuer_id;
    public String product_code;
    public String name;
    public String ccy;
}
