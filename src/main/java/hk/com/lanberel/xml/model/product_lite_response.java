/*
 * Maps a "message" element holding search metadata and a flat list of products, and also lets
 * callers fill that list by hand. The constructor calls init, so products is non-null before
 * either addProduct overload runs.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class product_lite_response extends XMLApiResponseMessage {

	@Element(required = false)
	public String last_process_product_master_time;
	
	@Element(required = false)
	public String search_keyword;
	
	@Element(required = false)
	public String exchange_code;

	/**
	 * With inline = true, product elements sit directly under the root, with no wrapper element.
	 */
	@ElementList(inline = true, required = false)
	public ArrayList<product_lite_response_product> products;
	
	public product_lite_response() {
		super();
		this.init();
	}

	@Override
	public void validate() {
	}

	public void init() {
		this.products = new ArrayList<product_lite_response_product>();
	}
	
	/**
	 * A null product is ignored.
	 */
	public void addProduct(product_lite_response_product product) {
		if (product != null) {
			this.products.add(product);
		}
	}
	
	// productCode is "exchange:code"
	public void addProduct(String productCode, String name) {
		// Example: "X:123" gives exchange "X" and code "123", and in "A:B:C" only "A" and "B" are
		// used. A string with no colon throws on parts[1], and a null string throws on split; both
		// are caught and printed, and nothing is added.
		try {
			String[] parts = productCode.split(":");
			String exCode = parts[0];
			String code = parts[1];

			product_lite_response_product product = new product_lite_response_product();
			product.exchange_code = exCode;
			product.product_code = code;

			this.products.add(product);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
