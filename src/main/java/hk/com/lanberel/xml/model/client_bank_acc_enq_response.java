/*
 * Maps a client's bank accounts and formats them for a picker. The list is not inline, so its
 * entries sit inside their own wrapper element, and a missing wrapper leaves the field null.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_bank_acc_enq_response extends XMLApiResponseMessage {

    @ElementList(inline = false, required = false)
    public List<client_bank_acc_enq_response_bank_acc> bank_accs;

    @Override
    public void validate() {
        if(bank_accs == null) {
            return;
        }
        new StringBuilder("XMLApiResponseMessage bank_accs ").append(this.getClass().toString()).append(" : ").append(bank_accs.size());
    }

    public String[] getClientBankAccForDisplay() {
        ArrayList<String> listResult = new ArrayList<String>();
        if (bank_accs != null) {
            for(client_bank_acc_enq_response_bank_acc obj : bank_accs) {
                // For example "HKD : 004 123456"; String.format prints any null field as "null". A
                // null list gives an empty array.
                String bankaccount = String.format("%s : %s %s", obj.ccy, obj.payee_bank_code, obj.payee_bank_acc);
                listResult.add(bankaccount);
            }
        }
        return  listResult.toArray(new String[listResult.size()]);
    }
}
