/*
 * Holds one product master entry, mapped from a "product" element. All fields are optional text,
 * and this type is the argument that product_lite_response_product.merge takes.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "product", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_master_response_product {
	
	public String status;
	public String ps_code;
	public String product_code;
	public String decimal_denom;
	public String lot_size;
    public String contract_month;
    public String expiry_date;
    public String product_type;
    public String product_sub_type;
    public String ccy;
    public String product_group;
    public String exchange_code;
    public String name;
    public String contract_size;
}
