/*
 * One IPO entry from the enquiry reply, with helpers that build loan ratio choices.
 * getIPOLoanRatioArray combines max_margin_ratio with the comma-separated other_loan_ratio.
 * getIPOLoanRatioTitleArray turns that same array into labels, index for index, and
 * getIPOLoanRatioAt maps an index back to its ratio.
 */
package hk.com.lanberel.xml.model;

import android.content.Context;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.res.AppResources.StringIds;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

@Root(name = "ipo", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class ipo_master_enq_response_ipo implements Serializable {
	/**
	 * Fixes the serialized form's version id, since the class is Serializable.
	 */
	private static final long serialVersionUID = 8769733344556512591L;
	
	public String id;
	public String exchange_code;
	public String product_code;
	public String name;
	public String issue_price_range;
	public String allot_price;
	public String start_time;
	public String close_time;
	public String listing_date;
	public String remark;
	public String eipo;
	public String ccy;
	public String close_time_eipo;
	public String margin_close_time;
	public String issued_shares;
	public String allot_date;
	public String max_margin_ratio;
	public String other_loan_ratio;
	public String interest_rate;
	public String interest_day;
	public String charge;
	public String loan_charge;
	public String waive_web_charge;
	public String allow_web_cancel;
	public String info_url;
	public String other_info_url;
	
	public String[] getIPOLoanRatioTitleArray()
	{
		String ratioArr[] = getIPOLoanRatioArray();
		String ratioTitle[] = new String[ratioArr.length];
		Context context = ExtendedApplication.getAppContext();
		
		for ( int i=0; i<ratioArr.length; i++ )
		{
			// The leading "0" gets the ipo_loan_ratio_none text. Other ratios read as, for
			// example, "50 % " followed by the suffix string, since %% prints one percent sign.
			if ( ratioArr[i].equals("0") )
			{
				ratioTitle[i] = context.getString(StringIds.ipo_loan_ratio_none);
			}
			else
			{
				ratioTitle[i] = String.format("%s %% %s", ratioArr[i], context.getString(StringIds.ipo_loan_ratio_suffix));				
			}
		}
		
		return ratioTitle;
	}
	
	public String getIPOLoanRatioAt(int index)
	{
		String rt = "0";
		
		try
		{
			 // Rebuilds the array on each call. An index out of range is caught and gives "0".
			 String ratioArr[] = getIPOLoanRatioArray();
			 rt = ratioArr[index];
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return rt;
	}
	
	// Distinct loan ratios in descending order, always led by "0"
	public String[] getIPOLoanRatioArray()
	{
		String rt[] = new String[0];
		
		try
		{
			ArrayList<String> ar = new ArrayList<String>();
			
			String maxRatio = max_margin_ratio;
			String otherRatioArr[] = null;
			
			try {
				// A null other_loan_ratio throws here, which leaves no extra ratios.
				otherRatioArr = other_loan_ratio.split(",");
			} catch (Exception e) {
				otherRatioArr = new String[0];
			}
			
			if ( maxRatio!=null && !maxRatio.equals("0") )
			{
				ar.add(maxRatio);
			}
			
			for (int i=0; i<otherRatioArr.length; i++)
			{
				// Skips duplicates and "0" entries, so "0" appears only once, at the front.
				if ( ar.contains(otherRatioArr[i])==false && !otherRatioArr[i].equals("0") )
				{
					ar.add(otherRatioArr[i]);
				}
			}
			
			// Compares the values as strings, not as numbers. For example, max "50" with other
			// "30,50,0" gives [50, 30], and adding "0" in front gives ["0", "50", "30"].
			Collections.sort(ar, Collections.reverseOrder());
			
			ar.add(0, "0");
			
			rt = ar.toArray(new String[ar.size()]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			// Any failure still leaves a single "0" choice, so the returned array is never empty.
			rt = new String[1];
			rt[0] = "0";
		}
		
		return rt;
	}
}
