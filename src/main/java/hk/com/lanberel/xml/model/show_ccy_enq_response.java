package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * Reply to show_ccy_enq: the ledger balance and the most that can be withdrawn in a currency.
 */
@Root(name = "message", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class show_ccy_enq_response extends XMLApiResponseMessage {

    public String ledger_bal;
    public String max_withdrawal_bal;
}
