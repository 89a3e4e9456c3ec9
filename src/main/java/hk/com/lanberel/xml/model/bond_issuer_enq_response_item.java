/*
 * Fills these fields from one item element by name. Any child that is absent stays null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One bond issuer.
 */
@Root(name = "item", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class bond_issuer_enq_response_item {

    public String bond_issuer_id;
    public String bond_issuer_name;
}
