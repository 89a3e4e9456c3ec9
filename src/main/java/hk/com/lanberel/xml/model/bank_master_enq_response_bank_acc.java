/*
 * Simple XML maps a bank element onto these public fields by name. Unknown children are skipped,
 * and any missing field stays null.
 */
package hk.com.lanberel.xml.model;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.DefaultType;
import org.simpleframework.xml.Root;

/**
 * One broker bank account of bank_master_enq_response.
 */
@Root(name = "bank", strict = false)
@Default(required = false, value = DefaultType.FIELD)
public class bank_master_enq_response_bank_acc {

    public String ccy;
    public String bank_name;
    public String bank_acc;
    public String bank_code;
}
