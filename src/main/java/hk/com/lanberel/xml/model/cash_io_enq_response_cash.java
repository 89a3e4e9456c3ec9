package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One deposit (positive amount) or withdrawal (negative amount) of cash_io_enq_response.
 */
@Root(name = "cash", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class cash_io_enq_response_cash {

    public String id;
    public String tran_type;
    public String ccy;
    public String amount;
    public String status;
    public String create_time;
}
