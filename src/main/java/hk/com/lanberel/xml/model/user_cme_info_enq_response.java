/*
 * Maps an XML "message" response, with every field optional, holding two agreement flags and a
 * list of per-exchange product groups. isProductCodeQuoteAccessEnabled uses both agreement checks
 * and then the groups to decide whether quotes for a product may be shown.
 */
package hk.com.lanberel.xml.model;

import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Default(required = false, value = DefaultType.FIELD)
@Root(name="message",strict=false)
public class user_cme_info_enq_response extends XMLApiResponseMessage {

	@ElementList(inline=true,required=false)
	public List<user_cme_info_enq_response_product_group> group;
	
	public String agreement_4a;
	public String agreement_7;
	public user_cme_info_enq_response()
	{
		super();
	}

	@Override
	public void validate ()
	{
	}
		
	
	/**
	 * A null exchangeCode throws before the try block; a failure inside it returns false. Access
	 * is granted by an enabled group of the same exchange whose product_group is "*" or a prefix
	 * of the product code: group "ES" matches "ESZ" (index 0) but not "MES" (index 1).
	 */
	public boolean isProductCodeQuoteAccessEnabled (String exchangeCode, String productCode)
	{
		// only CME group exchanges are restricted
		if (!(exchangeCode.equals("CME")||exchangeCode.equals("CBOT")||exchangeCode.equals("NYMEX") || exchangeCode.equals("COMEX")))
			return true;
		
		try 
		{
			if (shouldPromptForAcceptAgreement4A())
				return false;
			
			if ( shouldPromptForAcceptAgreement7())
				return false;
			
			String theExchangeCode="";
			String theProductGroup="";
			String theEnable = "";
			String theProductCode = "";
			theProductCode = productCode;
			
			if (group!=null&&group.size()>0)
			{
				for (user_cme_info_enq_response_product_group productGroup : group)
				{
					theExchangeCode = productGroup.exchange_code;
					theProductGroup = productGroup.product_group;
					theEnable = productGroup.enabled;
					if ("Y".equals(theEnable) && theExchangeCode.equals(exchangeCode))
					{
						if (theProductGroup.equals("*"))// wildcard matches every product
						{
							return true;
						}

						int idx = theProductCode.indexOf(theProductGroup);
						if (idx==0)
						{
							return true;
						}
					}
				}
			}
		}
		catch (Throwable e)
		{
		}
		return false;
	}

	public boolean shouldPromptForAcceptAgreement4A ()
	{
		// Only "N" asks for a prompt; null or any other value does not.
		if ("N".equals(this.agreement_4a))
		{
			return true;
		}
		return false;
	}
	
	public boolean shouldPromptForAcceptAgreement7 ()
	{
		if ("N".equals(this.agreement_7))
		{
			return true;
		}
		return false;
	}
}
