/*
 * Holds one product of product_lite_response, with code, name and exchange kept as text.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "product", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_lite_response_product {

	public String product_code;

	public String name;

	public String exchange_code;

	
    public void merge(product_master_response_product product) {
    }
    
    public boolean isExpired() {
    	return false;
    }
    
    
}
