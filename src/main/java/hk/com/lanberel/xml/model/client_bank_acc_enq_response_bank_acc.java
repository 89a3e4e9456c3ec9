package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One of the client's own bank accounts, inside the bank_accs wrapper of client_bank_acc_enq_response.
 */
@Root(name = "bank_acc", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_bank_acc_enq_response_bank_acc {

    public String ccy;
    public String payee_bank_code;
    public String payee_bank_acc;
}
