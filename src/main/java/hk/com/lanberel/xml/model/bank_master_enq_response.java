/*
 * Bank master enquiry response that adds a list of bank accounts to the base message fields.
 * getBankMasterForDisplay turns each account into one text line for display.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(value = DefaultType.FIELD, required = false)
public class bank_master_enq_response extends XMLApiResponseMessage {
	/**
	 * Inline list: account elements sit directly under the message root. The field stays null when
	 * none is present.
	 */
	@ElementList(inline = true, required = false)
	public List<bank_master_enq_response_bank_acc> bank;

	@Override
	public void validate() {
		if (this.bank != null) {
			new StringBuilder("XMLApiResponseMessage bank ").append(this.getClass().toString()).append(" : ").append(this.bank.size());
		}
	}

	/**
	 * Builds one line per account, "ccy : name acc" when a bank name is non-empty and "ccy : acc"
	 * otherwise. For example, ccy HKD with an empty name and acc 123 gives "HKD : 123".
	 * String.format prints a null ccy or acc as "null". A null list gives an empty array.
	 */
	public String[] getBankMasterForDisplay() {
		ArrayList<String> rtn = new ArrayList<String>();
		if (this.bank != null) {
			for (bank_master_enq_response_bank_acc tmp : this.bank) {
				String bank_display;
				if (tmp.bank_name != null && tmp.bank_name.length() > 0) {
					bank_display = String.format("%s : %s %s", tmp.ccy, tmp.bank_name, tmp.bank_acc);
				} else {
					bank_display = String.format("%s : %s", tmp.ccy, tmp.bank_acc);
				}
				rtn.add(bank_display);
			}
		}

		return rtn.toArray(new String[rtn.size()]);
	}

}
