/*
 * A reply listing IPOs and per-IPO quantity choices as two flat inline lists. The helpers link the
 * lists by matching each ipo_qty id against an IPO's exchange and product codes. getEIPO keeps
 * only the IPOs whose eipo flag is exactly "Y". The quantity helpers rerun getIPOQty on every
 * call, so title index i lines up with getIPOQtyValueAt and getIPOAmountValueAt at the same i.
 */
package hk.com.lanberel.xml.model;

import hk.com.lanberel.AppUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class ipo_master_enq_response extends XMLApiResponseMessage implements Serializable {
	@ElementList(inline=true, required=false)
	public List<ipo_master_enq_response_ipo> ipo;
	
	@ElementList(inline=true, required=false)
	public List<ipo_master_enq_response_ipo_qty> ipo_qty;
	
	@Override
	public void validate() {
		// Nothing to check on the parsed lists
	}

	public ArrayList<ipo_master_enq_response_ipo> getEIPO()
	{
		ArrayList<ipo_master_enq_response_ipo> o = new ArrayList<ipo_master_enq_response_ipo>();
		
		// A null ipo list makes the loop throw, and the catch swallows it, so the result is an
		// empty list.
		try
		{
			for(ipo_master_enq_response_ipo ipoO : ipo)
			{
				if ( "Y".equals(ipoO.eipo) )
				{
					o.add(ipoO);
				}
			}
		}
		catch (Exception e)
		{
		}
		
		return o;
	}
	
	public ArrayList<ipo_master_enq_response_ipo_qty> getIPOQty(ipo_master_enq_response_ipo ipoO)
	{
		// For example, exchange_code "E1" and product_code "1234" give "E1:1234", which may occur
		// anywhere inside an id. A null ipo_qty list is caught below and gives an empty list.
		String find = String.format("%s:%s", ipoO.exchange_code, ipoO.product_code);
		ArrayList<ipo_master_enq_response_ipo_qty> o = new ArrayList<ipo_master_enq_response_ipo_qty>();
		
		try
		{
			for(ipo_master_enq_response_ipo_qty ipo_qtyO : ipo_qty)
			{
				if ( ipo_qtyO.id.indexOf(find)!=-1 )
				{
					o.add(ipo_qtyO);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return o;
	}
	
	public String[] getIPOQtyTitleArray(ipo_master_enq_response_ipo ipoO)
	{
		ArrayList<ipo_master_enq_response_ipo_qty> ipo_qtyArr = getIPOQty(ipoO);
		String [] title = new String[ipo_qtyArr.size()];
		
		for ( int i=0; i<ipo_qtyArr.size(); i++)
		{
			title[i] = AppUtil.formatString3(ipo_qtyArr.get(i).qty);
		}
		
		return title;
	}
	
	public String getIPOQtyValueAt(ipo_master_enq_response_ipo ipoO, int i)
	{
		// An index past the matching entries throws, because nothing here catches it. i must be
		// below the length of getIPOQtyTitleArray for the same IPO.
		return getIPOQty(ipoO).get(i).qty;
	}
	
	public String getIPOAmountValueAt(ipo_master_enq_response_ipo ipoO, int i)
	{
		return getIPOQty(ipoO).get(i).amount;
	}
}
