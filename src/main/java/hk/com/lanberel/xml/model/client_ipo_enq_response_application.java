package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One IPO application of the client; web_cancel "Y" means it can still be cancelled online.
 */
@Root(name = "application", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class client_ipo_enq_response_application {

    public String exchange_code;
    public String product_code;
    public String name;
    public String qty;
    public String amount;
    public String loan_amt;
    public String interest;
    public String charge;
    public String create_time;
    public String web_cancel;
}
