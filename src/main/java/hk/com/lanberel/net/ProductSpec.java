/*
 * Holder for one exchange, product code and detail entry from parseProducts.
 */
package hk.com.lanberel.net;

public final class ProductSpec
{
	public String exchangeCode;
	
	public String productCode;
	
	public String detail;
	
	public ProductSpec()
	{
		exchangeCode = null;
		
		productCode = null;
		
		detail = null;
	}
}
